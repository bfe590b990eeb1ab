/*
 * Marker type extending kotlin.Function; it declares no methods of its own.
 */
package function;

import kotlin.Function;

public interface FunctionI extends Function {}
