/*
 * Checks the address list page. It loads the user's addresses and moves the default mark with two
 * saves. A delete reloads only when accepted. Add and edit open the detail page for a result, and
 * RESULT_OK reloads the list. The tap helper clicks a child view in a row and settles the backend.
 * A second test checks that a failed default change is reverted on screen.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
public class DizhiListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Every list click in these tests goes through this helper, so each answer has been handled
     * before the next assertion.
     */
    private static void tap(Activity activity, int position, int id) {
        Rows.row(activity, R.id.dizhi_rc, position).findViewById(id).performClick();
        Net.settle();
    }

    @Test
    public void listsAddsEditsDeletesAndMovesTheDefault() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("shop/order/getAddressByUserId", "{\"status\":200,\"list\":[{\"id\":1,"
                + "\"realName\":\"王丽\",\"phone\":\"138\",\"addressDetail\":\"花园路88号\",\"isDefault\":1},{\"id\":2,\"isDefault\":0}]}")
                .answer("shop/order/deleteAddressById", "{\"status\":404}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DizhiListActivity.class).putExtra("type", 0);
        Activity activity = Robolectric.buildActivity(DizhiListActivity.class, intent).setup().get();
        Net.settle();
        assertEquals("/shop/order/getAddressByUserId?userId=1", backend.to("shop/order/getAddressByUserId").get(0).getPath());
        View row = Rows.row(activity, R.id.dizhi_rc, 0);
        assertEquals("王丽 138 花园路88号", Rows.text(row, R.id.name) + " " + Rows.text(row, R.id.phone) + " " + Rows.text(row, R.id.addr));
        // With type 0, choosing a row does not finish the page.
        tap(activity, 0, R.id.chooseAddress);
        assertFalse(activity.isFinishing());

        tap(activity, 1, R.id.image);
        // The two save bodies are joined so one string can be searched for both updates, whatever
        // order they were sent in.
        String saves = backend.to("shop/order/saveAddress").get(0).getBody().readUtf8() + backend.to("shop/order/saveAddress").get(1).getBody().readUtf8();
        // [^}]* keeps each match inside one JSON object. So id 1 must carry isDefault 0, and id 2
        // must carry isDefault 1.
        assertTrue(saves, saves.matches(".*\"id\":1,[^}]*\"isDefault\":0.*") && saves.matches(".*\"id\":2,[^}]*\"isDefault\":1.*"));
        backend.answer("shop/order/saveAddress", "{\"status\":201,\"msg\":\"请先登录\"}");
        tap(activity, 0, R.id.image);
        // A refused default change shows the server's msg.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        tap(activity, 1, R.id.delete_btn);
        // Status 404 on delete does not reload the list, so there is still one list request.
        assertEquals(1, backend.to("shop/order/getAddressByUserId").size());
        backend.answer("shop/order/deleteAddressById", "{\"status\":200}");
        tap(activity, 1, R.id.delete_btn);
        // The address id is sent as addressId. This is the second delete request, and it is
        // accepted, so the list is reloaded.
        assertEquals("/shop/order/deleteAddressById?addressId=2", backend.to("shop/order/deleteAddressById").get(1).getPath());
        assertEquals(2, backend.to("shop/order/getAddressByUserId").size());

        activity.findViewById(R.id.add_btn).performClick();
        // The default 9 in getIntExtra would show up if the page had sent no id. Adding sends id
        // 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("id", 9));
        tap(activity, 0, R.id.edit_btn);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Editing passes the row's id as a long extra, here 1.
        assertEquals(DizhiDetailActivity.class.getName() + " 1", edit.getComponent().getClassName() + " " + edit.getLongExtra("id", 0));
        // Returning RESULT_OK from the detail page reloads the list, which makes three list
        // requests.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        Net.settle();
        assertEquals(3, backend.to("shop/order/getAddressByUserId").size());
    }

    @Test
    public void aDefaultThatIsNotSavedIsPutBack() {
        Backend.login(1, 0);
        Backend.on(server).answer("shop/order/getAddressByUserId", "{\"status\":200,\"list\":[{\"id\":1,\"isDefault\":1},{\"id\":2}]}")
                .answer("shop/order/saveAddress", "");
        Activity activity = Robolectric.buildActivity(DizhiListActivity.class).setup().get();
        Net.settle();
        tap(activity, 1, R.id.image);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        View image = Rows.row(activity, R.id.dizhi_rc, 0).findViewById(R.id.image);
        // After the failed save, row 0's image is again drawn from R.mipmap.choose02.
        assertEquals(R.mipmap.choose02, shadowOf(image.getBackground()).getCreatedFromResId());
    }
}
