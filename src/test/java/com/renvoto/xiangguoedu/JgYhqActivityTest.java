/*
 * Opens JgYhqActivity for one organisation against canned coupon replies. It checks how each
 * coupon type is labelled and valued, that the detail tap passes the coupon on, and that a rebound
 * card keeps its unit visible.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JgYhqActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void listsTheOrganisationsCouponsByKindAndOpensTheirDetail() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("mobile/coupon/getOrganCoupon", "{\"status\":200,\"list\":[{\"type\":0,\"discount\":8.5},"
                + "{\"type\":1,\"allowPrice\":500.0,\"deratePrice\":50.0},{\"id\":3,\"type\":2,\"couponPrice\":9.9},{\"type\":3,\"price\":100.0},"
                + "{\"type\":4,\"name\":\"编程体验课券\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JgYhqActivity.class).putExtra("id", 1L);
        JgYhqActivity page = Robolectric.buildActivity(JgYhqActivity.class, intent).setup().get();
        Net.settle();
        // The organisation id from the intent extra becomes the organId query.
        assertEquals("organId=1", last(backend, "mobile/coupon/getOrganCoupon"));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.yhq_rc);
        // Types 0, 2, 3 and 4 each get a type label, with type 4 using its own name; type 1 shows
        // its allowPrice threshold, 500.0, instead.
        assertEquals("课程折扣券|满500.0可用|课程抢购券|现金抵用券|编程体验课券", texts(list, R.id.yhq_name));
        // The value column takes discount, deratePrice, couponPrice and price for types 0 to 3 in
        // turn, and a fixed text for type 4, which has no amount.
        assertEquals("8.5|50.0|9.9|100.0|试听", texts(list, R.id.yhq_zhe));
        // Row 2 is the type 2 coupon with id 3, and the detail intent carries that coupon as a
        // parcel.
        row(list, 2).findViewById(R.id.yhq_ckxq).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(".YhqDetailActivity 3", detail.getComponent().getShortClassName() + " "
                + ((Coupon) detail.getParcelableExtra("coupon")).getId());
    }

    @Test
    public void aRecycledCardShowsItsCurrencyAgain() {
        Backend.login(1, 0);
        Backend.on(server).answer("mobile/coupon/getOrganCoupon", "{\"status\":200,\"list\":[{\"type\":0},{\"type\":1}]}");
        // No id extra is given here; only the rendering of the second card, type 1, is checked.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(JgYhqActivity.class).setup().get().findViewById(R.id.yhq_rc);
        Net.settle();
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.yhq_yuan).getVisibility());
    }
}
