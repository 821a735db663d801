/*
 * Drives the password reset screen in its two modes against a MockWebServer stubbed through
 * Backend: type 1 titles it 忘记密码, type 2 titles it 修改密码. The helpers start the activity with a
 * type, fill the four fields (phone, code, password, confirmation) and click a view. Each click is
 * followed by Net.settle() before any assert reads the recorded requests or the latest toast. One
 * test follows the path from asking for a code to landing on login. The other walks the local
 * checks one by one and then a refusal from the server.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WangjimimaActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Built once per test instance from the rule's server; tests register replies with answer and
     * read the requests sent to a path with to.
     */
    private final Backend backend = Backend.on(server);
    private WangjimimaActivity activity;

    private void start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WangjimimaActivity.class).putExtra("type", type);
        activity = Robolectric.buildActivity(WangjimimaActivity.class, intent).setup().get();
    }

    /**
     * All four fields are set on every call, so an empty string clears whatever an earlier fill
     * left in that field.
     */
    private void fill(String phone, String code, String password, String again) {
        ((EditText) activity.findViewById(R.id.wjmm_sjh)).setText(phone);
        ((EditText) activity.findViewById(R.id.wjmm_yzm)).setText(code);
        ((EditText) activity.findViewById(R.id.wjmm_mm)).setText(password);
        ((EditText) activity.findViewById(R.id.wjmm_qrmm)).setText(again);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Net.settle();
    }

    @Test
    public void codeThenNewPasswordThenLogin() {
        backend.answer("mobile/me/sendMessage", "{\"status\":200,\"msg\":\"135790\"}")
                .answer("mobile/me/changePassWord", "{\"status\":200,\"msg\":\"重置成功\"}");
        start(1);
        assertEquals("忘记密码", ((TextView) activity.findViewById(R.id.mima_title)).getText().toString());
        fill("13800000000", "", "", "");
        click(R.id.wjmm_yzm_btn);
        // Asking for a code sends only the phone, as a query parameter.
        assertTrue(backend.to("mobile/me/sendMessage").get(0).getPath().endsWith("?phone=13800000000"));
        fill("13800000000", "135790", "new pass&1", "new pass&1");
        click(R.id.chongzhi);
        // The password is percent-encoded in the query: the space becomes %20 and the ampersand
        // %26, so "new pass&1" arrives as one value instead of splitting into a second parameter.
        assertEquals("/mobile/me/changePassWord?password=new%20pass%261&phone=13800000000&code=135790",
                backend.to("mobile/me/changePassWord").get(0).getPath());
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // After the server's success message is toasted, the screen goes on to the login activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCheckAndRefusalShowsItsMessage() {
        backend.answer("mobile/me/sendMessage", "{\"status\":200,\"msg\":\"发送成功\"}")
                .answer("mobile/me/changePassWord", "{\"status\":201,\"msg\":\"验证码错误\"}");
        start(2);
        assertEquals("修改密码", ((TextView) activity.findViewById(R.id.mima_title)).getText().toString());
        fill("1380000", "", "", "");
        click(R.id.wjmm_yzm_btn);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        fill("13800000001", "", "", "");
        click(R.id.wjmm_yzm_btn);
        // Each row holds phone, code, password, confirmation and the toast expected, in the order
        // the checks fire: all empty reports the missing password before the missing phone, and
        // the third row reports the missing confirmation even though the code is empty too.
        String[][] steps = {{"", "", "", "", "请输入密码"}, {"", "", "p", "p", "请输入手机号"},
                {"13800000001", "", "p", "", "请输入确认密码"}, {"13800000001", "135790", "p", "q", "两次密码不同"},
                {"13800000001", "", "p", "p", "请输入验证码"}};
        for (String[] step : steps) {
            fill(step[0], step[1], step[2], step[3]);
            click(R.id.chongzhi);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the locally rejected attempts reached the server.
        assertTrue(backend.to("mobile/me/changePassWord").isEmpty());
        fill("13800000001", "000000", "p", "p"); // the server, not the app, checks the code
        click(R.id.chongzhi);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused reset starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
