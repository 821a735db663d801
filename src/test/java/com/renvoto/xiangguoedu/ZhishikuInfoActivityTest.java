/*
 * Starts the article detail screen with a News parsed from JSON and passed as the "data" extra,
 * then lets its network calls finish. It checks that the title, volume, author and time land in
 * their text views and that the content reaches the WebView as HTML data. It also checks that one
 * request to the view-count path carries the article's id; Backend answers that request with its
 * default envelope because no answer is registered for it.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhishikuInfoActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void showsTheArticleAndCountsTheView() throws Exception {
        // Backend.on must run before the activity starts, because it points the app's server URL
        // at this MockWebServer and the view-count call is made during startup.
        Backend backend = Backend.on(server);
        News news = new Gson().fromJson("{\"id\":7,\"title\":\"寒假作息\",\"author\":\"李老师\",\"volume\":\"430\","
                + "\"ctime\":\"2026-11-14 08:30:00\",\"content\":\"<p>早睡早起</p>\"}", News.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhishikuInfoActivity.class).putExtra("data", news);
        ZhishikuInfoActivity activity = Robolectric.buildActivity(ZhishikuInfoActivity.class, intent).setup().get();
        // Without settling, the view-count request may not have reached the server yet, and the
        // last assertion would find an empty list.
        Net.settle();

        assertEquals("寒假作息", ((TextView) activity.findViewById(R.id.zsklist_title)).getText().toString());
        assertEquals("430", ((TextView) activity.findViewById(R.id.zhishiku_yd)).getText().toString());
        assertEquals("李老师", ((TextView) activity.findViewById(R.id.zhishiku_zz)).getText().toString());
        assertEquals("2026-11-14 08:30:00", ((TextView) activity.findViewById(R.id.zhishiku_time)).getText().toString());
        // The shadow records the last loadDataWithBaseURL call, so this compares the raw HTML
        // string handed to the WebView, not rendered text.
        assertEquals("<p>早睡早起</p>", shadowOf((WebView) activity.findViewById(R.id.zhishiku_content)).getLastLoadDataWithBaseURL().data);
        assertEquals("/mobile/article/changeArticleVolume?id=7", backend.to("mobile/article/changeArticleVolume").get(0).getPath());
    }
}
