package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvoto.xiangguoedu.adapter.ViewPagerAdapter;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.util.ConciseDialog;
import com.renvoto.xiangguoedu.view.NoScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private final BlockingQueue<String> chat = new LinkedBlockingQueue<>();
    private final String websocket = Config.SERVER_WEBSOCKET;

    @Before
    public void setUp() {
        backend = Backend.on(server);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/websocket")) {
                    return backend.dispatch(request);
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        webSocket.send("{\"mtype\":\"msg\",\"content\":\"你好\"}");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        chat.add(text);
                    }
                });
            }
        });
        Config.SERVER_WEBSOCKET = server.url("/websocket").toString().replaceFirst("^http", "ws");
    }

    @After
    public void tearDown() {
        Config.SERVER_WEBSOCKET = websocket;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Net.settle();
        return activity;
    }

    /** Runs the main looper until the server's greeting comes back as the chat broadcast. */
    private String chatBroadcast() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.renvoto.xiangguoedu.chat".equals(intent.getAction())) {
                    return intent.getStringExtra("msg");
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no chat broadcast");
    }

    @Test
    public void guestIsAskedToLogInForShopAndMe() throws Exception {
        MainActivity activity = start();
        assertEquals("{\"mtype\":\"msg\",\"content\":\"你好\"}", chatBroadcast());
        assertTrue("a guest is not registered on the chat", chat.isEmpty());

        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        for (int tab : new int[]{R.id.navigation_shop, R.id.navigation_me}) {
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(prompt.isShowing());
            assertEquals(0, pager.getCurrentItem());
            prompt.getContentView().findViewById(R.id.alert_login).performClick();
            assertFalse(prompt.isShowing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Reaching the shop page another way sends the guest back home, with the prompt (the shop
        // page, made and dropped at once, gets no slides to show).
        backend.answer("shop/getScrollImgList", "{\"status\":200}");
        PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
        assertTrue(navigation.getMenu().getItem(0).isChecked());
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(last, prompt);
        assertTrue(prompt.isShowing());
        prompt.getContentView().findViewById(R.id.alert_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userReachesEveryTabAndIsRegisteredOnTheChat() throws Exception {
        Backend.login(1, 0);
        MainActivity activity = start();
        assertEquals("{\"mtype\":\"msg\",\"content\":\"你好\"}", chatBroadcast());
        JsonObject reg = new JsonParser().parse(chat.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("reg", reg.get("mtype").getAsString());
        assertEquals("2", reg.get("userType").getAsString());
        assertEquals(1, reg.get("id").getAsLong());

        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        int[] tabs = {R.id.navigation_home, R.id.navigation_jiaoyu, R.id.navigation_video, R.id.navigation_shop,
                R.id.navigation_me};
        Class<?>[] pages = {HomeFragment.class, JiaoYuFragment.class, VideoFragment.class, ShopFragment.class,
                MeFragment.class};
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            Net.settle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = ((ViewPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(pages[i].isInstance(page) && page.getUserVisibleHint());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void updateIsOfferedOnlyForAnotherVersion() {
        backend.answer("mobile/UserApi/getLastVersion", "{\"status\":200,\"data\":{\"code\":\"1.0\",\"path\":\"apk/xg.apk\"}}");
        MainActivity current = start();
        assertTrue(backend.to("mobile/UserApi/getLastVersion").get(0).getPath().endsWith("?type=2"));
        assertNull(current.getFragmentManager().findFragmentByTag("updateDialog"));

        backend.answer("mobile/UserApi/getLastVersion", "{\"status\":200,\"data\":{\"code\":\"1.1\",\"path\":\"apk/xg.apk\"}}");
        MainActivity old = start();
        ConciseDialog dialog = (ConciseDialog) old.getFragmentManager().findFragmentByTag("updateDialog");
        dialog.getDialog().findViewById(R.id.version_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.SERVER_RESOURCE + "apk/xg.apk", shadowOf(old).getNextStartedActivity().getDataString());
        assertNull(old.getFragmentManager().findFragmentByTag("updateDialog"));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
