/*
 * Checks the address edit page. A new address takes its two-level area from a picker, is saved,
 * and the page finishes with RESULT_OK. An existing address is loaded by id and saved with its
 * areas and default flag kept, and a refused save leaves the page open. The helpers open the page
 * and enter an address and save, settling the backend after each step.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DizhiDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(DizhiDetailActivity.class, intent).setup().get();
        Net.settle();
        return activity;
    }

    private static void save(Activity activity, String address) {
        ((EditText) activity.findViewById(R.id.dizhi_address)).setText(address);
        // fp_btn is the save button on this page.
        activity.findViewById(R.id.fp_btn).performClick();
        Net.settle();
    }

    @Test
    public void addsAnAddressInTheAreaPicked() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server)
                .answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"郑州市\"},{\"id\":101,\"name\":\"金水区\"}]}");
        // id 0 opens the page for a new address, and no address is requested.
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), DizhiDetailActivity.class).putExtra("id", 0));
        // Tapping the area field asks for the top-level areas and shows the picker overlay
        // zjy_sx_view.
        activity.findViewById(R.id.dizhi_shi).performClick();
        Net.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zjy_sx_view).getVisibility());
        Rows.row(activity, R.id.zjy_dizhirc_l, 0).findViewById(R.id.item_tj_btn).performClick();
        Net.settle();
        // The backend gives the same two-area list to both requests, so the second request, for
        // pId=1, is the child lookup for the first left-hand row.
        assertEquals("/mobile/jiaoyu/getAreaById?pId=1", backend.to("mobile/jiaoyu/getAreaById").get(1).getPath());
        // Row 1 on the right is id 101 in that shared list. The field then shows the parent name
        // followed by the child name, and the picker is hidden.
        Rows.row(activity, R.id.zjy_dizhirc_r, 1).findViewById(R.id.item_tj_btn).performClick();
        assertEquals("郑州市金水区", Rows.text(activity, R.id.dizhi_shi));
        assertEquals(View.GONE, activity.findViewById(R.id.zjy_sx_view).getVisibility());

        ((EditText) activity.findViewById(R.id.dizhi_lxr)).setText("张三");
        save(activity, "文化路1号");
        String body = backend.to("shop/order/saveAddress").get(0).getBody().readUtf8();
        // The body must carry the picked ids, areaId 1 and childAreaId 101, isDefault 0 for a new
        // address, and userId 1. The trailing commas make sure 1 does not match a longer number
        // such as 10.
        assertTrue(body, body.contains("\"realName\":\"张三\"") && body.contains("\"address\":\"文化路1号\"") && body.contains("\"areaId\":1,")
                && body.contains("\"childAreaId\":101,") && body.contains("\"isDefault\":0") && body.contains("\"userId\":1"));
        // The page finishes only after a successful save and returns RESULT_OK to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void editingKeepsTheAreasAndTheDefaultFlagAndShowsARefusal() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("shop/order/getAddressById", "{\"status\":200,\"data\":{\"id\":1,"
                + "\"address\":\"花园路88号\",\"areaId\":1,\"childAreaId\":101,\"isDefault\":1,\"userId\":1}}")
                .answer("shop/order/saveAddress", "{\"status\":201,\"msg\":\"请填写完整的收货信息\"}");
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), DizhiDetailActivity.class).putExtra("id", Long.valueOf("1")));
        assertEquals("/shop/order/getAddressById?id=1", backend.to("shop/order/getAddressById").get(0).getPath());
        assertEquals("花园路88号", Rows.text(activity, R.id.dizhi_address));
        save(activity, "花园路99号");
        String body = backend.to("shop/order/saveAddress").get(0).getBody().readUtf8();
        // The saved body keeps id 1, both area ids and isDefault 1 from the loaded address. Only
        // the address text changes.
        assertTrue(body, body.contains("\"id\":1,") && body.contains("\"address\":\"花园路99号\"") && body.contains("\"areaId\":1,")
                && body.contains("\"childAreaId\":101,") && body.contains("\"isDefault\":1"));
        // Status 201 counts as a refusal here: its msg is shown and the page stays open.
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingAGoneAddressShowsTheRefusal() {
        Backend.login(1, 0);
        Backend.on(server).answer("shop/order/getAddressById", "{\"status\":404,\"msg\":\"地址不存在\"}");
        open(new Intent(RuntimeEnvironment.getApplication(), DizhiDetailActivity.class).putExtra("id", Long.valueOf("9")));
        // A 404 on the load shows the server's msg.
        assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
    }
}
