package com.renvoto.xiangguoedu.network;

import android.preference.PreferenceManager;

import com.renvoto.xiangguoedu.App;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test helper: answers MockWebServer requests by path (without query), whatever their order, and
 * records them. An unknown path gets status 200 with an empty list and no data.
 */
public class Backend extends Dispatcher {
    /**
     * A later answer for the same path replaces the earlier one.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * dispatch runs on the server's threads while tests read from theirs. to() holds the list's
     * lock while iterating, which a synchronized list needs.
     */
    public final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    /** Points the app at the server, with this backend answering. */
    public static Backend on(MockWebServer server) {
        Backend backend = new Backend();
        server.setDispatcher(backend);
        // The URL ends in "/", and resources are pointed here too, so image paths also hit the
        // mock server.
        Config.SERVER_URL = server.url("/").toString();
        Config.SERVER_RESOURCE = Config.SERVER_URL;
        return backend;
    }

    /** Answers the path (e.g. "mobile/me/loginDo") with this JSON envelope from now on. */
    public Backend answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String answer = answers.get(path(request));
        // A path with no answer gets this default envelope.
        return new MockResponse().setBody(answer != null ? answer : "{\"status\":200,\"msg\":\"ok\",\"list\":[]}");
    }

    /** The requests made to the path, in order. */
    public List<RecordedRequest> to(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (path(request).equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private static String path(RecordedRequest request) {
        // For example, "/mobile/me/x?id=1" becomes "mobile/me/x". All leading slashes are dropped.
        return request.getPath().replaceFirst("^/+", "").replaceFirst("\\?.*", "");
    }

    /** Logs the user in as the app remembers it: App's user and the "id" preference. */
    public static User login(long id, int isVip) {
        User user = new User();
        user.setId(id);
        user.setIsVip(isVip);
        user.setNickName("测试用户");
        App.init().setUser(user);
        // commit() writes at once, so the "id" preference is there before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(App.init()).edit().putLong("id", id).commit();
        return user;
    }
}
