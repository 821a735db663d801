/*
 * Tests RxWebSocket against a server that upgrades two connections in turn: the first sends one
 * text and closes, and the second echoes whatever it receives. The subscriber records every
 * callback in events. This lets the test assert the whole sequence of open, message, close,
 * reconnect, second open and the echoed registration.
 */
package com.renvoto.xiangguoedu.websocket;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxWebSocketTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void deliversTextAndReconnectsAfterTheServerCloses() throws Exception {
        // The first queued upgrade greets the client and then closes with the normal code 1000,
        // which is what makes the client reconnect.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("first");
                webSocket.close(1000, "bye");
            }
        }));
        // Only this second connection replies to messages, prefixing "echo " to the text it
        // receives.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("echo " + text);
            }
        }));
        // MockWebServer hands out an http URL, so the scheme is rewritten to ws for the socket
        // client.
        final String url = server.url("/websocket").toString().replaceFirst("^http", "ws");
        // The 100 ms reconnect interval lets the second connection open well within the wait
        // loop's ten seconds.
        RxWebSocket.setConfig(new WsConfig.Builder().setReconnectInterval(100, TimeUnit.MILLISECONDS).build());
        final List<String> events = new ArrayList<>();
        Subscription subscription = RxWebSocket.get(url).subscribe(new WebSocketSubscriber() {
            @Override
            public void onOpen(WebSocket webSocket) {
                events.add("open");
                // "reg" is sent on every open, but the first server has no onMessage and closes,
                // so only the second connection returns an echo.
                RxWebSocket.send(url, "reg");
            }

            @Override
            public void onMessage(String text) {
                events.add(text);
            }

            @Override
            protected void onReconnect() {
                events.add("reconnect");
            }

            @Override
            protected void onClose() {
                events.add("close");
            }
        });

        long end = System.currentTimeMillis() + 10000;
        // Callbacks are posted to the main looper, so it must be advanced; each idleFor also moves
        // the looper clock 50 ms, which lets the reconnect delay pass.
        while (!events.contains("echo reg") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("open", "first", "close", "reconnect", "open", "echo reg"), events);
        // Idling after unsubscribing runs whatever the unsubscribe posted before the test ends.
        subscription.unsubscribe();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
