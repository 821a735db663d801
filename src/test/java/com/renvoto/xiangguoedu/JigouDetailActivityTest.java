/*
 * Opens JigouDetailActivity for organisation 1 with canned details, comments, follow state and VIP
 * prices. It checks what the page shows, the requests its buttons send and the screens they start.
 * open(follows) sets the follow-list reply, so each test chooses the starting follow state, and
 * started() pops the next recorded intent. A guest gets a login popup instead of the actions,
 * while map navigation is offered as a paid VIP feature to one logged-in user and routed for
 * another.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JigouDetailActivityTest {
    /**
     * A successful pay-order reply, also used by the course detail test.
     */
    static final String PAY_ORDER = "{\"status\":200,\"data\":{\"prepayid\":\"wx1\",\"timestamp\":\"1700000000\"}}";
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private JigouDetailActivity page;

    private void open(String follows) {
        // The organisation has one course (id 7), one video (id 9), two images and four comments;
        // only the first comment has content and a reply, and the VIP prices with ids 1 and 3 cost
        // 30.0 and 298.0.
        backend = Backend.on(server)
                .answer("mobile/organization/getOrganizationById", "{\"status\":200,\"data\":{\"name\":\"启明星教育\",\"volume\":\"3260\","
                        + "\"organPhone\":\"0371-1\",\"lat\":34.78,\"lng\":113.68,\"courseList\":[{\"id\":7}],\"videolist\":[{\"id\":9}],"
                        + "\"oelist\":[{\"path\":\"a.png\"},{\"path\":\"b.png\"}],\"honourlist\":[]}}")
                .answer("mobile/organization/getOrganizationComment", "{\"status\":200,\"list\":[{\"nickName\":\"甲\",\"content\":\"好\","
                        + "\"huifu\":{\"content\":\"谢谢\"}},{},{},{}]}")
                .answer("mobile/UserApi/getFollwGz", "{\"status\":200,\"list\":" + follows + "}")
                .answer("mobile/UserApi/Vipprice", "{\"status\":200,\"list\":[{\"id\":1,\"price\":30.0,\"openMonth\":1},"
                        + "{\"id\":3,\"price\":298.0,\"openMonth\":12}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JigouDetailActivity.class).putExtra("id", 1L);
        page = Robolectric.buildActivity(JigouDetailActivity.class, intent).setup().get();
        Net.settle();
    }

    private Intent started() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTheOrganisationItsCommentsAndSectionsAndCountsTheVisit() {
        Backend.login(1, 0);
        open("[{\"id\":1}]");
        // A follow list holding the organisation shows the followed label, and the phone number
        // gets a fixed prefix.
        assertEquals("启明星教育|3260|联系方式：0371-1|已关注", text(page, R.id.jg_name) + "|" + text(page, R.id.jg_lll) + "|"
                + text(page, R.id.jg_tel) + "|" + text(page, R.id.video_gz));
        // Opening the page sends one visit count for id 1.
        assertEquals("id=1", query(backend.to("mobile/organization/changeOrganizationVolume").get(0)));
        assertEquals("type=1&userId=1&otherid=1", last(backend, "mobile/UserApi/getFollwGz"));
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.jg_jzpl);
        // Only 3 of the 4 comments show at first, and a comment's reply shows in huifu_name.
        assertEquals("甲:好 机构回复:谢谢 3", text(row(page, R.id.jg_jzpl, 0), R.id.name) + " "
                + text(row(page, R.id.jg_jzpl, 0), R.id.huifu_name) + " " + count(comments));
        tap(page, R.id.jg_jzpl_zk);
        tap(page, R.id.jg_jj_zk);
        // The comments expander shows all 4, and the intro expander lets the intro grow to
        // WRAP_CONTENT.
        assertEquals(4 + " " + ViewGroup.LayoutParams.WRAP_CONTENT, count(comments) + " " + page.findViewById(R.id.jg_jj).getLayoutParams().height);
    }

    @Test
    public void followsUnfollowsAndShowsARefusal() {
        Backend.login(1, 0);
        open("[]");
        // With an empty follow list the first tap follows by posting a JSON body, and the second
        // tap unfollows through a query.
        tap(page, R.id.video_gz);
        assertEquals("已关注", text(page, R.id.video_gz));
        assertEquals("{\"otherid\":1,\"type\":1,\"userid\":1}", body(backend, "mobile/UserApi/saveUserfollow"));
        tap(page, R.id.video_gz);
        assertEquals("+ 关注", text(page, R.id.video_gz));
        assertEquals("type=1&userId=1&otherid=1", last(backend, "mobile/UserApi/delFowoherid"));
        // A non-200 status puts the server's msg in a toast.
        backend.answer("mobile/UserApi/saveUserfollow", "{\"status\":201,\"msg\":\"已经关注过了\"}");
        tap(page, R.id.video_gz);
        assertEquals("已经关注过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensCoursesVideosImagesCouponsCommentingChatAndTheAgreement() {
        Backend.login(1, 0);
        open("[]");
        // Course and video rows start their screens with their own ids, 7 and 9.
        row(page, R.id.jg_kecheng, 0).findViewById(R.id.jg_kc_itme).performClick();
        assertEquals(7, started().getLongExtra("id", 0));
        row(page, R.id.jg_vedio, 0).findViewById(R.id.btn).performClick();
        assertEquals(9, started().getLongExtra("id", 0));
        // Tapping the second image passes every image path and its index, 1.
        row(page, R.id.jg_hj, 1).findViewById(R.id.image).performClick();
        Intent images = started();
        assertEquals("[a.png, b.png] 1", images.getStringArrayListExtra("data") + " " + images.getIntExtra("index", 0));
        // The coupon button passes the organisation id, 1.
        tap(page, R.id.jg_lqyhq);
        assertEquals(1, started().getLongExtra("id", 0));

        tap(page, R.id.jg_jzpl_btn);
        // The comment screen is started for a result, with type 2 and the organisation id.
        Intent comment = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("2 1", comment.getIntExtra("type", 0) + " " + comment.getLongExtra("organizationId", 0));
        backend.answer("mobile/organization/getOrganizationComment", "{\"status\":200,\"list\":[{},{},{}]}");
        // An OK result reloads the comments; with 3 of them the preview already shows all, so the
        // expander is hidden.
        shadowOf(page).receiveResult(comment, Activity.RESULT_OK, null);
        Net.settle();
        assertEquals(View.GONE, page.findViewById(R.id.jg_jzpl_zk).getVisibility());
        // a fourth comment posted: the preview keeps 3 and 展开 shows again
        backend.answer("mobile/organization/getOrganizationComment", "{\"status\":200,\"list\":[{},{},{},{}]}");
        shadowOf(page).receiveResult(comment, Activity.RESULT_OK, null);
        Net.settle();
        assertEquals(3 + " " + View.VISIBLE, count(page.findViewById(R.id.jg_jzpl)) + " " + page.findViewById(R.id.jg_jzpl_zk).getVisibility());

        // shouqi hides the contact panel.
        tap(page, R.id.shouqi);
        assertEquals(View.GONE, page.findViewById(R.id.lxxx_view).getVisibility());
        tap(page, R.id.jy_lxxx);
        Intent chat = started();
        // The chat screen gets its ids as strings; the detail reply has no kfUserId, and that
        // extra is 0.
        assertEquals("1 1 启明星教育 0", chat.getStringExtra("userId") + " " + chat.getStringExtra("organId") + " "
                + chat.getStringExtra("organName") + " " + chat.getStringExtra("kfUserId"));
        tap(page, R.id.lxxx_btn);
        assertEquals(1, started().getLongExtra("id", 0));
    }

    @Test
    public void aGuestIsAskedToLogInInsteadOfFollowingCommentingChattingOrNavigating() {
        open("[]");
        // Each of the four buttons must show the alert_login popup; dismissing it makes the next
        // tap's popup the latest one.
        for (int id : new int[]{R.id.video_gz, R.id.jg_jzpl_btn, R.id.jg_lqyhq, R.id.jy_lxxx}) {
            page.findViewById(id).performClick();
            PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull(prompt.getContentView().findViewById(R.id.alert_login));
            prompt.dismiss();
        }
        page.amapClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // None of the guest's taps starts a screen, and a guest's page never asks for the follow
        // state.
        assertNull(started());
        assertTrue(backend.to("mobile/UserApi/getFollwGz").isEmpty());
    }

    @Test
    public void mapNavigationOffersVipToOthersAndRoutesAVip() {
        Backend.login(1, 0);
        open("[]");
        backend.answer("mobile/wx/wxOrganPay", PAY_ORDER);
        // This user gets the VIP pay popup instead of a route.
        page.amapClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pay = window.getContentView();
        TextView year = (TextView) row((RecyclerView) pay.findViewById(R.id.zengzhi_payrc), 1).findViewById(R.id.pay_item_text);
        year.performClick();
        // The row is looked up again after the click, so the colour is read from the row as it is
        // now bound; the picked 12-month price, id 3, shows 298.0 in white.
        year = (TextView) row((RecyclerView) pay.findViewById(R.id.zengzhi_payrc), 1).findViewById(R.id.pay_item_text);
        assertEquals("地图导航为VIP功能 298.0", text(pay, R.id.window_title) + " " + text(pay, R.id.pay_price));
        assertEquals(page.getResources().getColor(R.color.white), year.getCurrentTextColor());
        tap(pay.findViewById(R.id.commit_pay));
        // Paying sends the picked price id and the organisation id, then closes the popup.
        assertEquals("vipPriceId=3&organId=1", last(backend, "mobile/wx/wxOrganPay"));
        assertFalse(window.isShowing());

        // The second user, with the map package installed, is routed, and the started URI carries
        // the organisation's lat and lng as dlat and dlon.
        Backend.login(2, 1);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(page.getPackageManager()).installPackage(amap);
        page.amapClick();
        String route = started().getDataString();
        assertTrue(route, route.startsWith("androidamap://route?") && route.contains("&dlat=34.78&dlon=113.68&"));
    }
}
