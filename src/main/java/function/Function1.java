/*
 * Single-argument callback: invoke takes one Object, returns an Object.
 */
package function;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object argument);

}
