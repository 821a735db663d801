/*
 * Tests the splash screen. It asks the server for a banner, refreshes a user remembered in the
 * default shared preferences, and then opens the main screen: after a countdown, on a tap on the
 * skip view, or at once when there is no banner. A fixed set of permissions is granted before
 * every test. start() builds the activity and calls Net.settle() before handing it back. The first
 * test also checks that the push device id is sent for the remembered user and that the banner
 * picture is fetched from the same server.
 */
package com.renvoto.xiangguoedu;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * A banner reply with one picture; its picPath is later requested from the mock server, which
     * the first test waits for.
     */
    private static final String BANNER = "{\"status\":200,\"list\":[{\"picPath\":\"images/banner/splash.png\"}]}";

    @Before
    public void grantPermissions() {
        // Granted on the shadow application before each test, ahead of any activity being built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Net.settle();
        return activity;
    }

    /**
     * Opening main must come with the splash activity finishing.
     */
    private static void assertOpensMain(WelcomeActivity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerCountsDownToMainAndTheRememberedUserIsRefreshed() throws Exception {
        Backend backend = Backend.on(server).answer("mobile/UserApi/getBanner", BANNER)
                .answer("mobile/UserApi/getUserByUserId", "{\"status\":200,\"data\":{\"id\":1,\"nickName\":\"小明\","
                        + "\"phone\":\"13800000000\",\"isVip\":1,\"childKnowledgecategoryId\":5}}");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the remembered id and old nickname are stored before the
        // activity is built and reads them.
        pref.edit().putLong("id", 1).putString("nickname", "旧名").commit();

        WelcomeActivity activity = start();
        assertEquals("/mobile/UserApi/getUserByUserId?id=1", backend.to("mobile/UserApi/getUserByUserId").get(0).getPath());
        // The server's nickname replaces the stored one, both in App's current user and in
        // preferences, and the child category id 5 is stored alongside it.
        assertEquals("小明", App.init().getCurrentUser().getNickName());
        assertEquals("小明", pref.getString("nickname", ""));
        assertEquals(5, pref.getLong("childKnowledgecategoryId", 0));
        // the remembered user was set before push registration answered: the device id follows it
        assertEquals("/mobile/UserApi/updateDeviceNo?deviceNo=" + App.init().getPushDeviceId() + "&id=1",
                backend.to("mobile/UserApi/updateDeviceNo").get(0).getPath());

        // After sleeping 1.5 s and idling the main looper, the skip view reads a count of 4 and no
        // activity has been started yet.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳过: 4", ((TextView) activity.findViewById(R.id.welcome_tg)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the looper 5 more seconds lets the countdown run out and open main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertOpensMain(activity);
        // Polls up to 100 times with 50 ms between tries, about 5 s in all, for the picture
        // request, then asserts it arrived exactly once.
        for (int i = 0; i < 100 && backend.to("images/banner/splash.png").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, backend.to("images/banner/splash.png").size());
    }

    @Test
    public void skipOrNoBannerOpensMainAtOnce() throws Exception {
        Backend backend = Backend.on(server).answer("mobile/UserApi/getBanner", BANNER);
        WelcomeActivity skipped = start();
        skipped.findViewById(R.id.welcome_tg).performClick();
        assertOpensMain(skipped);
        // After a skip, letting the countdown time pass must not start main a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(skipped).getNextStartedActivity());

        // An empty banner list and a non-200 status both open main straight away.
        for (String answer : new String[]{"{\"status\":200,\"list\":[]}", "{\"status\":500,\"msg\":\"服务器错误\"}"}) {
            backend.answer("mobile/UserApi/getBanner", answer);
            assertOpensMain(start());
        }
        // With the server shut down the banner request fails, and main still opens.
        server.shutdown();
        assertOpensMain(start());
    }

    @Test
    public void aRememberedUserTheServerNoLongerKnowsStillOpensMain() {
        // A 404 answer for the remembered user does not hold up the splash.
        Backend.on(server).answer("mobile/UserApi/getUserByUserId", "{\"status\":404,\"msg\":\"用户不存在\"}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("id", 1).commit();
        assertOpensMain(start());
    }
}
