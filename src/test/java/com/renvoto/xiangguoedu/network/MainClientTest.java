/*
 * Calls MainClient.getByAsyn for a protocol and records each callback in answers, so the order of
 * onLoading, onSuccess and onError can be compared as one string. A 500 response with an HTML body
 * reaches onError, and so does a server that has been shut down. A well-formed envelope with a
 * failure status still reaches onSuccess, carrying that status.
 */
package com.renvoto.xiangguoedu.network;

import com.renvoto.xiangguoedu.model.Protocol;
import com.renvoto.xiangguoedu.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainClientTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Both calls in a test share this list; each call appends its loading entry and then its
     * result.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Net.settle returns only after the client has no running or queued calls and the main looper
     * has run the posted callbacks, so answers is complete when get returns.
     */
    private void get() {
        new MainClient<Protocol>(RuntimeEnvironment.getApplication()).getByAsyn("/mobile/me/getProtocolById?id=1", null,
                new ObjectCallBack<Protocol>() {
                    @Override
                    public void onLoading() {
                        answers.add("loading");
                    }

                    @Override
                    public void onSuccess(HttpResult<Protocol> result) {
                        answers.add("success " + result.getStatus());
                    }

                    @Override
                    public void onError(String msg) {
                        answers.add("error");
                    }
                });
        Net.settle();
    }

    @Test
    public void aBodyThatIsNoEnvelopeOrADownServerGiveOnError() throws Exception {
        // The URL is set directly instead of through Backend.on, because installing a dispatcher
        // would bypass the enqueued response.
        Config.SERVER_URL = server.url("/").toString();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>Internal error</html>"));
        get();
        assertEquals("/mobile/me/getProtocolById?id=1", server.takeRequest().getPath());
        // After shutdown the connection itself fails, and that failure also reaches onError.
        server.shutdown();
        get();
        assertEquals("[loading, error, loading, error]", answers.toString());
    }

    @Test
    public void aFailureStatusStillReachesOnSuccess() {
        Config.SERVER_URL = server.url("/").toString();
        server.enqueue(new MockResponse().setBody("{\"status\":500,\"msg\":\"no such protocol\"}"));
        get();
        assertEquals("[loading, success 500]", answers.toString());
    }
}
