/*
 * Checks the coupon detail page. It asks for the coupon by the id in the intent and shows the
 * name, price and HTML rules. Its buy button opens the order page with a coupon for one unit. A
 * second test covers tapping buy before the load finishes and after the server refuses the coupon.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void showsTheCouponAndBuysOne() {
        Backend backend = Backend.on(server).answer("mobile/coupon/getCouponById", "{\"status\":200,\"data\":{\"id\":4,"
                + "\"name\":\"100元代金券\",\"couponPrice\":90,\"number\":20,\"content\":\"<p>规则</p>\"}}");
        // Long.valueOf makes Java choose the Serializable overload of putExtra. The extra is still
        // a boxed Long, which the request below turns into id=4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra("id", Long.valueOf("4"));
        Activity activity = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        Net.settle();
        assertEquals("/mobile/coupon/getCouponById?id=4", backend.to("mobile/coupon/getCouponById").get(0).getPath());
        // The integer price 90 is shown in double form, as "90.0".
        assertEquals("100元代金券 90.0", Rows.text(activity, R.id.coupon_name) + " " + Rows.text(activity, R.id.coupon_price));
        assertEquals("<p>规则</p>", shadowOf((WebView) activity.findViewById(R.id.coupon_content)).getLastLoadDataWithBaseURL().data);

        // The coupon handed to ShopOrderActivity keeps id 4 but has number 1, even though the
        // server answered number 20.
        Coupon coupon = Rows.opens(activity.findViewById(R.id.ck_ljgm), ShopOrderActivity.class).getParcelableExtra("coupon");
        assertEquals("4 1", coupon.getId() + " " + coupon.getNumber());
    }

    @Test
    public void buyingBeforeTheCouponLoadsOrWhenItIsGoneOpensNothing() {
        Backend.on(server).answer("mobile/coupon/getCouponById", "{\"status\":404,\"msg\":\"优惠券不存在\"}");
        // No intent is given, so the page starts without an id extra.
        Activity activity = Robolectric.buildActivity(CouponDetailActivity.class).setup().get();
        // The first tap comes before any answer has been handled. The second, through Rows.tap,
        // comes after the refusal. Neither one starts an activity.
        activity.findViewById(R.id.ck_ljgm).performClick();
        Rows.tap(activity, R.id.ck_ljgm);
        // The toast shows the server's msg text word for word.
        assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
