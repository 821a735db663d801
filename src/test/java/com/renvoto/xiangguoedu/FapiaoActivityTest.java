/*
 * Checks the invoice details page. It loads the user's saved details into six fields, shows the
 * server's msg when a save is refused, and finishes when a save succeeds. Two more tests cover a
 * save whose answer holds no JSON and a load that fails, which leaves the save button disabled.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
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
public class FapiaoActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void loadsAndSavesTheUsersInvoiceDetails() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("shop/order/getVoteByUserId", "{\"status\":200,\"data\":{\"companyName\":\"启航科技\","
                + "\"code\":\"9141\",\"address\":\"花园路\",\"registerPhone\":\"0371\",\"bankName\":\"中国银行\",\"openPhone\":\"6217\"}}")
                .answer("shop/order/saveVote", "{\"status\":201,\"msg\":\"请填写单位名称\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FapiaoActivity.class).putExtra("type", 0);
        Activity activity = Robolectric.buildActivity(FapiaoActivity.class, intent).setup().get();
        Net.settle();
        assertEquals("/shop/order/getVoteByUserId?userId=1", backend.to("shop/order/getVoteByUserId").get(0).getPath());
        String shown = "";
        // The six fields are read in this order: company, tax code, address, phone, bank and
        // account. Each is followed by a space, which is why the expected string ends with one.
        for (int id : new int[]{R.id.fp_gs, R.id.fp_sbh, R.id.fp_dizhi, R.id.fp_dianhua, R.id.fp_kaihuhang, R.id.fp_kaihudianhua}) {
            shown += Rows.text(activity, id) + " ";
        }
        assertEquals("启航科技 9141 花园路 0371 中国银行 6217 ", shown);

        activity.findViewById(R.id.fp_btn).performClick();
        Net.settle();
        // Status 201 is treated as a refusal: its msg is shown and the page stays open.
        assertEquals("请填写单位名称", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        backend.answer("shop/order/saveVote", "{\"status\":200,\"data\":{}}");
        ((EditText) activity.findViewById(R.id.fp_gs)).setText("启航教育");
        activity.findViewById(R.id.fp_btn).performClick();
        Net.settle();
        // Request 1 is the second save. Its body mixes the edited company name with the bank name
        // that came from the load.
        String body = backend.to("shop/order/saveVote").get(1).getBody().readUtf8();
        assertTrue(body, body.contains("\"userId\":1") && body.contains("\"companyName\":\"启航教育\"") && body.contains("\"bankName\":\"中国银行\""));
        assertTrue(activity.isFinishing());
        // The page finishes without setting a result, so the caller sees RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSaveThatFailsIsTold() {
        Backend.login(1, 0);
        Backend.on(server).answer("shop/order/saveVote", "");
        // No intent is given, so there is no type extra, and the load answer is left to the
        // backend's default.
        Activity activity = Robolectric.buildActivity(FapiaoActivity.class).setup().get();
        Net.settle();
        activity.findViewById(R.id.fp_btn).performClick();
        Net.settle();
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedLoadLeavesNoSaveThatWouldAddASecondRecord() {
        Backend.login(1, 0);
        Backend.on(server).answer("shop/order/getVoteByUserId", "");
        Activity activity = Robolectric.buildActivity(FapiaoActivity.class).setup().get();
        Net.settle();
        // A load answer that holds no JSON gives the fixed toast "网络错误", not a server msg.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // The save button is disabled after a failed load.
        assertFalse(activity.findViewById(R.id.fp_btn).isEnabled());
    }
}
