/*
 * Feeds WXEntryActivity and WXPayEntryActivity hand-built SDK responses and checks what the app
 * does with them. signIn delivers an auth code, lets the code lookup reach Backend, and returns
 * the next activity LoginActivity started. A lookup with status 200 logs the user in and opens the
 * main screen, while status 201 opens registration with the returned user. The pay test collects
 * the "status" extra of each "order" broadcast produced by three pay results.
 */
package com.renvoto.xiangguoedu.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renvoto.xiangguoedu.App;
import com.renvoto.xiangguoedu.LoginActivity;
import com.renvoto.xiangguoedu.MainActivity;
import com.renvoto.xiangguoedu.ZhuceActivity;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** WeChat never answers here; these tests feed the callback activities the answers themselves. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAnswersTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * LoginActivity is created first because the next start is read from its shadow; that
     * activity, not WXEntryActivity, starts the following screen after the lookup.
     */
    private Intent signIn(String answer) {
        Backend backend = Backend.on(server).answer("mobile/wx/getUserByCode", answer);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "demo";
        // onResp is called directly with a successful auth response carrying the code "demo".
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        Net.settle();
        // The auth code is sent to the lookup only in the query string.
        assertEquals("/mobile/wx/getUserByCode?code=demo", backend.to("mobile/wx/getUserByCode").get(0).getPath());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aKnownWeChatUserIsLoggedInAndGoesToTheMainScreen() {
        Intent next = signIn("{\"status\":200,\"data\":{\"id\":3,\"nickName\":\"微信家长\",\"openId\":\"wx_demo\"}}");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A known user becomes App's current user with the id from the lookup's data.
        assertEquals(3, App.init().getCurrentUser().getId());
    }

    @Test
    public void aNewWeChatUserGoesToRegistrationWithTheOpenId() {
        // Status 201 means the openId has no account yet; its data is passed on so registration
        // can keep the openId.
        Intent next = signIn("{\"status\":201,\"data\":{\"openId\":\"wx_demo\",\"nickName\":\"微信用户\"}}");
        assertEquals(ZhuceActivity.class.getName(), next.getComponent().getClassName());
        // The User travels as a Parcelable extra, so the openId survives the intent.
        assertEquals("wx_demo", next.<User>getParcelableExtra("user").getOpenId());
    }

    @Test
    public void payAnswersBecomeTheOrderStatus() {
        final List<Integer> statuses = new ArrayList<>();
        // The receiver is registered on the application context, so it hears broadcasts sent
        // through the global sendBroadcast, not LocalBroadcastManager ones.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("order"));
        // In this order the three results become statuses 0, 2 and 1: success gives 0, user cancel
        // gives 2, and a communication error gives 1.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        }
        // Broadcast delivery runs on the main looper, so it must be idled before the collected
        // statuses are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 2, 1]", statuses.toString());
    }
}
