/*
 * Tests the knowledge-base search page. For a logged-in user it shows search history and hot
 * words, saves each search to the server and refreshes the history from the reply. Any search or
 * tapped term opens the result list with that term as "name". A guest gets no history request and
 * no save, and an empty search opens nothing. search() types into the input and clicks its button;
 * term() returns the TextView of a list row.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhiShiKuSeachActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Depends on the layout: the search button must stay the child at index 2 of the input's
     * parent.
     */
    static void search(ZhiShiKuSeachActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.sousuo_nr);
        input.setText(text);
        ((ViewGroup) input.getParent()).getChildAt(2).performClick();
    }

    /**
     * The row's itemView is itself the TextView; the row must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    static TextView term(ZhiShiKuSeachActivity activity, int list, int i) {
        return (TextView) ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void showsHistoryAndHotWordsSavesASearchAndOpensTheResults() throws Exception {
        Backend.login(1, 0);
        Backend backend = Backend.on(server)
                .answer("mobile/search/getUserSearch", "{\"status\":200,\"list\":[{\"name\":\"数学\"}]}")
                .answer("mobile/UserApi/getHotspot", "{\"status\":200,\"list\":[{\"name\":\"小升初\"}]}")
                .answer("mobile/search/save", "{\"status\":200,\"list\":[{\"name\":\"分数\"},{\"name\":\"数学\"}]}");
        ZhiShiKuSeachActivity activity = Robolectric.buildActivity(ZhiShiKuSeachActivity.class).setup().get();
        Net.settle();
        // History is requested by user id, which a logged-in user supplies.
        assertEquals("/mobile/search/getUserSearch?userId=1", backend.to("mobile/search/getUserSearch").get(0).getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jj_t).getVisibility());
        assertEquals("数学", term(activity, R.id.zjjl, 0).getText().toString());
        assertEquals("小升初", term(activity, R.id.ssrd, 0).getText().toString());

        search(activity, "分数");
        Net.settle();
        // The body is JSON with the term as name and the user as uid; contains is used so field
        // order and extra fields do not matter.
        String body = backend.to("mobile/search/save").get(0).getBody().readUtf8();
        assertTrue(body, body.contains("\"name\":\"分数\"") && body.contains("\"uid\":1"));
        // The save reply's list replaces the history, putting 分数 first and moving 数学 to position
        // 1.
        assertEquals("分数", term(activity, R.id.zjjl, 0).getText().toString());
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhiShiKuSearchListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("分数", results.getStringExtra("name"));

        // Hot words and history terms both open the results with their own text.
        term(activity, R.id.ssrd, 0).performClick();
        assertEquals("小升初", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
        term(activity, R.id.zjjl, 1).performClick();
        assertEquals("数学", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void aGuestGetsNoHistoryAndSavesNothingAndAnEmptySearchDoesNothing() throws Exception {
        Backend backend = Backend.on(server);
        ZhiShiKuSeachActivity activity = Robolectric.buildActivity(ZhiShiKuSeachActivity.class).setup().get();
        Net.settle();
        assertEquals(0, backend.to("mobile/search/getUserSearch").size());
        // For a guest the rm_t view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rm_t).getVisibility());

        // An empty search starts no activity.
        search(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        search(activity, "英语");
        Net.settle();
        // A guest's search is not saved but still opens the results.
        assertEquals(0, backend.to("mobile/search/save").size());
        assertEquals("英语", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }
}
