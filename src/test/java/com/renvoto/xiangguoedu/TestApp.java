package com.renvoto.xiangguoedu;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The app as each test starts it: App, with no local broadcast receivers left from an earlier test,
 * as in a new process (LocalBroadcastManager keeps its instance in a static field).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
