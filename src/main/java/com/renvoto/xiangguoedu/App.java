/*
 * Application singleton that holds the signed-in user and the push device id. onCreate stores the
 * instance for init(), registers with the WeChat SDK and starts push registration. The device id
 * is uploaded by updates() only once both it and a user with a positive id exist. Whichever
 * arrives second triggers the upload: the push success callback checks for a user, and setUser
 * checks for a device id.
 */
package com.renvoto.xiangguoedu;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class App extends Application {

    /**
     * Assigned in onCreate, so init() returns null only if called before the application is
     * created.
     */
    private static App instance;
    public User user;
    private String deviceId;
    private CloudPushService pushService;

    @Override
    public void onCreate() {
        super.onCreate();
        this.instance = this;
        // The API object is not kept; registering the app id is its only use here.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        initCloudChannel(this);
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory must be initialised before getCloudPushService and register are called on
        // it.
        PushServiceFactory.init(applicationContext);
        pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The id is read only after registration succeeds; until then deviceId stays null
                // unless setDeviceId is called.
                deviceId = pushService.getDeviceId();
                Log.d("deviceId", deviceId);

                // Without a user with a positive id there is nothing to bind the device to, so the
                // upload waits until setUser brings one.
                if (user == null || user.getId() <= 0) {

                } else {
                    updates();
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    // Not getDeviceId(): since API 34 Context declares that name with an int result.
    public String getPushDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the stored instance and creates nothing, despite its name.
     */
    public static App init() {
        return instance;
    }

    // Not getUser(): ContextWrapper declares that name with a UserHandle result.
    public User getCurrentUser() {
        return user;
    }

    /**
     * Passing null clears the user and triggers no upload.
     */
    public void setUser(User user) {
        this.user = user;
        if (deviceId != null && user != null && user.getId() > 0) {
            updates();
        }
    }

    /**
     * 更新用户deviceId
     */
    public void updates() {
        // Guards direct callers. deviceId is not checked here, and a null one is concatenated as
        // the text "null".
        if (user == null) {
            return;
        }
        String url = "mobile/UserApi/updateDeviceNo?deviceNo=" + deviceId + "&id=" + user.getId();
        MainClient getByAsyn = new MainClient<>(this);
        // The reply is ignored on success and on error, and nothing retries a failed upload.
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<String>() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<String> result) {
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

}
