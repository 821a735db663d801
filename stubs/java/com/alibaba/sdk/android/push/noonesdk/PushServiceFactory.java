/*
 * Stand-in for Alibaba cloud push (a push service that can't be had here). The device id is made
 * once per installation and kept in the app's preferences; register answers it on the main thread.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        service = new CloudPushService() {
            private String deviceId;

            @Override
            public void register(Context context, final CommonCallback callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deviceId = prefs.getString("deviceId", null);
                        if (deviceId == null) {
                            deviceId = UUID.randomUUID().toString().replace("-", "");
                            prefs.edit().putString("deviceId", deviceId).apply();
                        }
                        // This always answers onSuccess, while Alibaba's SDK reports a failed
                        // registration through onFailed.
                        callback.onSuccess("registered");
                    }
                });
            }

            @Override
            public String getDeviceId() {
                return deviceId;
            }
        };
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
