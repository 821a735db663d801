/*
 * Tests the knowledge-base category screen. The left list shows top-level categories, fetched with
 * pId=0; the right list shows the marked category's children, fetched with that category's id as
 * pId. Each test points Config.SERVER_URL at the mock server and answers by pId through its own
 * Dispatcher rather than Backend. The marked left row is drawn orange and the others black, a
 * child opens the article list with its id and title, and the search view opens the search page.
 * The second test checks that the right list follows the marked category when a repeated top-level
 * reply is delayed.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhishikuActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Reads the text view R.id.name in the row at position i; the row must be laid out.
     */
    static TextView name(RecyclerView rv, int i) {
        return (TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
    }

    @Test
    public void categoriesOnTheLeftTheirChildrenOnTheRightAndAChildOpensItsArticles() throws Exception {
        // SERVER_URL is static, so each test points it at its own server before building the
        // activity.
        Config.SERVER_URL = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // pId 0 returns two top categories; any other pId returns one child whose id is
                // the pId followed by 1, so parent 2 gives child 21, named 子类 followed by the pId.
                String pId = request.getRequestUrl().queryParameter("pId");
                String body = pId.equals("0") ? "[{\"id\":1,\"name\":\"家庭教育\"},{\"id\":2,\"name\":\"升学指导\"}]"
                        : "[{\"id\":" + pId + "1,\"name\":\"子类" + pId + "\"}]";
                return new MockResponse().setBody("{\"status\":200,\"list\":" + body + "}");
            }
        });
        ZhishikuActivity activity = Robolectric.buildActivity(ZhishikuActivity.class).setup().get();
        Net.settle();
        RecyclerView left = (RecyclerView) activity.findViewById(R.id.zsk_left);
        RecyclerView right = (RecyclerView) activity.findViewById(R.id.zsk_right);
        assertEquals("家庭教育", name(left, 0).getText().toString());
        // The first category is marked on load and its children are already shown on the right.
        assertEquals(activity.getResources().getColor(R.color.text_orange), name(left, 0).getCurrentTextColor());
        assertEquals(1, right.getAdapter().getItemCount());
        assertEquals("子类1", name(right, 0).getText().toString());

        // Clicking the second category moves the orange mark and reloads the right list with
        // pId=2.
        name(left, 1).performClick();
        Net.settle();
        assertEquals(activity.getResources().getColor(R.color.text_orange), name(left, 1).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(android.R.color.black), name(left, 0).getCurrentTextColor());
        assertEquals("子类2", name(right, 0).getText().toString());

        right.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhishikuListActivity.class.getName(), list.getComponent().getClassName());
        // Child id 21 follows from the dispatcher's rule for parent 2.
        assertEquals(21L, list.getLongExtra("id", 0));
        assertEquals("子类2", list.getStringExtra("title"));

        activity.findViewById(R.id.zsk_ss).performClick();
        assertEquals(ZhiShiKuSeachActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGridShowsTheMarkedCategorysChildrenWhateverReplyComesLast() throws Exception {
        Config.SERVER_URL = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            // Counts top-level requests; dispatch is synchronized because MockWebServer can call
            // it from more than one thread.
            int topLevel;

            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                boolean top = request.getRequestUrl().queryParameter("pId").equals("0");
                String body = top ? "[{\"id\":1,\"name\":\"家庭教育\"}]" : "[{\"id\":11,\"name\":\"亲子沟通\"}]";
                return new MockResponse().setBody("{\"status\":200,\"list\":" + body + "}")
                        .setBodyDelay(top && ++topLevel > 1 ? 500 : 0, TimeUnit.MILLISECONDS);
            }
        });
        ZhishikuActivity activity = Robolectric.buildActivity(ZhishikuActivity.class).setup().get();
        Net.settle();
        // Even with the late top-level reply, the grid still shows the child of category 1.
        assertEquals("亲子沟通", name((RecyclerView) activity.findViewById(R.id.zsk_right), 0).getText().toString());
    }
}
