/*
 * Tests the coupon detail screen, which is opened with a coupon parcel. It checks with the server
 * whether the logged-in user already holds the coupon and lets them claim it. open() stubs that
 * check with the given reply, builds the activity and settles, keeping the Backend in a field so a
 * test can add replies after opening.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;

import com.google.gson.Gson;
import com.renvoto.xiangguoedu.model.Coupon;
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

@RunWith(RobolectricTestRunner.class)
public class YhqDetailActivityTest {
    /**
     * A status 201 check means the coupon is not held yet, so the save button stays clickable.
     */
    private static final String UNCLAIMED = "{\"status\":201,\"msg\":\"未领取\"}";
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;

    private YhqDetailActivity open(String check) {
        backend = Backend.on(server).answer("mobile/jiaoyu/checkYhqInfo", check);
        // Type 3 shows as 现金抵用券 with its price 100.0 and end date.
        Coupon coupon = new Gson().fromJson("{\"id\":4,\"type\":3,\"price\":100.0,\"eTime\":\"2027-12-31\"}", Coupon.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YhqDetailActivity.class).putExtra("coupon", coupon);
        YhqDetailActivity activity = Robolectric.buildActivity(YhqDetailActivity.class, intent).setup().get();
        Net.settle();
        return activity;
    }

    @Test
    public void claimsAnUnclaimedCoupon() {
        // Logging in as user 1 first makes the check send uid=1 alongside cid=4.
        Backend.login(1, 0);
        YhqDetailActivity page = open(UNCLAIMED);
        assertEquals("现金抵用券 100.0 2027-12-31", text(page, R.id.yhqxx_name) + " " + text(page, R.id.yhqxx_yhje) + " "
                + text(page, R.id.yhqxx_time));
        assertEquals("cid=4&uid=1", last(backend, "mobile/jiaoyu/checkYhqInfo"));
        tap(page, R.id.save);
        // Claiming posts a JSON body with id 0 plus the coupon's and the user's ids.
        assertEquals("{\"id\":0,\"couponId\":4,\"userId\":1}", body(backend, "mobile/me/saveUserCoupon"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void guestsMustLogInAClaimedCouponCannotBeClaimedAndARefusalIsShown() {
        // Without a login the tap only toasts 请登录.
        tap(open(UNCLAIMED), R.id.save);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        Backend.login(1, 0);
        // A status 200 check means already claimed, so the save button gets no click listener at
        // all.
        assertFalse(open("{\"status\":200,\"msg\":\"已领取\"}").findViewById(R.id.save).hasOnClickListeners());
        YhqDetailActivity page = open(UNCLAIMED);
        // Stubbed after opening because open() registers only the check's reply.
        backend.answer("mobile/me/saveUserCoupon", "{\"status\":201,\"msg\":\"优惠券已领完\"}");
        tap(page, R.id.save);
        assertEquals("优惠券已领完", ShadowToast.getTextOfLatestToast());
        // A refused claim toasts the server's message and keeps the page open.
        assertFalse(page.isFinishing());
    }
}
