/*
 * Tests the search result list. It pages through articles for the term passed as "name", starting
 * at page 0, and a row opens the article with its News parcel. scrollStops() scrolls to the last
 * row, idles the looper, nudges the list, stops it and settles; that stop at the end is what sends
 * the next page request. Paging ends with a toast on an empty list or on a reply without a list.
 * After that, further stops send nothing and the rows already shown stay.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhiShiKuSearchListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    static void scrollStops(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1); // the next page loads at the end
        // Idling the main looper lets the list lay out at its last row before the nudge.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.smoothScrollBy(0, 100);
        rv.stopScroll();
        Net.settle();
    }

    @Test
    public void pagesTheResultsUntilAnEmptyPageAndARowOpensTheArticle() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds 20 rows, row i having id i and title 数学 followed by i.
        for (int i = 1; i <= 20; i++) {
            rows.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"数学").append(i).append("\",\"volume\":\"5\"}");
        }
        Backend backend = Backend.on(server).answer("mobile/article/getArticleBySearch", "{\"status\":200,\"list\":[" + rows + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiShiKuSearchListActivity.class).putExtra("name", "数学 方法");
        ZhiShiKuSearchListActivity activity = Robolectric.buildActivity(ZhiShiKuSearchListActivity.class, intent).setup().get();
        Net.settle();
        HttpUrl first = backend.to("mobile/article/getArticleBySearch").get(0).getRequestUrl();
        // queryParameter decodes the URL, so the term comes back with its space intact.
        assertEquals("0", first.queryParameter("page"));
        assertEquals("数学 方法", first.queryParameter("name"));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.zsklist_rc);
        assertEquals(20, rv.getAdapter().getItemCount());

        // The next page comes back empty.
        backend.answer("mobile/article/getArticleBySearch", "{\"status\":200,\"list\":[]}");
        scrollStops(rv);
        // The second request asks for page 1, and its empty reply brings the no-more-data toast.
        assertEquals("1", backend.to("mobile/article/getArticleBySearch").get(1).getRequestUrl().queryParameter("page"));
        assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());
        // Once paging has ended, another stop sends no request and the 20 rows remain.
        scrollStops(rv);
        assertEquals(2, backend.to("mobile/article/getArticleBySearch").size());
        assertEquals(20, rv.getAdapter().getItemCount());

        // Scrolls back to the top and idles so row 0 has a view holder to click.
        rv.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("数学1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // The article screen receives the row's News parcel, whose id is 1.
        assertEquals(1L, ((News) shadowOf(activity).getNextStartedActivity().getParcelableExtra("data")).getId());
    }

    @Test
    public void aLaterPageWithoutAListEndsThePaging() {
        Backend backend = Backend.on(server).answer("mobile/article/getArticleBySearch",
                "{\"status\":200,\"list\":[" + String.join(",", Collections.nCopies(20, "{\"title\":\"数学\"}")) + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiShiKuSearchListActivity.class).putExtra("name", "数学");
        RecyclerView rv = (RecyclerView) Robolectric.buildActivity(ZhiShiKuSearchListActivity.class, intent).setup().get()
                .findViewById(R.id.zsklist_rc);
        Net.settle();
        // A status 200 reply with no list at all also ends the paging.
        backend.answer("mobile/article/getArticleBySearch", "{\"status\":200}");
        scrollStops(rv);
        assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rv.getAdapter().getItemCount());
    }
}
