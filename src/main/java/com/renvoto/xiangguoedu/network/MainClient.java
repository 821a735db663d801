/*
 * Sends GET, JSON POST and multipart upload requests to the server and delivers the parsed answers
 * to an ObjectCallBack. Each public method first calls start, which calls onLoading and resolves
 * the url, then passes a request to enqueue. OkHttp runs the request on its own thread, where Gson
 * parses the body into HttpResult of the type that resultType finds. Results and errors both reach
 * the callback through a main-looper Handler, and all instances share the static client, handler
 * and Gson.
 */
package com.renvoto.xiangguoedu.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvoto.xiangguoedu.util.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous requests to the app's server. Paths are relative to Config.SERVER_URL, with or
 * without a leading slash. The answer is parsed into HttpResult of the callback's own type
 * argument and handed to the callback on the main thread.
 */
public class MainClient<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so onSuccess and onError run on the UI thread whichever thread
     * finished the work.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    /**
     * The context is not kept, and all state is static, so building many clients costs little.
     */
    public MainClient(Context context) {
    }

    public <E> void getByAsyn(String url, Map<String, String> params, ObjectCallBack<E> callBack) {
        HttpUrl httpUrl = start(url, callBack);
        if (httpUrl == null) {
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // OkHttp encodes names and values, and a null value adds the name with no "="
                // part. For example, url "/a" with params {k=v} gives SERVER_URL + "a?k=v".
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    /** Posts the body as JSON; a null body posts nothing, the parameters being in the url. */
    public <E> void postByAsyn(String url, Object body, ObjectCallBack<E> callBack) {
        HttpUrl httpUrl = start(url, callBack);
        if (httpUrl == null) {
            return;
        }
        // A null body sends an empty string with a JSON content type, not the text null.
        RequestBody requestBody = RequestBody.create(JSON, body == null ? "" : gson.toJson(body));
        enqueue(new Request.Builder().url(httpUrl).post(requestBody).build(), callBack);
    }

    /** Uploads the local files as multipart parts named "file". */
    public <E> void postByAsynImgs(String url, ArrayList<String> paths, ObjectCallBack<E> callBack) {
        HttpUrl httpUrl = start(url, callBack);
        if (httpUrl == null) {
            return;
        }
        // With an empty list, build() below throws, because a multipart body needs at least one
        // part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            File file = new File(path);
            // The file is read only when OkHttp writes the request, so a missing file shows up
            // through onFailure, not here.
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        enqueue(new Request.Builder().url(httpUrl).post(builder.build()).build(), callBack);
    }

    /** Tells the callback that loading starts and resolves the path against the server. */
    private HttpUrl start(String url, ObjectCallBack<?> callBack) {
        // onLoading runs at once on the caller's thread, before any error, unlike onSuccess and
        // onError, which are posted to the main thread.
        callBack.onLoading();
        // Strips every leading slash, so "/x", "//x" and "x" all become SERVER_URL + "x".
        // HttpUrl.parse returns null for text that is not an http or https url.
        HttpUrl httpUrl = HttpUrl.parse(Config.SERVER_URL + url.replaceFirst("^/+", ""));
        // On a bad url the error is posted but null is still returned, so each caller must stop
        // when it sees null.
        if (httpUrl == null) {
            error(callBack, "bad url: " + url);
        }
        return httpUrl;
    }

    private <E> void enqueue(Request request, final ObjectCallBack<E> callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final HttpResult<E> result;
                try {
                    // This runs on an OkHttp thread. Any HTTP status, 404 or 500 included, reaches
                    // this point and is parsed like a success. Gson gives null for an empty body,
                    // hence the check below.
                    result = gson.fromJson(response.body().string(), resultType(callBack));
                    if (result == null) {
                        throw new IOException("empty answer");
                    }
                } catch (Exception e) {
                    error(callBack, e.toString());
                    return;
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws.
                    response.close();
                }
                // result is final so the Runnable can capture it, and onSuccess then runs on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        });
    }

    private void error(final ObjectCallBack<?> callBack, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(msg);
            }
        });
    }

    /** HttpResult of the type argument that the callback's class gives ObjectCallBack. */
    private static Type resultType(ObjectCallBack<?> callBack) {
        // Falls back to Object when no usable type argument is found; data is then parsed into
        // Gson's generic maps and lists.
        Type data = Object.class;
        // Only the interfaces declared by the callback's own class are checked. A class that
        // declares ObjectCallBack<Video> yields Video, while a lambda, or a class that inherits
        // the interface from a superclass, falls back to Object.
        for (Type type : callBack.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == ObjectCallBack.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // Type variables and wildcards are skipped. A parameterized type such as
                // List<Video> is kept, giving HttpResult<List<Video>>, whose data and list
                // elements are both parsed as that type.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    data = argument;
                }
            }
        }
        return TypeToken.getParameterized(HttpResult.class, data).getType();
    }
}
