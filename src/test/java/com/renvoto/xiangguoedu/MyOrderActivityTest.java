/*
 * Robolectric tests of MyOrderActivity, a WebView screen. One test checks the order page URL built
 * from the logged-in user id 3, and the JavaScript bridge named "Interface" that the page uses to
 * read the user id and open product and coupon screens. The other test checks that a link the page
 * follows is loaded in the same WebView.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renvoto.xiangguoedu.network.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void loadsTheUsersOrderPageWhoseScriptsOpenProductsAndCoupons() {
        Backend.login(3, 0);
        // No answers are set; the server is still handed to Backend, since the expected page URL
        // is built on the mock server's base.
        Backend.on(server);
        Activity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.order_web));
        assertEquals(server.url("/education/shop/order/list?userId=3").toString(), web.getLastLoadedUrl());

        // Calls the bridge methods directly, as page script would: ids come in as strings and
        // leave as long extras.
        MyOrderActivity.Interface page = (MyOrderActivity.Interface) web.getJavascriptInterface("Interface");
        assertEquals(3L, page.getUserId());
        page.toProduct("7");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName() + " 7", next.getComponent().getClassName() + " " + next.getLongExtra("id", 0));
        page.toCoupon("4");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName() + " 4", next.getComponent().getClassName() + " " + next.getLongExtra("id", 0));
    }

    @Test
    public void aLinkInThePageIsFollowed() {
        Backend.login(3, 0);
        Backend.on(server);
        WebView web = (WebView) Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.order_web);
        // Calls the client's shouldOverrideUrlLoading directly, as if a link in the page were
        // tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("/order/9").toString());
        assertEquals(server.url("/order/9").toString(), shadowOf(web).getLastLoadedUrl());
    }
}
