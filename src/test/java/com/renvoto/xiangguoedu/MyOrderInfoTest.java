/*
 * Robolectric tests of MyOrderInfo, which lists the logged-in user's orders in tabs. Each tab is
 * fetched from a path made of page, tab and user id. The orders helper builds replies from
 * three-character state strings, and status reads one row after laying the list out. The first
 * test walks tabs 1, 3 and 4 and deletes through a confirm dialog: first the delete is refused,
 * then it succeeds. The second test checks that a tab with no orders does not ask for a next page.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyOrderInfoTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Builds a list reply with one order per state string. The string's three characters become
     * isPay, isSend and isSign in that order, so "是是否" is paid and sent but not signed. Order i
     * gets id i+1 and code XG(i+1), and every order has total 79.6 and one product at 39.8.
     */
    private static String orders(String... states) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < states.length; i++) {
            list.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"orderCode\":\"XG").append(i + 1)
                    .append("\",\"isPay\":\"").append(states[i].charAt(0)).append("\",\"isSend\":\"").append(states[i].charAt(1))
                    .append("\",\"isSign\":\"").append(states[i].charAt(2)).append("\",\"total\":79.6,")
                    .append("\"productlist\":[{\"productName\":\"数学训练\",\"price\":39.8}]}");
        }
        return "{\"status\":200,\"list\":[" + list + "]}";
    }

    /**
     * Lays the list out and returns a row's order number and status text, adding " 删除" only when
     * its delete button is visible.
     */
    private static String status(Activity activity, int position) {
        View row = Rows.row(activity, R.id.order_rc, position);
        Net.settle(); // the layout may ask for the next page; let it finish before the next tap
        return Rows.text(row, R.id.order_no) + " " + Rows.text(row, R.id.status)
                + (row.findViewById(R.id.del).getVisibility() == View.VISIBLE ? " 删除" : "");
    }

    @Test
    public void listsTheUsersOrdersByStateAndDeletesAFinishedOne() {
        Backend.login(6, 0);
        // Paths end in /1/<tab>/6: page 1, tab 1, 3 or 4, and user 6 from login. The delete
        // endpoint first answers 201, so the first delete is refused.
        Backend backend = Backend.on(server).answer("shop/order/getUserOrderByTypesId/1/1/6", orders("否否否"))
                .answer("shop/order/getUserOrderByTypesId/1/3/6", orders("是是否"))
                .answer("shop/order/getUserOrderByTypesId/1/4/6", orders("是是是", "是是是"))
                .answer("shop/order/updateOrderById", "{\"status\":201,\"msg\":\"不能删除\"}");
        Activity activity = Robolectric.buildActivity(MyOrderInfo.class).setup().get();
        Net.settle();
        // An unpaid order ("否否否") shows as 待付款 with its delete button.
        assertEquals("订单号：XG1 待付款 删除", status(activity, 0));
        View row = Rows.row(activity, R.id.order_rc, 0);
        assertEquals("数学训练 39.8 总价：79.6", Rows.text(row, R.id.order_productName) + " "
                + Rows.text(row, R.id.order_price) + " " + Rows.text(row, R.id.zongjia));

        activity.findViewById(R.id.btn_3).performClick();
        Net.settle();
        // Tab 3's marker v3 shows and tab 1's marker v1 hides.
        assertEquals(View.VISIBLE + " " + View.GONE, activity.findViewById(R.id.v3).getVisibility() + " " + activity.findViewById(R.id.v1).getVisibility());
        // A paid and sent but unsigned order shows 待签收 and has no delete button.
        assertEquals("订单号：XG1 待签收", status(activity, 0));
        activity.findViewById(R.id.btn_4).performClick();
        Net.settle();
        // Both signed orders show 交易成功; the one in row 1 is XG2.
        assertEquals("订单号：XG2 交易成功 删除", status(activity, 1));

        // Two confirmed deletes of row 0. The first gets the 201 refusal and leaves 2 rows. The
        // answer is then switched to 200, so the second removes XG1 and leaves 1 row.
        for (int i = 0; i < 2; i++) {
            Rows.row(activity, R.id.order_rc, 0).findViewById(R.id.del).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Net.settle();
            assertEquals(2 - i, Rows.count(activity.findViewById(R.id.order_rc)));
            backend.answer("shop/order/updateOrderById", "{\"status\":200}");
        }
        // Request index 1 is the successful delete, which sends order id 1 as a query parameter.
        assertEquals("/shop/order/updateOrderById?id=1", backend.to("shop/order/updateOrderById").get(1).getPath());
        // After the delete, XG2 has moved up to row 0.
        assertEquals("订单号：XG2 交易成功 删除", status(activity, 0));
    }

    @Test
    public void anEmptyTabAsksForNoNextPage() {
        Backend.login(6, 0);
        Backend backend = Backend.on(server).answer("shop/order/getUserOrderByTypesId/1/1/6", orders("否否否"));
        Activity activity = Robolectric.buildActivity(MyOrderInfo.class).setup().get();
        Net.settle();
        // Lays out and settles the first tab before switching to tab 3.
        status(activity, 0);
        activity.findViewById(R.id.btn_3).performClick();
        Net.settle();
        View list = activity.findViewById(R.id.order_rc);
        // Lays out the now-empty list again. If reaching the end of an empty list asked for more,
        // this would send page 2 of tab 3, and the assertion checks that no such request was made.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Net.settle();
        assertEquals(0, backend.to("shop/order/getUserOrderByTypesId/2/3/6").size());
    }
}
