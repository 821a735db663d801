/*
 * Tests the user's coupon list: it loads the logged-in user's coupons, renders each row by coupon
 * type, and a row's detail button opens the coupon detail screen. shown() flattens one row into a
 * single line so each assert covers a whole row.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YouhuiquanActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /** The row's visible headline: name, currency sign, amount and suffix. */
    private static String shown(Activity activity, int position) {
        // Fetches the row at the given adapter position of the coupon list.
        View row = Rows.row(activity, R.id.yhq_rc, position);
        String text = Rows.text(row, R.id.yhq_name) + " ";
        // Hidden views add nothing to the line, so only the amount views a row's type makes
        // visible appear; a discount coupon yields "8.5折" with no currency sign.
        for (int id : new int[]{R.id.yhq_yuan, R.id.yhq_zhe, R.id.yhq_z}) {
            text += row.findViewById(id).getVisibility() == View.VISIBLE ? Rows.text(row, id) : "";
        }
        return text + " " + Rows.text(row, R.id.yhq_yxq);
    }

    @Test
    public void showsEachOfTheUsersCouponsByTypeAndOpensItsDetail() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("mobile/me/getUserCouponByUserId", "{\"status\":200,\"list\":["
                + "{\"id\":1,\"type\":0,\"discount\":8.5,\"eTime\":\"2027-12-31\"},{\"id\":4,\"type\":3,\"price\":100,\"couponPrice\":90,"
                + "\"eTime\":\"2027-12-31\"},{\"id\":7,\"type\":4,\"name\":\"钢琴试听\",\"number\":3}]}");
        Activity activity = Robolectric.buildActivity(YouhuiquanActivity.class).setup().get();
        Net.settle();
        assertEquals("/mobile/me/getUserCouponByUserId?userId=1", backend.to("mobile/me/getUserCouponByUserId").get(0).getPath());
        // Type 0 shows its discount with 折, type 3 a cash amount with ￥, and type 4 its own name
        // with the count of trial tickets left.
        assertEquals("课程折扣券 8.5折 有效期至：2027-12-31", shown(activity, 0));
        assertEquals("现金抵用券 ￥100.0 有效期至：2027-12-31", shown(activity, 1));
        assertEquals("钢琴试听 试听 剩余3试听券", shown(activity, 2));

        // The second row's detail intent carries typeId 1 and the coupon parcel with id 4.
        Intent next = Rows.opens(Rows.row(activity, R.id.yhq_rc, 1).findViewById(R.id.yhq_ckxq), YhqDetailActivity.class);
        assertEquals(1, next.getIntExtra("typeId", 0));
        assertEquals(4L, next.<Coupon>getParcelableExtra("coupon").getId());
    }
}
