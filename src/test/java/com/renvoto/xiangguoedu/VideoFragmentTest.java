/*
 * Drives VideoFragment, hosted in an activity, with mocked answers for the video list, the
 * category filter and VIP prices. open serves five videos, one recorded and four live ones that
 * differ by telecastType, then builds the fragment and keeps its view and list. The tests check
 * the list request's query after sorting, filtering, searching and paging, and how rows open
 * videos or explain why they don't. They also check the member button, which lists followed
 * videos, offers a WeChat payment or sends a guest to log in.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    /**
     * Path of the list endpoint, shared by open, the answers and the request checks.
     */
    private static final String LIST = "mobile/video/getVideoList";
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private FragmentActivity host;
    private View page;
    private RecyclerView list;

    private void open() {
        backend = Backend.on(server)
                .answer(LIST, "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"录播\",\"type\":0},{\"id\":3,\"name\":\"直播\",\"type\":1,"
                        + "\"telecastType\":1,\"stime\":\"2026-12-12 19:00:00\",\"etime\":\"2026-12-12 21:00:00\",\"videoPath\":\"v3.mp4\"},"
                        + "{\"type\":1,\"telecastType\":2},{\"type\":1,\"telecastType\":3},{\"type\":1}]}")
                .answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":2,\"name\":\"初中\"}]}")
                .answer("mobile/UserApi/Vipprice", "{\"status\":200,\"list\":[{\"id\":1,\"price\":30.0,\"openMonth\":1},"
                        + "{\"id\":3,\"price\":298.0,\"openMonth\":12}]}");
        VideoFragment fragment = new VideoFragment();
        host = Rows.host(fragment);
        page = fragment.getView();
        list = (RecyclerView) page.findViewById(R.id.video_rc);
    }

    /**
     * Opens the option list under the tab, then taps the button of row i.
     */
    private void pick(int tab, int options, int i) {
        page.findViewById(tab).performClick();
        tap(row((RecyclerView) page.findViewById(options), i).findViewById(R.id.item_tj_btn));
    }

    /** Types the text in the search box, which has the focus, and taps 搜索. */
    private void search(String text) {
        EditText box = (EditText) page.findViewById(R.id.search_id);
        box.setText(text);
        // Focus is set as a user's typing would leave it; another test searches without it.
        shadowOf(host).setCurrentFocus(box);
        tap(page.findViewById(R.id.search));
    }

    @Test
    public void listsAndOpensVideosByKind() {
        open();
        // The first load uses page 1, limit 30 and neutral filters: type -1, status 0, category 0
        // and an empty name.
        assertEquals("page=1&limit=30&type=-1&status=0&videoCategoryId=0&name=", last(backend, LIST));
        // The time shows the start's month and day, then the start and end clock times.
        assertEquals("时间：12-12 19:00-21:00", text(row(list, 1), R.id.item_time));
        row(list, 0).findViewById(R.id.item_image).performClick();
        assertEquals(1, shadowOf(host).getNextStartedActivity().getLongExtra("id", 0));
        // Rows 2, 3 and 4 have telecastType 2, 3 and none; each tap shows its reason instead of
        // opening the video.
        String[] toasts = {"直播已结束", "直播已封禁", "直播未开始"};
        for (int i = 0; i < toasts.length; i++) {
            row(list, i + 2).findViewById(R.id.item_image).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        row(list, 1).findViewById(R.id.jg_gk).performClick();
        Intent live = shadowOf(host).getNextStartedActivity();
        // The watch button of the live row opens VideoDetailActivitys, whose player gets the
        // resource root plus videoPath.
        VideoDetailActivitys player = Robolectric.buildActivity(VideoDetailActivitys.class, live).setup().get();
        assertEquals(Config.SERVER_RESOURCE + "v3.mp4", ((JCVideoPlayerStandard) player.findViewById(R.id.v_video)).url);
    }

    @Test
    public void sortsFiltersSearchesAndPages() {
        // Logged in, since a guest's live pick only shows a popup, as guestsAreSentToLogIn checks.
        Backend.login(1, 0);
        open();
        pick(R.id.video_tj, R.id.video_tuijianrc, 1);
        pick(R.id.video_zb, R.id.video_zhiborc, 1);
        pick(R.id.video_fl, R.id.video_fenleirc, 0);
        // The choices combine: recommend row 1 gives type 4, live row 1 gives status 1, and
        // category row 0 gives its id 2.
        assertEquals("page=1&limit=30&type=4&status=1&videoCategoryId=2&name=", last(backend, LIST));

        page.findViewById(R.id.video_search).performClick();
        search("函数");
        // A search resets sort and filters to -1, 0 and 0 and starts again from page 1.
        assertEquals("page=1&limit=30&type=-1&status=0&videoCategoryId=0&name=函数", last(backend, LIST));

        backend.answer(LIST, "{\"status\":200,\"list\":[]}");
        scrollStops(list);
        Net.settle();
        assertEquals("page=2&limit=30&type=-1&status=0&videoCategoryId=0&name=函数", last(backend, LIST));
        // An empty page 2 is reported with a toast and keeps the five rows of page 1.
        assertEquals("没有更多数据啦 5", ShadowToast.getTextOfLatestToast() + " " + count(list));
    }

    @Test
    public void aSearchAfterAnEmptyFilterStartsFromPageOne() {
        open();
        backend.answer(LIST, "{\"status\":200,\"list\":[]}");
        pick(R.id.video_tj, R.id.video_tuijianrc, 1);
        backend.answer(LIST, "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"函数专题\",\"type\":0}]}");
        search("函数");
        // After an empty filtered list the search still asks for page 1, and its one result
        // becomes the whole list.
        assertEquals("page=1&limit=30&type=-1&status=0&videoCategoryId=0&name=函数", last(backend, LIST));
        assertEquals(1, count(list));
    }

    @Test
    public void aSearchWithNothingFocusedStillSearches() {
        open();
        ((EditText) page.findViewById(R.id.search_id)).setText("函数");
        tap(page.findViewById(R.id.search));
        assertEquals("page=1&limit=30&type=-1&status=0&videoCategoryId=0&name=函数", last(backend, LIST));
    }

    @Test
    public void aRefreshAfterTheLastPagePagesAgain() throws Exception {
        open();
        backend.answer(LIST, "{\"status\":200,\"list\":[]}");
        scrollStops(list);
        Net.settle();
        backend.answer(LIST, "{\"status\":200,\"list\":[{\"type\":0}]}");
        refresh(page.findViewById(R.id.video_sw));
        Net.settle();
        scrollStops(list);
        Net.settle();
        // The refresh after the empty page clears the end of the list, so the next stop asks for
        // page 2 again.
        assertEquals("page=2&limit=30&type=-1&status=0&videoCategoryId=0&name=", last(backend, LIST));
    }

    @Test
    public void aRecycledRowShowsAndOpensItsOwnVideo() {
        open();
        RecyclerView.ViewHolder card = list.getChildViewHolder(row(list, 0));
        // The holder of row 0 is rebound to position 4, the video with no telecastType, to check
        // that nothing of the first video remains.
        list.getAdapter().bindViewHolder(card, 4);
        card.itemView.findViewById(R.id.jg_gk).performClick();
        // The watch button now acts for the rebound video: it opens nothing and shows that the
        // live has not started.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
        list.getAdapter().bindViewHolder(card, 1);
        // Rebinding to the live row brings back the watch label, and rebinding to row 0 shows its
        // teacher view again.
        assertEquals("观看", text(card.itemView, R.id.jg_gk));
        list.getAdapter().bindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.item_teacher).getVisibility());
    }

    @Test
    public void aVipSeesTheFollowedVideos() {
        // User 2 is logged in with 1 as the second value; with 0, as in the pay test, the button
        // offers membership instead.
        Backend.login(2, 1);
        open();
        backend.answer("mobile/UserApi/getUserFowoherid", "{\"status\":200,\"list\":[{\"name\":\"关注的\",\"type\":0}]}");
        tap(page.findViewById(R.id.video_cwhy));
        // The followed list is asked for with type 2 and the user's id.
        assertEquals("type=2&userId=2", last(backend, "mobile/UserApi/getUserFowoherid"));
        assertEquals("我的关注 关注的", text(page, R.id.video_cwhy) + " " + texts(list, R.id.item_title));
        backend.answer("mobile/UserApi/getUserFowoherid", "{\"status\":200,\"list\":[]}");
        tap(page.findViewById(R.id.video_cwhy));
        // An empty followed list shows a toast instead of rows.
        assertEquals("还没有关注哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void othersBuyVipThroughWeChatPay() {
        Backend.login(1, 0);
        open();
        assertEquals("成为会员", text(page, R.id.video_cwhy));
        page.findViewById(R.id.video_cwhy).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pay = window.getContentView();
        row((RecyclerView) pay.findViewById(R.id.zengzhi_payrc), 1).findViewById(R.id.pay_item_text).performClick();
        // Row 1 is the 12-month price with id 3, so 298.0 is shown and id 3 is sent.
        assertEquals("298.0", text(pay, R.id.pay_price));

        backend.answer("mobile/video/wxPay", "{\"status\":201,\"msg\":\"会员价格不存在\"}");
        tap(pay.findViewById(R.id.commit_pay));
        assertEquals("id=3&userId=1", last(backend, "mobile/video/wxPay"));
        // A non-200 pay answer shows its msg.
        assertEquals("会员价格不存在", ShadowToast.getTextOfLatestToast());
        backend.answer("mobile/video/wxPay", JigouDetailActivityTest.PAY_ORDER);
        tap(pay.findViewById(R.id.commit_pay));
        // With a pay order, the window stays open until the order broadcast arrives.
        assertTrue(window.isShowing());
        host.sendBroadcast(new Intent("order").putExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Status 0 in the order broadcast counts as paid: a toast is shown and the window closes.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isShowing());
        // a tab whose view is gone hears no pay answer
        host.getSupportFragmentManager().beginTransaction().detach(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        host.sendBroadcast(new Intent("order").putExtra("status", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestsAreSentToLogIn() {
        open();
        page.findViewById(R.id.video_cwhy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The count lets the check below show that the guest's pick sent no list request.
        int lists = backend.to(LIST).size();
        pick(R.id.video_zb, R.id.video_zhiborc, 1);
        // A guest choosing from the live options gets a popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(lists, backend.to(LIST).size());
    }
}
