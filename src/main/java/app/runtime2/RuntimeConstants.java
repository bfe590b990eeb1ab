/*
 * Holds a single shared DecodeResult, created once when the class loads.
 */
package app.runtime2;

import decode.DecodeResult;

public abstract class RuntimeConstants {
    public static final DecodeResult decodeResult = new DecodeResult(3);
}
