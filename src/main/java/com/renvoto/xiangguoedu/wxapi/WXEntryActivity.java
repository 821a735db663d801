/*
 * Completes WeChat sign-in. The code from a successful authorization is sent to the server through
 * MainClient, and the parsed result is broadcast locally before the activity finishes.
 */
package com.renvoto.xiangguoedu.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvoto.xiangguoedu.App;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat's sign-in answer: the server trades the code for the user, and the "wxlogin" broadcast
 * tells LoginActivity its status (200 known user, now App's user; 201 new user, to register) and
 * the user.
 */
public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onResp(BaseResp resp) {
        // Any other kind of response, or an authorization that was denied or cancelled, closes the
        // activity with no broadcast.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String url = "mobile/wx/getUserByCode?code=" + ((SendAuth.Resp) resp).code;
        new MainClient<User>(this).getByAsyn(url, null, new ObjectCallBack<User>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<User> result) {
                // Only status 200 stores the user in App. Every parsed status, 201 included, is
                // still broadcast along with whatever data came back.
                if (result.getStatus() == 200) {
                    App.init().setUser(result.getData());
                }
                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(new Intent("wxlogin").putExtra("status", result.getStatus()).putExtra("user", result.getData()));
                finish();
            }

            @Override
            public void onError(String msg) {
                // A network or parse failure closes the activity without a broadcast, so the login
                // screen receives no answer.
                finish();
            }
        });
    }
}
