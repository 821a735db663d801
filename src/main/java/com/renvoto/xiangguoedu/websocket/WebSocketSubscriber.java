package com.renvoto.xiangguoedu.websocket;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.WebSocket;
import okio.ByteString;
import rx.Subscriber;

/** Receives the events of RxWebSocket.get, on the main thread; override the ones wanted. */
public abstract class WebSocketSubscriber extends Subscriber<RxWebSocket.Event> {
    @Override
    public void onNext(RxWebSocket.Event event) {
        // Every event arrives on the main thread, posted by RxWebSocket.
        switch (event.kind) {
            case RxWebSocket.Event.OPEN:
                onOpen(event.webSocket);
                break;
            case RxWebSocket.Event.TEXT:
                onMessage(event.text);
                break;
            case RxWebSocket.Event.BYTES:
                onMessage(event.bytes);
                break;
            case RxWebSocket.Event.RECONNECT:
                onReconnect();
                break;
            // The only remaining kind is CLOSE.
            default:
                onClose();
        }
    }

    /**
     * RxWebSocket never completes the stream; the stream ends only by unsubscribing.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged; override this method to react to them.
        Log.e("WebSocketSubscriber", "subscriber failed", e);
    }

    /**
     * The socket given here can be used to send to it directly.
     */
    public void onOpen(@NonNull WebSocket webSocket) {
    }

    public void onMessage(@NonNull String text) {
    }

    public void onMessage(@NonNull ByteString bytes) {
    }

    /** A new connection is being made after the socket failed or was closed. */
    protected void onReconnect() {
    }

    /** The socket was closed. */
    protected void onClose() {
    }
}
