/*
 * Every request reaches dispatch, registered in the constructor: other methods or paths get 404,
 * and a body that is not JSON gets 400 with the exception text.
 */
package server;

import java.io.IOException;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in for the launcher's login server (https://api.example/login/v3), a sign-in service: a
 * local HTTP server on 127.0.0.1 that accepts every POST to /login/v3 whose JSON body names a
 * user_id and an app_id, answering {"ret_code":0,"data":{"runtime_code":...}} with a fresh code per
 * login. A body without them gets ret_code 1 (the code's failure path). Point the app at it with
 * System.setProperty("hellopink.login.url", server.loginUrl()).
 */
public final class LoginServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();

    public LoginServer() {
        server.setDispatcher(this);
    }

    public LoginServer start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String loginUrl() {
        return server.url("/login/v3").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/login/v3".equals(request.getPath())) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            JSONObject reply = new JSONObject();
            if (body.optString("user_id").isEmpty() || body.optString("app_id").isEmpty()) {
                reply.put("ret_code", 1);
                reply.put("ret_msg", "user_id and app_id are required");
            } else {
                reply.put("ret_code", 0);
                reply.put("data", new JSONObject().put("runtime_code", UUID.randomUUID().toString()));
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
