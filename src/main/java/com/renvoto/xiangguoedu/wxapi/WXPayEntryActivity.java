package com.renvoto.xiangguoedu.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's pay answer, passed on as the "order" broadcast with int "status": 0 paid, 2 cancelled,
 * 1 failed.
 */
public class WXPayEntryActivity extends WXCallbackActivity {
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than OK and user cancel becomes 1.
            int status = resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 2 : 1;
            // A global broadcast, unlike the local one in WXEntryActivity, so receivers must
            // register for "order" the same way.
            sendBroadcast(new Intent("order").putExtra("status", status));
        }
        finish();
    }
}
