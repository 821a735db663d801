/*
 * Runs a splash screen that shows the first server banner with a five-second skip countdown, then
 * opens MainActivity. When a positive user id is stored, it first rebuilds the user from
 * SharedPreferences and sets it on App. It also refreshes that user from the server and writes the
 * reply back to the same keys. If the banner request fails, returns a status other than 200, or
 * returns no banner, the screen goes straight to the main screen. Tapping skip opens the main
 * screen early and cancels the delayed navigation.
 */
package com.renvoto.xiangguoedu;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Banner;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drives the skip countdown through task. It is scheduled only in inittask and is cancelled
     * once timenum drops below zero.
     */
    private Timer timer = new Timer();
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private ImageView welcome_layout;
    private TextView welcome_tg;
    private List<Banner> list;
    private Handler handler;
    private Runnable runnable;
    private Organization olorganization;
    /**
     * Seconds shown on the skip label. Each timer tick decrements it before the label is redrawn.
     */
    private int timenum = 5;
    /**
     * Stored user id, -1 when no "id" key exists. Only a value above zero counts as logged in.
     */
    private long isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "WelcomeActivity";
        // The full-screen flag is set before super.onCreate and setContentView, so the first
        // layout is already drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        //判断用户是否登录
        isLogin = pref.getLong("id", -1);
        if (isLogin > 0) {
            initUser();
        }

        initView();
        initData();
        initCommon();
    }

    private void initView() {
        welcome_layout = (ImageView) findViewById(R.id.welcome_layout);
        welcome_tg = (TextView) findViewById(R.id.welcome_tg);

        // Permissions are requested at runtime only from API 23 on. The splash flow carries on
        // whatever the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = RxPermissions.getInstance(this);
            rxPermissions
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            // A refusal is only logged. The banner request and navigation do not
                            // wait for this answer.
                            if (!granted) {
                                printLogI("启动权限获取失败");
                            }
                        }
                    });
        }
    }

    /**
     * 获取Banner广告页面
     */
    public void initData() {
        new MainClient<Banner>(this).getByAsyn("mobile/UserApi/getBanner", null, new ObjectCallBack<Banner>() {


            @Override
            public void onSuccess(HttpResult<Banner> BannerHttpResult) {
                if (BannerHttpResult.getStatus() == 200) {
                    list = BannerHttpResult.getList();
                    // Only the first banner is shown, and the countdown starts only when it
                    // exists.
                    if (list != null && list.size() > 0) {
                        Banner banner = list.get(0);
                        Picasso.with(WelcomeActivity.this).load(Config.SERVER_RESOURCE + banner.getPicPath()).into(welcome_layout);
                        inittask();
                    }
                }
                // runnable is set only inside inittask. So a status other than 200, a null list or
                // an empty list calls this callback's own onError, which jumps to the main screen.
                if (runnable == null) {
                    onError(BannerHttpResult.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoading() {

            }
        });

    }


    private void initCommon() {
        welcome_tg.setOnClickListener(this);
    }

    public void inittask() {

        // The first run is after 1 s and then every 1 s, on the timer's thread. That is why task
        // moves its view updates to the UI thread.
        timer.schedule(task, 1000, 1000); // 每秒倒计时一次

        handler = new Handler();
        runnable = new Runnable() { // 倒计时结束后进入主页
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // The 5000 ms delay matches the five-second countdown, so navigation happens around the
        // tick that shows 0.
        handler.postDelayed(runnable, 5000);
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Trace: ticks at 1 to 5 s show 4, 3, 2, 1, 0. The tick at 6 s makes it -1,
                    // which cancels the timer and hides the label.
                    timenum--;
                    welcome_tg.setText("跳过: " + timenum);
                    if (timenum < 0) {
                        timer.cancel();
                        welcome_tg.setVisibility(View.GONE);
                    }
                }
            });
        }
    };


    /**
     * 初始化用户
     */
    private void initUser() {
        // Builds the user from cached preferences with defaults for missing keys, so App has a
        // user without waiting for the network.
        User user = new User();
        user.setId(pref.getLong("id", -1));
        user.setPath(pref.getString("txpath", ""));
        user.setIsVip(pref.getInt("isvip", 0));
        user.setAge(pref.getInt("age", 0));
        user.setSex(pref.getInt("sex", 0));
        user.setNickName(pref.getString("nickname", ""));
        user.setPhone(pref.getString("phone", ""));
        user.setVipTime(pref.getString("viptime", ""));
        user.setResidualintegral(pref.getInt("residualintegral", 0));
        user.setBarCode(pref.getString("barCode", "系统未提供"));
        user.setChildKnowledgecategoryId(pref.getLong("childKnowledgecategoryId", -1));
        user.setGradeId(pref.getLong("gradeId", -1));
        //获取个人详情
        String url = "/mobile/UserApi/getUserByUserId?id=" + isLogin;

        new MainClient<User>(this).getByAsyn(url, null, new ObjectCallBack<User>() {


            @Override
            public void onSuccess(HttpResult<User> UserHttpResult) {
                // On status 200, the server copy overwrites every cached key and replaces the user
                // on App. commit writes the keys synchronously.
                if (UserHttpResult.getStatus() == 200) {
                    User user = UserHttpResult.getData();
                    editor = pref.edit();
                    editor.putLong("id", user.getId());
                    editor.putString("txpath", user.getPath());
                    editor.putInt("isvip", user.getIsVip());
                    editor.putInt("age", user.getAge());
                    editor.putInt("sex", user.getSex());
                    editor.putString("nickname", user.getNickName());
                    editor.putString("phone", user.getPhone());
                    editor.putString("viptime", user.getVipTime());
                    editor.putString("barCode", user.getBarCode());
                    editor.putInt("residualintegral", user.getResidualintegral());
                    editor.putLong("gradeId", user.getGradeId());
                    editor.putLong("childKnowledgecategoryId", user.getChildKnowledgecategoryId());

                    App.init().setUser(user);
                    //将数据存放在sharedPreferences中
                    editor.commit();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onLoading() {

            }
        });
        // Sets the user built from preferences. onSuccess also sets the server copy, and App holds
        // whichever call runs last.
        App.init().setUser(user);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_tg:
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // runnable and handler stay null until a banner has loaded, so this guard covers a
                // tap before that point. Removing the callback stops the delayed runnable from
                // opening MainActivity a second time.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                break;
        }
    }
}
