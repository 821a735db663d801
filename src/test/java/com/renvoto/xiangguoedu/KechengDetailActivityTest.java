/*
 * Opens KechengDetailActivity for course 2 as user 1 and checks the course details, the enrol
 * order request, and how the pay-result broadcast becomes a screen or a toast. open(order) takes
 * the body the order endpoint replies with, so each test picks a success, a refusal or an empty
 * reply. A guest and a missing course must both stop before any order request.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
public class KechengDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private KechengDetailActivity page;

    private void open(String order) {
        // Logs in before building, so the page loads as user 1.
        Backend.login(1, 0);
        backend = Backend.on(server).answer("mobile/course/wxPay", order)
                .answer("mobile/course/getCourseById", "{\"status\":200,\"data\":{\"id\":2,\"name\":\"自然拼读英语\",\"price\":1980.0,"
                        + "\"stime\":\"2027-03-01 09:00:00\",\"etime\":\"2027-06-30 17:00:00\",\"teachername\":\"李老师\"}}")
                .answer("mobile/UserApi/getCoursecm", "{\"status\":200,\"list\":[{\"nickName\":\"甲\",\"content\":\"好\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KechengDetailActivity.class).putExtra("id", 2L);
        page = Robolectric.buildActivity(KechengDetailActivity.class, intent).setup().get();
        Net.settle();
    }

    /** What the "order" broadcast of WeChat's pay answer leads to: a started screen or a toast. */
    private String paid(int status) {
        page.sendBroadcast(new Intent("order").putExtra("status", status));
        // Idling the main looper lets the broadcast be delivered before the started intent or the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        // A started screen takes precedence over a toast: status 0 opens MyKechengActivity, while
        // statuses 2 and 1 each give their own toast.
        return next != null ? next.getComponent().getShortClassName() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheCourseAndEnrolsThroughWeChatPay() {
        open(JigouDetailActivityTest.PAY_ORDER);
        // The price gets a currency sign, and the time shows only the start and end dates, without
        // the hours.
        assertEquals("自然拼读英语 ￥1980.0 2027-03-01-2027-06-30 李老师 甲:好", text(page, R.id.kc_title) + " " + text(page, R.id.ck_price1)
                + " " + text(page, R.id.kc_time) + " " + text(page, R.id.kc_teacher) + " "
                + texts((RecyclerView) page.findViewById(R.id.jg_jzpl), R.id.name));
        tap(page, R.id.ck_ljbm);
        // Enrolling asks the order endpoint with the course id and user id, and a successful order
        // shows no toast.
        assertEquals("courseId=2&userId=1", last(backend, "mobile/course/wxPay"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(".MyKechengActivity", paid(0));
        assertEquals("取消支付", paid(2));
        assertEquals("支付失败", paid(1));
    }

    @Test
    public void aRefusedOrderShowsTheServersMessage() {
        // A status 201 order reply puts its msg in a toast.
        open("{\"status\":201,\"msg\":\"已购买该课程\"}");
        tap(page, R.id.ck_ljbm);
        assertEquals("已购买该课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentingOpensTheCommentScreenAndReloadsTheComments() {
        // No order is placed in this test, so the order reply body does not matter.
        open("{}");
        page.findViewById(R.id.kg_jzpl_btn).performClick();
        Intent comment = shadowOf(page).getNextStartedActivityForResult().intent;
        // The comment screen is started for a result, with type 1 and the course id.
        assertEquals("1 2", comment.getIntExtra("type", 0) + " " + comment.getLongExtra("courseId", 0));
        shadowOf(page).receiveResult(comment, Activity.RESULT_OK, null);
        Net.settle();
        // The OK result adds a second comments request to the one sent on opening.
        assertEquals(2, backend.to("mobile/UserApi/getCoursecm").size());
    }

    @Test
    public void aGuestOrAMissingCourseSendsNoOrder() {
        open("{}");
        // Clearing the user makes the enrol tap show the login popup.
        App.init().setUser(null);
        tap(page, R.id.ck_ljbm);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Backend.login(1, 0);
        // With a 404 course reply, a newly built page shows the msg on enrol; across both cases no
        // order request is sent.
        backend.answer("mobile/course/getCourseById", "{\"status\":404,\"msg\":\"课程不存在\"}");
        KechengDetailActivity gone = Robolectric.buildActivity(KechengDetailActivity.class, page.getIntent()).setup().get();
        Net.settle();
        tap(gone, R.id.ck_ljbm);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.to("mobile/course/wxPay").isEmpty());
    }

    @Test
    public void aRecycledCommentShowsItsReply() {
        open("{}");
        // Set before the new page is built, so its comment list gets one plain comment and one
        // with a reply.
        backend.answer("mobile/UserApi/getCoursecm", "{\"status\":200,\"list\":[{\"content\":\"好\"},{\"content\":\"问\",\"huifu\":{\"content\":\"答\"}}]}");
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(KechengDetailActivity.class, page.getIntent()).setup().get().findViewById(R.id.jg_jzpl);
        Net.settle();
        // The second comment's reply view must be visible after Rows.rebound.
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.huifu).getVisibility());
    }
}
