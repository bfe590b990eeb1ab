/*
 * An IOException subtype with a fixed message, so code that catches IOException also catches it.
 */
package app.runtime;

import java.io.IOException;

/**
 * A download answered with a status other than 200, 203 or 206.
 */
public final class HttpErrorException extends IOException {
    public HttpErrorException() {
        super("http error");
    }
}
