/*
 * settle polls for up to ten seconds. On each pass it runs the main looper and checks MainClient's
 * OkHttp dispatcher, returning only when no calls are running or queued both before and after a
 * second looper pass, because a callback run on that pass can start a new call. It sleeps 10 ms
 * between polls and fails with an AssertionError at the deadline.
 */
package com.renvoto.xiangguoedu.network;

import android.os.Looper;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets MainClient's calls finish and the main looper run what they posted. */
public class Net {
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        Dispatcher dispatcher = MainClient.client.dispatcher();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("requests still running");
    }
}
