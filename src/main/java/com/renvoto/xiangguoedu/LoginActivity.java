/*
 * Drives the login screen: a phone and password form posted to the server, a WeChat authorization
 * request, and navigation to registration, password reset or guest browsing. onCreate registers
 * the app with the WeChat SDK and registers a local broadcast receiver for the wxlogin action. It
 * then looks up the views and attaches one shared click listener. A successful password login
 * writes the returned user fields to default SharedPreferences and the App singleton, then opens
 * MainActivity on a fresh task. The receiver does the same for a WeChat status of 200, or opens
 * ZhuceActivity for 101 or 201.
 */
package com.renvoto.xiangguoedu;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class LoginActivity extends BaseActivity  {
    private TextView login_login;
    private TextView login_zhuce;
    private TextView login_youke;
    private TextView login_wangjimima;
    private EditText login_name;
    private EditText login_pwd;
    private RelativeLayout login_qq_btn;
    private RelativeLayout login_wx_btn;
    private User user;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Passed both to WXAPIFactory.createWXAPI and to registerApp, so the two calls always use the
     * same identifier.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//这里是微信开放平台的APPID
    private IWXAPI api;
    /**
     * One request object is reused for every WeChat button press; only its scope is set before
     * each send.
     */
    private final SendAuth.Req req = new SendAuth.Req();//微信登录参数
    /**
     * Created in initReceiver during onCreate and unregistered in onDestroy, so its registration
     * spans the activity's lifetime.
     */
    private BroadcastReceiver receiver;//广播接收者，用于接收广播
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TAG = "LoginActivity";
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The API instance must exist before initCommon wires the WeChat button, because that
        // click handler calls api.sendReq.
        api = WXAPIFactory.createWXAPI(LoginActivity.this, APP_ID);//通过WXAPIFactory工厂，获取IWXAPI的示例
        api.registerApp(APP_ID);//将应用的appId注册到微信
        initReceiver();//初始化广播接收者
        // initView must run before initCommon, which calls setOnClickListener on the fields
        // initView fills; reversing them would throw a NullPointerException.
        initView();
        initCommon();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initReceiver; without it the local broadcast manager would
        // keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 初始化广播接收者
     */
   private void  initReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceive(Context context, Intent intent) {

                // Intents without a status extra are ignored. After the hasExtra check the -1
                // default is never used, and statuses other than 200, 101 and 201 fall through
                // with no action.
                if (intent != null && intent.hasExtra("status")) {
                    final int status = intent.getIntExtra("status", -1);
                    if (status == 200) {
                        //微信已经注册,直接跳转
                        editor = pref.edit();
                        // Only the id is saved here, and it is read from the App singleton's
                        // current user rather than from the intent, so that user must already be
                        // set when status 200 arrives.
                        editor.putLong("id", App.init().getCurrentUser().getId());
                        editor.apply();
                        Intent i1 = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back in
                        // MainActivity does not return to this screen.
                        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i1);
                        finish();
                    }else if(status==101||status==201){
                        //微信登录成功，跳转注册页面
                        final Intent i2 = new Intent(LoginActivity.this, ZhuceActivity.class);
                        // The user parcelable is forwarded unchanged; the cast selects the
                        // Parcelable overload of putExtra.
                        i2.putExtra("user", (Parcelable) intent.getParcelableExtra("user"));
                        startActivity(i2);
                        finish();
                    }
                }
            }
        };
        // Only broadcasts whose action is exactly wxlogin, sent through LocalBroadcastManager,
        // reach the receiver.
        IntentFilter filter = new IntentFilter("wxlogin");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initView() {
        login_name = (EditText) findViewById(R.id.login_name);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        login_login = (TextView) findViewById(R.id.login_login);
        login_zhuce = (TextView) findViewById(R.id.login_zhuce);
        login_wangjimima = (TextView) findViewById(R.id.login_wangjimima);
        login_youke = (TextView) findViewById(R.id.login_youke);
        login_qq_btn = (RelativeLayout) findViewById(R.id.login_qq_btn);
        login_wx_btn = (RelativeLayout) findViewById(R.id.login_wx_btn);
    }

    /**
     * One listener serves every clickable view and branches on the view id; ids without a case
     * fall through the switch with no effect.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.login_login:
                    loginDo();
                    break;
                case R.id.login_zhuce:
                    intent.setClass(LoginActivity.this, ZhuceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.login_wangjimima:
                    intent.setClass(LoginActivity.this, WangjimimaActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.login_wx_btn:
                    Log.e("wx_btn","----------------------------------------");
                    // sendReq only hands the request to WeChat; this activity acts on the outcome
                    // only through the wxlogin broadcast receiver.
                    req.scope = "snsapi_userinfo";//获取用户信息
                    api.sendReq(req);//调用api接口，发送数据到微信
                    break;
                case R.id.login_youke:
                    // Guest entry opens MainActivity without clearing the task, so back returns to
                    // this screen.
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void initCommon() {
        login_login.setOnClickListener(onClickListener);
        login_zhuce.setOnClickListener(onClickListener);
        login_wangjimima.setOnClickListener(onClickListener);
        login_wx_btn.setOnClickListener(onClickListener);
        login_qq_btn.setOnClickListener(onClickListener);
        login_youke.setOnClickListener(onClickListener);
    }

    /**
     * 用户登录
     */
    private void loginDo() {
        User loginUser = new User();
        // Appending an empty string turns the Editable into a String; an empty field yields an
        // empty string, which is still posted.
        loginUser.setPassWord(login_pwd.getText() + "");
        loginUser.setPhone(login_name.getText() + "");
        MainClient<User> loginDo = new MainClient<User>(this);
        // The callback runs when the server answers; onError and onLoading take no action.
        loginDo.postByAsyn("mobile/me/loginDo", loginUser, new ObjectCallBack<User>() {


            @Override
            public void onSuccess(HttpResult<User> result) {
                // Login counts only when the status is 200 and the user id is positive; either
                // failure shows the server's message. Example: status 200 with id 0 still shows
                // result.getMsg().
                if (result.getStatus()==200) {
                    user = result.getData();

                    if (user.getId() > 0) {
                        // All profile fields go through one editor, including the id key that
                        // MainActivity reads with getLong("id") as its logged-in check.
                        editor = pref.edit();
                        editor.putLong("id", user.getId());
                        editor.putString("txpath", user.getPath());
                        editor.putInt("isvip", user.getIsVip());
                        editor.putInt("age", user.getAge());
                        editor.putInt("sex", user.getSex());
                        editor.putString("nickname", user.getNickName());
                        editor.putString("phone", user.getPhone());
                        editor.putString("viptime",user.getVipTime());
                        editor.putString("barCode",user.getBarCode());
                        editor.putInt("residualintegral",user.getResidualintegral());
                        editor.putLong("gradeId",user.getGradeId());
                        editor.putLong("childKnowledgecategoryId",user.getChildKnowledgecategoryId());
                        App.init().setUser(user);
                        // commit writes synchronously before the next activity starts, unlike the
                        // apply used in the broadcast receiver.
                        editor.commit();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(String message) {

            }

            @Override
            public void onLoading() {

            }

        });
    }


}
