/*
 * Drives ShopOrderActivity, starting from either products or a coupon, through choosing an address
 * and an invoice to submitting the order. pick taps an opener, runs the picker activity the order
 * started for result, taps the chosen view in it and hands the picker's result code and intent
 * back. This lets the order screen see what a real round trip would return. The submitted
 * saveOrder body is read back from Backend to check which ids and fields were sent, and the toast
 * and finishing state tell success from refusal.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.renvoto.xiangguoedu.model.Address;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Explicit intent for ShopOrderActivity; each test adds either a product list or a coupon
     * extra.
     */
    private static Intent order() {
        return new Intent(RuntimeEnvironment.getApplication(), ShopOrderActivity.class);
    }

    /** Taps the opener, runs the picker it starts (type 1) through the action and hands its result back. */
    private static void pick(Activity order, int opener, Class<? extends Activity> picker, Function<Activity, View> action) {
        order.findViewById(opener).performClick();
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        // The picker must be started with type 1; its class and type are checked together in one
        // string.
        assertEquals(picker.getName() + " 1", started.getComponent().getClassName() + " " + started.getIntExtra("type", 0));
        Activity screen = Robolectric.buildActivity(picker, started).setup().get();
        Net.settle();
        action.apply(screen).performClick();
        Net.settle();
        // The tap must finish the picker before its result is handed back to the order.
        assertTrue(screen.isFinishing());
        shadowOf(order).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void ordersTheProductsToTheChosenAddressWithTheSavedInvoice() {
        // User 1 is logged in; the order body later carries userId 1.
        Backend.login(1, 0);
        Backend backend = Backend.on(server)
                .answer("shop/order/getAddressByUserId", "{\"status\":200,\"list\":[{\"id\":1},"
                        + "{\"id\":2,\"realName\":\"王丽\",\"phone\":\"138\",\"addressDetail\":\"郑州市大学路12号\"}]}")
                .answer("shop/order/saveVote", "{\"status\":200,\"data\":{\"companyName\":\"启航科技\"}}");
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{\"id\":7,\"name\":\"点读笔\",\"price\":299.0,\"buynum\":2}", Product.class)));
        Activity activity = Robolectric.buildActivity(ShopOrderActivity.class,
                order().putExtra("type", 1).putParcelableArrayListExtra("productlist", products)).setup().get();
        // One product at 299.0 with buynum 2: the line shows price times quantity, and the total
        // is 299.0 × 2 = 598.00, with two decimals.
        assertEquals("点读笔　￥299.0 × 2", Rows.text(activity, R.id.order_items));
        assertEquals("合计：￥598.00", Rows.text(activity, R.id.order_total));

        // Row 1 is the second address, id 2, the one with name, phone and detail; the body later
        // carries addressId 2.
        pick(activity, R.id.order_address, DizhiListActivity.class, a -> Rows.row(a, R.id.dizhi_rc, 1).findViewById(R.id.chooseAddress));
        assertEquals("王丽　138\n郑州市大学路12号", Rows.text(activity, R.id.order_address));
        // The invoice screen saves through saveVote, and the company name from that answer is
        // shown on the order and sent with it.
        pick(activity, R.id.order_vote, FapiaoActivity.class, a -> a.findViewById(R.id.fp_btn));
        assertEquals("发票：启航科技", Rows.text(activity, R.id.order_vote));

        activity.findViewById(R.id.order_submit).performClick();
        Net.settle();
        String body = backend.to("shop/order/saveOrder").get(0).getBody().readUtf8();
        // buynum is sent as number, and the product id as productId.
        assertTrue(body, body.contains("\"productId\":7") && body.contains("\"number\":2") && body.contains("\"addressId\":2")
                && body.contains("\"userId\":1") && body.contains("\"companyName\":\"启航科技\""));
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCouponOrderNeedsAnAddressAndShowsTheServersRefusal() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("shop/order/saveOrder", "{\"status\":400,\"msg\":\"订单没有商品\"}");
        Coupon coupon = new Gson().fromJson("{\"id\":4,\"couponPrice\":90,\"number\":1}", Coupon.class);
        Activity activity = Robolectric.buildActivity(ShopOrderActivity.class, order().putExtra("coupon", coupon)).setup().get();
        // The coupon's couponPrice of 90 becomes the total, shown as 90.00.
        assertEquals("合计：￥90.00", Rows.text(activity, R.id.order_total));
        activity.findViewById(R.id.order_submit).performClick();
        Net.settle();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // Without an address the order asks for one and sends nothing.
        assertEquals(0, backend.to("shop/order/saveOrder").size());

        activity.findViewById(R.id.order_address).performClick();
        // The address picker is not run here; a result with an address of id 2 is handed straight
        // back.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("address", new Gson().fromJson("{\"id\":2}", Address.class)));
        activity.findViewById(R.id.order_submit).performClick();
        Net.settle();
        assertTrue(backend.to("shop/order/saveOrder").get(0).getBody().readUtf8().contains("\"couponId\":4"));
        assertEquals("订单没有商品", ShadowToast.getTextOfLatestToast());
        // A refused order shows the server's msg and keeps the screen open.
        assertFalse(activity.isFinishing());
    }
}
