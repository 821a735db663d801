/*
 * Checks that AgreementActivity, started with an id, requests that protocol from the server and
 * shows its name, time and HTML content. A MockWebServer rule serves one prepared JSON answer.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void showsTheProtocolOfTheGivenId() throws Exception {
        // SERVER_URL is public and mutable, so pointing it at the mock server's root before the
        // activity starts sends the activity's request there.
        Config.SERVER_URL = server.url("/").toString();
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"data\":{\"name\":\"服务协议\","
                + "\"createTime\":\"2026-01-02 10:00:00\",\"content\":\"<p>条款一</p>\"}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("id", 3L);
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        // The assertions come after Net.settle, so the view checks see the state after the
        // response.
        Net.settle();

        // takeRequest returns the recorded request: the id extra 3 must appear in the path as
        // id=3. The page body is expected in the WebView's last loadDataWithBaseURL call.
        assertEquals("/mobile/me/getProtocolById?id=3", server.takeRequest().getPath());
        assertEquals("服务协议", ((TextView) activity.findViewById(R.id.zsklist_title)).getText().toString());
        assertEquals("2026-01-02 10:00:00", ((TextView) activity.findViewById(R.id.zhishiku_time)).getText().toString());
        WebView content = (WebView) activity.findViewById(R.id.zhishiku_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("条款一"));
    }
}
