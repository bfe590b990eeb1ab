/*
 * No-argument source whose get returns an Object, typed as kotlin.Function.
 */
package function;

import kotlin.Function;

public interface Supplier extends Function {

    Object get();
}
