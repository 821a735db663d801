/*
 * Keeps a static map from url to Connection, and each Connection is also OkHttp's listener for
 * that url's socket. get adds a subscriber to the url's connection, creating and connecting it on
 * first use; send looks up the socket in the same map. OkHttp callbacks are reposted to the main
 * handler, which changes the connection's state and emits events there. Unsubscribing is posted
 * too, and the last subscriber to leave removes the map entry, cancels any pending reconnect and
 * closes the socket.
 */
package com.renvoto.xiangguoedu.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * WebSockets as rx Observables: one socket per url, opened by the first subscriber, shared with
 * send, and closed when the last subscriber leaves. While anyone is subscribed, a failed or
 * closed socket is reconnected after the configured interval. Events arrive on the main thread;
 * subscribe, unsubscribe and send from the main thread.
 */
public class RxWebSocket {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Connection> connections = new HashMap<>();
    /**
     * The config is read at each log call and each scheduled reconnect, so a new config affects
     * existing connections from then on.
     */
    private static WsConfig config = new WsConfig.Builder().build();

    public static void setConfig(WsConfig wsConfig) {
        config = wsConfig;
    }

    public static Observable<Event> get(final String url) {
        return Observable.create(new Observable.OnSubscribe<Event>() {
            @Override
            public void call(final Subscriber<? super Event> subscriber) {
                // A subscriber joining an open connection gets an OPEN event at once, carrying the
                // current socket. One joining while the socket is still opening, or waiting to
                // reconnect, gets nothing until the next OPEN.
                Connection connection = connections.get(url);
                if (connection == null) {
                    connection = new Connection(url);
                    connections.put(url, connection);
                    connection.connect();
                } else if (connection.open) {
                    subscriber.onNext(new Event(Event.OPEN, connection.socket, null, null));
                }
                final Connection joined = connection;
                joined.subscribers.add(subscriber);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        joined.leave(subscriber);
                    }
                }));
            }
        });
    }

    /** Sends the text on the url's socket; it is dropped when nobody holds that socket. */
    public static void send(String url, String msg) {
        Connection connection = connections.get(url);
        // Between a lost socket and the reconnect, socket is null, so the text is logged and
        // dropped. A socket that exists but is still opening is given the text as usual.
        if (connection != null && connection.socket != null) {
            log("send " + msg);
            connection.socket.send(msg);
        } else {
            log("not connected, dropped: " + msg);
        }
    }

    private static void log(String msg) {
        if (config.showLog) {
            Log.d(config.logTag, msg);
        }
    }

    /** What happened on the socket; WebSocketSubscriber turns it into its callbacks. */
    public static final class Event {
        /**
         * Only the fields of the event's kind are set: the socket for OPEN, text for TEXT and
         * bytes for BYTES; RECONNECT and CLOSE carry none.
         */
        static final int OPEN = 0, TEXT = 1, BYTES = 2, RECONNECT = 3, CLOSE = 4;
        final int kind;
        final WebSocket webSocket;
        final String text;
        final ByteString bytes;

        Event(int kind, WebSocket webSocket, String text, ByteString bytes) {
            this.kind = kind;
            this.webSocket = webSocket;
            this.text = text;
            this.bytes = bytes;
        }
    }

    /** One url's socket and its subscribers. State changes on the main thread only. */
    private static class Connection extends WebSocketListener {
        final String url;
        /**
         * The list is copy-on-write, so emit's loop walks a snapshot even if the list changes
         * while subscribers run.
         */
        final List<Subscriber<? super Event>> subscribers = new CopyOnWriteArrayList<>();
        WebSocket socket;
        boolean open;
        /**
         * Sends RECONNECT to the subscribers, then opens a new socket for the same url. It is
         * scheduled only after a lost socket and cancelled when the last subscriber leaves.
         */
        final Runnable reconnect = new Runnable() {
            @Override
            public void run() {
                log("reconnect " + url);
                emit(new Event(Event.RECONNECT, null, null, null));
                connect();
            }
        };

        Connection(String url) {
            this.url = url;
        }

        void connect() {
            socket = client.newWebSocket(new Request.Builder().url(url).build(), this);
        }

        void leave(final Subscriber<? super Event> subscriber) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subscribers.remove(subscriber);
                    // The identity check stops a leave for an older, already removed Connection
                    // from removing a newer one stored under the same url. Setting socket to null
                    // before OkHttp reports the close makes post ignore that socket's later
                    // events. A close started here therefore neither reaches subscribers nor
                    // schedules a reconnect.
                    if (subscribers.isEmpty() && connections.get(url) == Connection.this) {
                        connections.remove(url);
                        handler.removeCallbacks(reconnect);
                        if (socket != null) {
                            socket.close(1000, null);
                            socket = null;
                        }
                    }
                }
            });
        }

        void emit(Event event) {
            for (Subscriber<? super Event> subscriber : subscribers) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(event);
                }
            }
        }

        /** Runs the event on the main thread if it comes from the current socket. */
        void post(final WebSocket from, final Event event, final boolean lost) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a socket that is no longer current, because it was replaced or
                    // closed on leave, are dropped. For example, onClosed on the current socket
                    // emits CLOSE. After reconnectMillis (1000 by default), RECONNECT follows and
                    // a new socket is opened.
                    if (from != socket) {
                        return;
                    }
                    if (event != null && event.kind == Event.OPEN) {
                        open = true;
                    }
                    if (lost) {
                        socket = null;
                        open = false;
                        handler.postDelayed(reconnect, config.reconnectMillis);
                    }
                    if (event != null) {
                        emit(event);
                    }
                }
            });
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            log("open " + url);
            post(webSocket, new Event(Event.OPEN, webSocket, null, null), false);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("receive " + text);
            post(webSocket, new Event(Event.TEXT, null, text, null), false);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            post(webSocket, new Event(Event.BYTES, null, null, bytes), false);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with the normal close code 1000, after which OkHttp
            // reports onClosed.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            log("closed " + url + " " + code);
            post(webSocket, new Event(Event.CLOSE, null, null, null), true);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            log("failed " + url + " " + t);
            // A failure emits no event; subscribers learn of it only from the RECONNECT that
            // follows.
            post(webSocket, null, true);
        }
    }
}
