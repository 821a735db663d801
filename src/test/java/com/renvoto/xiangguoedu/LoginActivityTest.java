/*
 * Exercises the login screen against a MockWebServer backend and the default SharedPreferences. A
 * phone-and-password login posts a JSON body, keeps the user in App and in preferences, reports
 * the push device id, opens MainActivity and finishes. A refused login only toasts the server's
 * message. Other tests follow the registration, password-reset, guest and WeChat links, and the
 * "wxlogin" local broadcast that brings a WeChat result to the screen.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * A login stores the user's id and nickname in these default preferences, and the tests read
     * them back to see whether a user was remembered.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps the login button. It then settles, so the login request and its
     * answer are handled before the caller asserts.
     */
    private static void logIn(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        activity.findViewById(R.id.login_login).performClick();
        Net.settle();
    }

    /**
     * Takes the next started intent and fails unless it targets the given screen, so each call
     * uses up one started activity.
     */
    private static Intent started(LoginActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void phoneAndPasswordLogIn() {
        Backend backend = Backend.on(server).answer("mobile/me/loginDo", "{\"status\":200,\"msg\":\"登录成功\","
                + "\"data\":{\"id\":1,\"nickName\":\"小明\",\"phone\":\"13800000000\"}}");
        LoginActivity activity = start();
        logIn(activity, "13800000000", "123456");

        // The request body is JSON, with the field names phone and passWord.
        JsonObject body = new JsonParser().parse(backend.to("mobile/me/loginDo").get(0).getBody().readUtf8()).getAsJsonObject();
        assertEquals("13800000000", body.get("phone").getAsString());
        assertEquals("123456", body.get("passWord").getAsString());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.init().getCurrentUser().getId());
        assertEquals(1, pref.getLong("id", -1));
        assertEquals("小明", pref.getString("nickname", ""));
        // push registered before the login: the device id is sent now that there is a user
        assertEquals("/mobile/UserApi/updateDeviceNo?deviceNo=" + App.init().getPushDeviceId() + "&id=1",
                backend.to("mobile/UserApi/updateDeviceNo").get(0).getPath());
        started(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        Backend backend = Backend.on(server);
        LoginActivity activity = start();
        // Two kinds of refusal are checked: a status other than 200, and status 200 whose data has
        // id 0. In both cases msg must appear as a toast.
        String[][] answers = {{"{\"status\":201,\"msg\":\"密码错误\"}", "密码错误"},
                {"{\"status\":200,\"msg\":\"账号已停用\",\"data\":{\"id\":0}}", "账号已停用"}};
        for (String[] answer : answers) {
            backend.answer("mobile/me/loginDo", answer[0]);
            logIn(activity, "13800000000", "654321");
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        // The -1 default comes back, so neither refusal stored a user id.
        assertEquals(-1, pref.getLong("id", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksLeadToRegistrationPasswordResetAndGuestAndWeChatIsAsked() {
        LoginActivity activity = start();
        activity.findViewById(R.id.login_zhuce).performClick();
        started(activity, ZhuceActivity.class);
        activity.findViewById(R.id.login_wangjimima).performClick();
        // This link opens the password-reset screen with type 1; the change-password row in
        // MeFragment opens the same screen with type 2.
        assertEquals(1, started(activity, WangjimimaActivity.class).getIntExtra("type", 0));
        activity.findViewById(R.id.login_youke).performClick();
        started(activity, MainActivity.class);

        // Clearing the log means only the lines written by this click are searched.
        ShadowLog.clear();
        activity.findViewById(R.id.login_wx_btn).performClick();
        boolean sent = false;
        // The WeChat SDK logs its outgoing requests under this tag. A line starting with sendReq
        // is taken as proof that the auth request was handed over, because no screen is started
        // for it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent |= item.msg.startsWith("sendReq");
        }
        assertTrue("the SendAuth request goes to the WeChat SDK", sent);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatAnswerLeadsANewUserToRegistrationAndAKnownOneToMain() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity first = login.get();
        User user = new User();
        user.setOpenId("wx_new");
        // Status 201 sends the user, who carries only an openId, on to registration as a
        // parcelable extra.
        LocalBroadcastManager.getInstance(first).sendBroadcast(new Intent("wxlogin").putExtra("status", 201).putExtra("user", user));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wx_new", ((User) started(first, ZhuceActivity.class).getParcelableExtra("user")).getOpenId());
        assertTrue(first.isFinishing());
        // Destroying the first screen lets the last check confirm that it stopped listening.
        login.destroy();

        LoginActivity again = start();
        user.setId(3);
        // A status-200 broadcast carries no user. The screen uses the one already set on App, here
        // with id 3, and saves that id.
        App.init().setUser(user);
        LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent("wxlogin").putExtra("status", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pref.getLong("id", -1));
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity()); // a destroyed screen no longer listens
    }
}
