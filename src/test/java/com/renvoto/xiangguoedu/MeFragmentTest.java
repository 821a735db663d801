/*
 * Hosts MeFragment in a bare FragmentActivity to test the 我的 page against a MockWebServer backend.
 * For a logged-in user it checks the header and that each row starts its screen with the right
 * type extra. It also checks that a guest reaches only the login screen, and it covers logout and
 * the VIP popup with its month chips and WeChat order request. Last, it covers the "reloadUser"
 * broadcast that fetches the user again. open adds the fragment and settles its startup requests,
 * and click returns what a tap started, or null.
 */
package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * The activity from the most recent open, where started activities and finishing are read.
     */
    private FragmentActivity host;

    private View open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment fragment = MeFragment.newInstance();
        // commitNow adds the fragment synchronously, so its view exists when open returns it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Net.settle();
        return fragment.getView();
    }

    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsTheUserAndEachRowOpensItsScreen() {
        Backend.on(server);
        Backend.login(1, 0);
        View root = open();
        // No user answer was given, so the header shows 测试用户 as not VIP: the icon is hidden and
        // the open-VIP button is shown.
        assertEquals("测试用户", ((TextView) root.findViewById(R.id.me_username)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.vip).getVisibility());

        int[] rows = {R.id.me_lxkf, R.id.edit_password, R.id.touxiang, R.id.me_kecheng, R.id.me_order, R.id.me_dizhi,
                R.id.me_youhuiquan, R.id.me_guanzhu, R.id.me_fapiao, R.id.me_yaoqingma};
        Class<?>[] screens = {KefuListActivity.class, WangjimimaActivity.class, MeDetailActivity.class,
                MyKechengActivity.class, MyOrderInfo.class, DizhiListActivity.class, YouhuiquanActivity.class,
                FollowActivity.class, FapiaoActivity.class, MyYQMActivity.class};
        // -1 marks rows whose intent has no type extra, because getIntExtra then returns the
        // default -1. The contact row sends 3, change-password 2, and address and invoice 0.
        int[] types = {3, 2, -1, -1, -1, 0, -1, -1, 0, -1};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = click(root, rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("type", -1));
        }
    }

    @Test
    public void aGuestIsSentToLoginFromTheAvatarAndTheOtherRowsDoNothing() {
        Backend.on(server);
        View root = open();
        // A guest's taps on the course and contact rows start nothing, while the avatar leads to
        // login.
        assertNull(click(root, R.id.me_kecheng));
        assertNull(click(root, R.id.me_lxkf));
        assertEquals(LoginActivity.class.getName(), click(root, R.id.touxiang).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheRememberedUserAndReturnsToLogin() {
        Backend.on(server);
        Backend.login(1, 0);
        View root = open();
        root.findViewById(R.id.tuichu).performClick();
        // The positive button of the logout dialog confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default 0 would come back if the key were removed, so -1 shows that logout writes -1
        // over the saved id.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(host).getLong("id", 0));
        assertNull(App.init().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPickedMonthIsMarkedAndOrderedThroughWeChat() throws Exception {
        Backend backend = Backend.on(server)
                .answer("mobile/UserApi/Vipprice", "{\"status\":200,\"list\":[{\"id\":1,\"openMonth\":1,\"price\":30.0},"
                        + "{\"id\":2,\"openMonth\":3,\"price\":80.0},{\"id\":3,\"openMonth\":12,\"price\":298.0}]}")
                .answer("mobile/wx/wxUserVipPay", "{\"status\":200,\"data\":{\"appid\":\"a\",\"partnerid\":\"p\","
                        + "\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"S\"}}");
        Backend.login(1, 0);
        View root = open();
        // The VIP prices are fetched with type=0 when the fragment opens, before the popup is
        // asked for.
        assertEquals("/mobile/UserApi/Vipprice?type=0", backend.to("mobile/UserApi/Vipprice").get(0).getPath());

        root.findViewById(R.id.vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView();
        // The popup opens showing the first price, 30.0.
        assertEquals("30.0", ((TextView) window.findViewById(R.id.pay_price)).getText().toString());
        RecyclerView chips = (RecyclerView) window.findViewById(R.id.zengzhi_payrc);
        // Tapping chip 1 selects the 3-month price. The shown price becomes 80.0, the label reads
        // 3个月 from openMonth 3, and only the selected chip's text turns white.
        chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pay_item_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80.0", ((TextView) window.findViewById(R.id.pay_price)).getText().toString());
        int white = host.getResources().getColor(R.color.white);
        TextView first = (TextView) chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pay_item_text);
        TextView second = (TextView) chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pay_item_text);
        assertEquals("3个月", second.getText().toString());
        assertEquals(white, second.getCurrentTextColor());
        assertTrue(white != first.getCurrentTextColor());

        window.findViewById(R.id.commit_pay).performClick();
        Net.settle();
        // The order names the picked price by its id 2 and the user by id 1.
        assertEquals("/mobile/wx/wxUserVipPay?vipPriceId=2&userId=1", backend.to("mobile/wx/wxUserVipPay").get(0).getPath());
        // A successful order answer closes the popup, and the VIP button stays visible afterwards.
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.vip).getVisibility());
    }

    @Test
    public void noPricesSayNotOpenAndARefusedOrderKeepsTheWindow() {
        Backend backend = Backend.on(server);
        Backend.login(1, 0);
        View root = open();
        root.findViewById(R.id.vip).performClick();
        // With no price list, the tap toasts 暂未开通 instead of opening the popup.
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());

        backend.answer("mobile/UserApi/Vipprice", "{\"status\":200,\"list\":[{\"id\":1,\"openMonth\":1,\"price\":30.0}]}")
                .answer("mobile/wx/wxUserVipPay", "{\"status\":404,\"msg\":\"会员价格不存在\"}");
        // A fresh fragment is opened so that it loads the single price now answered.
        root = open();
        root.findViewById(R.id.vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.commit_pay).performClick();
        Net.settle();
        // A 404 answer to the order leaves the popup open.
        assertTrue(popup.isShowing());
    }

    @Test
    public void reloadUserRefreshesTheUserFromTheServer() {
        Backend backend = Backend.on(server).answer("mobile/UserApi/getUserByUserId", "{\"status\":200,\"data\":{\"id\":1,"
                + "\"nickName\":\"小明妈妈\",\"isVip\":1,\"vipTime\":\"2027-01-01\",\"barCode\":\"XG0001\",\"path\":\"a.png\"}}");
        Backend.login(1, 0);
        View root = open();
        // The broadcast makes the fragment fetch user 1 again and redraw. The new nickname is
        // shown, and isVip 1 shows the VIP icon and hides the button. The barCode is stored on
        // App's current user and isvip 1 in preferences.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("reloadUser"));
        Net.settle();

        assertEquals("/mobile/UserApi/getUserByUserId?id=1", backend.to("mobile/UserApi/getUserByUserId").get(0).getPath());
        assertEquals("小明妈妈", ((TextView) root.findViewById(R.id.me_username)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.vip).getVisibility());
        assertEquals("XG0001", App.init().getCurrentUser().getBarCode());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host).getInt("isvip", 0));
    }

    @Test
    public void aRefusedReloadKeepsTheShownUser() {
        Backend.on(server).answer("mobile/UserApi/getUserByUserId", "{\"status\":404,\"msg\":\"用户不存在\"}");
        Backend.login(1, 0);
        View root = open();
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("reloadUser"));
        Net.settle();
        // A 404 on the fetch leaves the header as it was.
        assertEquals("测试用户", ((TextView) root.findViewById(R.id.me_username)).getText().toString());
    }
}
