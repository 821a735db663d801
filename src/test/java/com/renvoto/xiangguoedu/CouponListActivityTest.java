/*
 * Checks the shop's voucher list. It covers paging on each scroll stop, pull-to-refresh resetting
 * to page 1, opening a voucher by id, dropping page answers that a refresh overtakes, and retrying
 * a refused page. The backend gives the same answer to every page request, so the row count shows
 * how many pages were kept.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void listsTheShopsVouchersPagesRefreshesAndOpensOne() throws Exception {
        Backend backend = Backend.on(server).answer("shop/getShopCoupon", "{\"status\":200,\"list\":[{\"id\":5,\"name\":\"50元代金券\",\"couponPrice\":45}]}");
        Activity activity = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        Net.settle();
        View row = Rows.row(activity, R.id.coupon_list, 0);
        // couponPrice 45 appears in the content view as "45.0".
        assertEquals("50元代金券 45.0", Rows.text(row, R.id.name) + " " + Rows.text(row, R.id.content));

        View list = activity.findViewById(R.id.coupon_list);
        // A scroll stop asks for page 2. The same one-row answer comes back, so the list grows to
        // 2 rows.
        Rows.scrollStops(list);
        Net.settle();
        assertEquals(2, Rows.count(list));
        // A refresh reloads from page 1 and replaces the rows, bringing the count back to 1.
        Rows.refresh(activity.findViewById(R.id.couponlist_sw));
        Net.settle();
        assertEquals(1, Rows.count(list));
        // Request 0 is the first load and request 1 is the page fetched on the scroll stop. Every
        // request also carries limit=10 and type=3.
        assertEquals("/shop/getShopCoupon?page=2&limit=10&type=3", backend.to("shop/getShopCoupon").get(1).getPath());
        row = Rows.row(activity, R.id.coupon_list, 0);
        // The detail page gets the voucher id as a long extra, 5.
        assertEquals(5L, Rows.opens(row.findViewById(R.id.shop_btn), CouponDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void pagesAskedBeforeARefreshAreNotAddedToIt() throws Exception {
        Backend.on(server).answer("shop/getShopCoupon", "{\"status\":200,\"list\":[{\"id\":5}]}");
        Activity activity = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        Net.settle();
        View list = activity.findViewById(R.id.coupon_list);
        // Two page requests are sent before the refresh, and none of them is settled first.
        Rows.scrollStops(list);
        Rows.scrollStops(list);
        Rows.refresh(activity.findViewById(R.id.couponlist_sw));
        Net.settle();
        // After everything settles only the refresh's single row is left, so the answers to the
        // two earlier page requests were not added.
        assertEquals(1, Rows.count(list));
    }

    @Test
    public void aRefusedPageIsToldAndAskedAgainAtTheNextStop() {
        Backend backend = Backend.on(server).answer("shop/getShopCoupon", "{\"status\":200,\"list\":[{\"id\":5}]}");
        Activity activity = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        Net.settle();
        View list = activity.findViewById(R.id.coupon_list);
        // From here every voucher request is refused with status 500.
        backend.answer("shop/getShopCoupon", "{\"status\":500,\"msg\":\"服务器忙\"}");
        Rows.scrollStops(list);
        Net.settle();
        // The refusal's msg becomes the toast text.
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        backend.answer("shop/getShopCoupon", "{\"status\":200,\"list\":[{\"id\":6}]}");
        Rows.scrollStops(list);
        Net.settle();
        // Request 1 was the refused page 2. Request 2 asks for page 2 again instead of moving on
        // to page 3.
        assertEquals("2", backend.to("shop/getShopCoupon").get(2).getRequestUrl().queryParameter("page"));
        assertEquals(2, Rows.count(list));
    }
}
