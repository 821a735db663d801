/*
 * Stand-in for Alibaba cloud push (a push service that can't be had here): the answer to a call.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
