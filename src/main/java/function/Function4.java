/*
 * Four-argument callback: invoke takes four Objects, returns an Object.
 */
package function;

import kotlin.Function;

public interface Function4 extends Function {


    Object invoke(Object requestHandler, Object requestManager, Object attachObserver, Object attachRequest);
}
