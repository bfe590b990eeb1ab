/*
 * Two-argument callback: invoke takes two Objects, returns one Object.
 */
package function;

import kotlin.Function;

public interface Function2 extends Function {
    Object invoke(Object first, Object second);

}
