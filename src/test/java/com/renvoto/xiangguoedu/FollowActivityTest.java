/*
 * Checks the follow page. It has two tabs that ask the same endpoint with type=1 for organisations
 * and type=2 for videos. Each tab opens its detail page with the row's id, and an empty answer
 * gives a toast. The open helper signs in user 1 and answers with a given list. The last two tests
 * check that tapping the video tab twice does not double its rows, and that a recycled row still
 * shows the VIP badge.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
    private static final String FOLLOWED = "mobile/UserApi/getUserFowoherid";
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void listsFollowedOrganisationsAndVideosAndOpensThem() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer(FOLLOWED, "{\"status\":200,\"list\":[{\"id\":3,\"name\":\"青藤\",\"type\":0,"
                + "\"stime\":\"2026-12-12 19:00:00\"}]}");
        FollowActivity page = Robolectric.buildActivity(FollowActivity.class).setup().get();
        Net.settle();
        RecyclerView organs = (RecyclerView) page.findViewById(R.id.follow_organrc);
        // The latest followed request's query is type=1&userId=1, and the single row's title comes
        // from name.
        assertEquals("type=1&userId=1 青藤", last(backend, FOLLOWED) + " " + texts(organs, R.id.zjy_item_title));
        row(organs, 0).findViewById(R.id.rv_jgitem).performClick();
        Intent organ = shadowOf(page).getNextStartedActivity();
        assertEquals(".JigouDetailActivity 3", organ.getComponent().getShortClassName() + " " + organ.getLongExtra("id", 0));

        // Switching tabs sends a new request with type=2. Both tabs get the same list.
        tap(page, R.id.follow_video);
        RecyclerView videos = (RecyclerView) page.findViewById(R.id.follow_videorc);
        // The time view shows stime cut to month-day and hour:minute after a fixed prefix, ending
        // with a dash.
        assertEquals("type=2&userId=1 时间：12-12 19:00-", last(backend, FOLLOWED) + " " + texts(videos, R.id.item_time));
        row(videos, 0).findViewById(R.id.video_btn).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(".VideoDetailActivity 3", video.getComponent().getShortClassName() + " " + video.getLongExtra("id", 0));

        backend.answer(FOLLOWED, "{\"status\":200,\"list\":[]}");
        tap(page, R.id.follow_organ);
        // An empty list on either tab gives this toast.
        assertEquals("还没有关注哦", ShadowToast.getTextOfLatestToast());
    }

    private FollowActivity open(String list) {
        Backend.login(1, 0);
        Backend.on(server).answer(FOLLOWED, "{\"status\":200,\"list\":[" + list + "]}");
        return Robolectric.buildActivity(FollowActivity.class).setup().get();
    }

    @Test
    public void tappingTheVideoTabTwiceListsEachVideoOnce() {
        FollowActivity page = open("{\"id\":3,\"type\":0}");
        // The first click is not settled before the second, so both requests are answered
        // together, and the list still holds one row.
        page.findViewById(R.id.follow_video).performClick();
        tap(page, R.id.follow_video);
        assertEquals(1, count(page.findViewById(R.id.follow_videorc)));
    }

    @Test
    public void aRecycledRowShowsTheVipBadge() {
        RecyclerView list = (RecyclerView) open("{\"isVip\":0},{\"isVip\":1}").findViewById(R.id.follow_organrc);
        Net.settle();
        // Row 1 has isVip 1. The badge must be visible even when the row is rebound after showing
        // the isVip 0 item.
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.zjy_vip).getVisibility());
    }
}
