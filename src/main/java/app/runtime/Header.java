/*
 * An immutable name and value pair, plus a factory that flattens a connection's response header
 * map into an array with one element per value.
 */
package app.runtime;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP header, name and value, of a download request or response.
 */
public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The response headers of a connection, one Header per value; the status line (null name) is
     * left out.
     */
    public static Header[] fromConnection(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<>();
        // A header sent several times, for example two Set-Cookie lines, becomes two Header
        // objects with the same name, kept in the order the connection lists them.
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection keys the status line under null, and skipping it keeps every name
            // non-null.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                headers.add(new Header(entry.getKey(), value));
            }
        }
        return headers.toArray(new Header[0]);
    }
}
