/*
 * Tests AsyncCall against a JDK HttpServer on loopback. /ok records the Authorization header and
 * the body and answers 200, /invalid answers 422 and /broken answers 500. Each test calls execute,
 * then idles the main looper until the expected number of callbacks has run; each callback is
 * recorded as its kind followed by the body or message. The tests show which callback each HTTP
 * result leads to: the body is passed on a 200 even when its status field is "0", and a cancelled
 * call makes no callback.
 */
package com.dorsalin.eutrend.webServiceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncCallTest {
    private HttpServer server;
    private String base;
    /**
     * These are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String sentAuthorization, sentBody;
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            sentAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            sentBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer(exchange, 200, "{\"status\":\"0\",\"msg\":\"Nothing yet\"}");
        });
        server.createContext("/invalid", exchange -> answer(exchange, 422, "{\"status\":\"0\",\"msg\":\"Phone is not valid\"}"));
        server.createContext("/broken", exchange -> answer(exchange, 500, "{\"msg\":\"Database is down\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is known in advance, so the response is sent with a fixed length.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private AsyncCall call(String authKey, String method, String body) {
        return new AsyncCall(RuntimeEnvironment.getApplication(), authKey, false, "", method, body, new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                callbacks.add("success " + response.getResponseBody());
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                callbacks.add("validation " + response.getErrorMessage());
            }

            @Override
            public void onException(AsyncCall.Response response) {
                callbacks.add("exception " + response.getErrorMessage());
            }

            @Override
            public void onFailure(AsyncCall.Response response) {
                callbacks.add("failure " + response.getErrorMessage());
            }

            @Override
            public void onNetworkError(AsyncCall.Response response) {
                callbacks.add("network " + response.getErrorMessage());
            }
        });
    }

    private void awaitCallbacks(int count) throws InterruptedException {
        // The loop runs at most 200 rounds of 25 ms, about 5 s. On time-out it returns without an
        // error and leaves the failure to the asserts.
        for (int i = 0; i < 200 && callbacks.size() < count; i++) {
            Thread.sleep(25);
            // Idling the main looper each round runs the callbacks posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successSendsHeaderAndJsonBodyAndPassesTheBodyWhateverItsStatus() throws Exception {
        call("Bearer abc", "POST", "{\"subject\":\"Hi\"}").execute(base + "/ok");
        awaitCallbacks(1);

        assertEquals(List.of("success {\"status\":\"0\",\"msg\":\"Nothing yet\"}"), callbacks);
        assertEquals("Bearer abc", sentAuthorization);
        assertEquals("{\"subject\":\"Hi\"}", sentBody);
    }

    @Test
    public void noAuthorizationHeaderWithoutAKey() throws Exception {
        call(null, "GET", "").execute(base + "/ok");
        awaitCallbacks(1);

        assertEquals(1, callbacks.size());
        // The server recorded no Authorization header when the key was null.
        assertEquals(null, sentAuthorization);
    }

    @Test
    public void httpErrorsReachValidationOrFailureWithTheServersMessage() throws Exception {
        call("", "GET", "").execute(base + "/invalid");
        // The test waits for the first callback before sending the second call, so the two entries
        // arrive in a fixed order.
        awaitCallbacks(1);
        call("", "GET", "").execute(base + "/broken");
        awaitCallbacks(2);

        assertEquals(List.of("validation Phone is not valid", "failure Database is down"), callbacks);
    }

    @Test
    public void nothingListeningIsANetworkError() throws Exception {
        int port;
        // The socket closes at the end of the try block, leaving a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        call("", "GET", "").execute("http://127.0.0.1:" + port + "/ok");
        awaitCallbacks(1);

        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0), callbacks.get(0).startsWith("network "));
    }

    @Test
    public void aCancelledCallCallsNothing() throws Exception {
        AsyncCall asyncCall = call("", "GET", "");
        asyncCall.execute(base + "/ok");
        // The call is cancelled before the looper idles. With no callback coming,
        // awaitCallbacks(1) waits its full 5 s.
        asyncCall.cancel(true);
        awaitCallbacks(1);

        assertTrue(asyncCall.isCancelled());
        assertEquals(List.of(), callbacks);
    }
}
