/*
 * Starts MainActivity against a single MockWebServer that serves plain HTTP answers and also a
 * chat WebSocket at /websocket. setUp installs a dispatcher that passes ordinary requests to the
 * Backend and upgrades the socket path. On that socket the server greets the client and records
 * each text frame the app sends. The static Config.SERVER_WEBSOCKET is pointed at this socket and
 * restored in tearDown. Frames pushed by the server reach the tests as chat broadcasts, collected
 * in sent.
 */
package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.widget.PopupWindow;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private final Backend backend = Backend.on(server);
    /**
     * Holds the frames the app sends over the socket. It is filled on the server's thread, and the
     * tests read it with a timeout.
     */
    private final BlockingQueue<String> chat = new LinkedBlockingQueue<>();
    /**
     * Saved so tearDown can restore the static field; otherwise this test's server URL would carry
     * into later tests.
     */
    private final String websocket = Config.SERVER_WEBSOCKET;
    /**
     * Set on the server's WebSocket thread when the app connects and read on the test thread,
     * hence volatile. A later connection overwrites it.
     */
    private volatile WebSocket peer;
    /**
     * The intents of the chat broadcasts heard since this test object was created, in order.
     */
    private final List<Intent> sent = Rows.heard("com.renvoto.xiangguoedu.chat");

    /** The chat socket greets each client and keeps what it is sent. */
    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /websocket is upgraded, and any other path gets the Backend's canned
                // answer.
                if (!request.getPath().equals("/websocket")) {
                    return backend.dispatch(request);
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        peer = webSocket;
                        webSocket.send("你好");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        chat.add(text);
                    }
                });
            }
        });
        // The mock server's http URL is turned into a ws URL, so the app connects to the socket
        // above.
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

    /**
     * Runs the main looper until the awaited text comes back as a chat broadcast; returns the texts
     * of all chat broadcasts so far, in order.
     */
    private List<String> chatBroadcasts(String awaited) throws InterruptedException {
        // 500 rounds of idling the main looper, each followed by a 10 ms sleep, give the socket
        // thread about five seconds to deliver the frame before the wait fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            for (Intent intent : sent) {
                texts.add(intent.getStringExtra("msg"));
            }
            if (texts.contains(awaited)) {
                return texts;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no chat broadcast " + awaited);
    }

    /**
     * Returns the popup the app showed most recently, which these tests treat as the login prompt.
     */
    private static PopupWindow prompt() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void guestIsAskedToLogInForShopAndMe() throws Exception {
        MainActivity activity = start();
        // The greeting frame is the first chat broadcast.
        assertEquals("你好", chatBroadcasts("你好").get(0));
        // No frame came from the app, so a guest sends no registration.
        assertTrue("a guest is not registered on the chat", chat.isEmpty());

        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        // For each of the two tabs, a tap shows the prompt and keeps the pager on page 0. The
        // prompt's login button then closes it and starts LoginActivity.
        for (int tab : new int[]{R.id.navigation_shop, R.id.navigation_me}) {
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prompt().isShowing());
            assertEquals(0, pager.getCurrentItem());
            prompt().getContentView().findViewById(R.id.alert_login).performClick();
            assertFalse(prompt().isShowing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Reaching the shop page another way sends the guest home, with the prompt (the shop page,
        // made and dropped at once, is given no slides).
        backend.answer("shop/getScrollImgList", "{\"status\":200}");
        // Paging straight to page 3 skips the tab taps checked above. The screen must still undo
        // the move, check the home item and show the prompt.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getMenu().getItem(0).isChecked());
        assertTrue(prompt().isShowing());
        // Cancelling closes the prompt without starting any screen.
        prompt().getContentView().findViewById(R.id.alert_cancel).performClick();
        assertFalse(prompt().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userReachesEveryTabAndIsRegisteredOnTheChat() throws Exception {
        Backend.login(1, 0);
        MainActivity activity = start();
        assertEquals("你好", chatBroadcasts("你好").get(0));
        // Once the socket opens for a logged-in user, the app sends a reg frame with userType "2"
        // and the user id 1.
        assertEquals("{\"mtype\":\"reg\",\"userType\":\"2\",\"id\":1}", chat.poll(5, TimeUnit.SECONDS));

        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        int[] tabs = {R.id.navigation_home, R.id.navigation_jiaoyu, R.id.navigation_video, R.id.navigation_shop,
                R.id.navigation_me};
        // Tabs are tapped from last to first, so each tap moves the pager. Tab i must show page i,
        // and for a user no prompt appears.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            Net.settle();
            assertEquals(i, pager.getCurrentItem());
        }
        assertNull(prompt());
    }

    @Test
    public void afterALoginFromThePromptEachFrameIsBroadcastOnce() throws Exception {
        ActivityController<MainActivity> guest = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("你好", chatBroadcasts("你好").get(0));
        guest.get().findViewById(R.id.navigation_me).performClick();
        prompt().getContentView().findViewById(R.id.alert_login).performClick();
        backend.answer("mobile/me/loginDo", "{\"status\":200,\"data\":{\"id\":1}}");
        // The login screen is built from the same intent the prompt started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(guest.get()).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_login).performClick();
        Net.settle();
        Intent main = shadowOf(login).getNextStartedActivity();
        // After the login, MainActivity is started as a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        // the cleared task's guest screen goes as the user's one comes
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The user's screen is set up before the guest screen is destroyed, so for a moment both
        // may be subscribed to chat frames.
        guest.destroy();
        // This reg frame comes from the user's screen.
        assertEquals("{\"mtype\":\"reg\",\"userType\":\"2\",\"id\":1}", chat.poll(5, TimeUnit.SECONDS));
        // peer holds the socket that opened last, and the frame is pushed from the server side
        // through it.
        peer.send("退款请联系客服");
        // both subscribers, if two, get the frame in one main-thread step
        assertEquals(1, Collections.frequency(chatBroadcasts("退款请联系客服"), "退款请联系客服"));
    }

    @Test
    public void updateIsOfferedOnlyForAnotherVersion() {
        // A latest version code of 1.0 brings no dialog tagged updateDialog, while 1.1 brings one.
        backend.answer("mobile/UserApi/getLastVersion", "{\"status\":200,\"data\":{\"code\":\"1.0\",\"path\":\"apk/xg.apk\"}}");
        assertNull(start().getFragmentManager().findFragmentByTag("updateDialog"));

        backend.answer("mobile/UserApi/getLastVersion", "{\"status\":200,\"data\":{\"code\":\"1.1\",\"path\":\"apk/xg.apk\"}}");
        MainActivity old = start();
        ConciseDialog dialog = (ConciseDialog) old.getFragmentManager().findFragmentByTag("updateDialog");
        // Tapping the update-now view starts a view of SERVER_RESOURCE plus the returned path, and
        // it dismisses the dialog.
        dialog.getDialog().findViewById(R.id.version_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.SERVER_RESOURCE + "apk/xg.apk", shadowOf(old).getNextStartedActivity().getDataString());
        assertNull(old.getFragmentManager().findFragmentByTag("updateDialog"));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = start();
        // The back key is sent as a full press, down then up, before the dialog is looked for.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exit confirmation asks 确定退出吗？. Its negative button dismisses it and leaves the
        // activity running.
        assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
    }
}
