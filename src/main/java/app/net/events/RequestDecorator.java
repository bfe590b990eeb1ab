/*
 * Callback handed an OkHttp Request.Builder to change in place; it returns nothing.
 */
package app.net.events;

import okhttp3.Request;

public interface RequestDecorator {

    void decorate(Request.Builder builder);

}
