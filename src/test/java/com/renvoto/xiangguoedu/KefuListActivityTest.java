/*
 * Drives the customer-service conversation list against a MockWebServer backend that gives canned
 * answers per path. The tests check the first-page request and how a row is bound. They check that
 * reaching the end of a full page loads the next page and that a short page ends paging. A row
 * click must open ChatActivity with the row's ids as string extras. Coming back to the screen must
 * reload from page one and update the unread badge.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KefuListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void listsPagedConversationsWithUnreadCountsARowOpensTheChatAndOnReturnTheListStartsOver() throws Exception {
        Backend.login(1, 0);
        String row1 = "{\"kfUserId\":1,\"userId\":1,\"organId\":0,\"kfUserName\":\"小乡客服\",\"content\":\"有其他问题随时联系我们。\",\"num\":1}";
        // Ten copies of one row make a full first page, because the request asks for limit=10.
        String page1 = row1;
        for (int i = 1; i < 10; i++) {
            page1 += "," + row1;
        }
        Backend backend = Backend.on(server).answer("mobile/msgChat/getKfChatByUserId", "{\"status\":200,\"list\":[" + page1 + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KefuListActivity.class).putExtra("type", 3);
        ActivityController<KefuListActivity> controller = Robolectric.buildActivity(KefuListActivity.class, intent).setup();
        KefuListActivity activity = controller.get();
        Net.settle();
        // The query carries page 1, the limit, the logged-in user id 1 and the type 3 passed as an
        // intent extra.
        assertEquals("/mobile/msgChat/getKfChatByUserId?page=1&limit=10&userId=1&type=3",
                backend.to("mobile/msgChat/getKfChatByUserId").get(0).getPath());
        assertEquals("客服消息", ((TextView) activity.findViewById(R.id.kfxx)).getText().toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.kf_rc);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小乡客服", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("有其他问题随时联系我们。", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The row's num field, the unread count, is shown as text.
        assertEquals("1", ((TextView) row.findViewById(R.id.num)).getText().toString());

        // The next page holds one row, fewer than the limit of ten, so it is the last one.
        backend.answer("mobile/msgChat/getKfChatByUserId", "{\"status\":200,\"list\":[" + row1 + "]}");
        rv.scrollToPosition(9);
        Net.settle();
        // The list is scrolled to its last row and the scroll is then stopped. The second settle
        // waits for the page-2 answer that the stop asks for, before the counts are read.
        Rows.scrollStops(rv);
        Net.settle();
        assertEquals("2", backend.to("mobile/msgChat/getKfChatByUserId").get(1).getRequestUrl().queryParameter("page"));
        // Ten rows from page 1 plus one from page 2 give 11 items, so a new page is appended to
        // the list instead of replacing it.
        assertEquals(11, rv.getAdapter().getItemCount());
        // a short page was the last: a stop at the end asks for no more
        rv.scrollToPosition(10);
        Net.settle();
        Rows.scrollStops(rv);
        Net.settle();
        assertEquals(2, backend.to("mobile/msgChat/getKfChatByUserId").size());

        // row is the view bound at position 0 from page 1, so the extras below come from row1:
        // kfUserId 1, organId 0 and userId 1.
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("kfUserId"));
        assertEquals("0", chat.getStringExtra("organId"));
        assertEquals("1", chat.getStringExtra("userId"));
        assertEquals("小乡客服", chat.getStringExtra("kfUserName"));

        backend.answer("mobile/msgChat/getKfChatByUserId", "{\"status\":200,\"list\":[{\"kfUserName\":\"小乡客服\",\"num\":0}]}");
        // A full stop-and-restart cycle stands for returning from the chat. The answer was swapped
        // first, so the reload gets a one-row list.
        controller.pause().stop().restart().start().resume();
        Net.settle();
        assertEquals("1", backend.to("mobile/msgChat/getKfChatByUserId").get(2).getRequestUrl().queryParameter("page"));
        // The reload asks for page 1 again and replaces the eleven rows with the single row
        // returned.
        assertEquals(1, rv.getAdapter().getItemCount());
        // A num of 0 hides the badge instead of showing it.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num).getVisibility());

        backend.answer("mobile/msgChat/getKfChatByUserId", "{\"status\":200,\"list\":[{\"kfUserName\":\"小乡客服\",\"num\":2}]}");
        // A pause and resume with no stop also triggers a reload, and this brings the badge back
        // with the new count 2.
        controller.pause().resume();
        Net.settle();
        TextView num = (TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num);
        assertEquals(View.VISIBLE, num.getVisibility());
        assertEquals("2", num.getText().toString());
    }
}
