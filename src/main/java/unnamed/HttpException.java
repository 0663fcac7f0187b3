/*
 * An IOException that carries the HTTP status, so callers catching IOException also catch it and
 * can read statusCode.
 */
package unnamed;

import java.io.IOException;

/**
 * A server answer outside 2xx.
 */
public final class HttpException extends IOException {
    public final int statusCode;

    public HttpException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
