/*
 * Callback type taking no arguments and returning an Object result.
 */
package function;

import kotlin.Function;

public interface Function0 extends Function {
    Object invoke();


}
