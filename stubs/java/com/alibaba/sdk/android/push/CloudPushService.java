/*
 * Stand-in for Alibaba cloud push (a push service that can't be had here): registration answers
 * with a device id kept for this installation; nothing is ever pushed.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
