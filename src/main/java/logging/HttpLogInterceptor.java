/*
 * Wraps chain.proceed: it logs the request before passing it on, times the rest of the chain, and
 * logs the response without consuming its body. level is a public field read on every call, so a
 * change takes effect from the next request; the nested Logger's tag can be changed the same way.
 */
package logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import tech.sud.logger.LogUtils;

/**
 * Logs each request and response to the SDK's log file. Level 0 logs nothing, 1 the request and
 * status lines, 2 also the headers, 3 also the response body (up to 64 KB).
 */
public class HttpLogInterceptor implements Interceptor {
    public int level;
    public final Logger logger = new Logger();

    /** Writes one line under its tag. */
    public static class Logger {
        public String tag = "HttpLoggingInterceptor";

        public void log(String message) {
            LogUtils.file(tag, message);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Zero or a negative level passes the request straight through, with no timing and no
        // logging.
        if (level <= 0) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        if (level >= 2) {
            logger.log(request.headers().toString());
        }
        // Timing starts after the request lines are written, so the logged time covers only the
        // rest of the chain.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A failed call is logged and the same exception rethrown, so callers still see the
            // failure.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated: 2,499,999 ns logs
        // as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        logger.log("<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (level >= 2) {
            logger.log(response.headers().toString());
        }
        if (level >= 3) {
            // peekBody copies at most 65536 bytes into a separate buffer, so the caller can still
            // read the full body; longer bodies are logged cut short.
            logger.log(response.peekBody(65536L).string());
        }
        return response;
    }
}
