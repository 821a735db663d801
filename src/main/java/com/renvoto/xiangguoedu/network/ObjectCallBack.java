package com.renvoto.xiangguoedu.network;

/**
 * Answer of one MainClient request, always on the main thread. The type argument of the
 * implementing class is the type that the response's data and list are parsed into.
 */
public interface ObjectCallBack<T> {
    /** Called before the request starts. */
    void onLoading();

    /** Called for every parsed response, whatever its status. */
    void onSuccess(HttpResult<T> result);

    /** Called when the server can't be reached or its answer can't be parsed. */
    void onError(String msg);
}
