/*
 * Hosts five bottom-navigation pages in a ViewPager and keeps a chat WebSocket subscription open
 * while the activity lives. onCreate reads the stored id to decide whether the user counts as
 * logged in, builds the views and fragments, and asks the server for the latest version. It then
 * subscribes to the WebSocket, which registers the user when the socket opens and relays each text
 * message as a local broadcast. The shop and me pages, positions 3 and 4, are gated on that id in
 * both the navigation listener and the page-change listener, which show a login prompt instead. A
 * version mismatch opens an update dialog whose confirm button passes the server's path to
 * UpApkUtil.downloadByWeb.
 */
package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renvoto.xiangguoedu.adapter.ViewPagerAdapter;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Versions;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.AwakeningView;
import com.renvoto.xiangguoedu.util.BottomNavigationViewHelper;
import com.renvoto.xiangguoedu.util.ConciseDialog;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.util.UpApkUtil;
import com.renvoto.xiangguoedu.view.AlertViewConfig;
import com.renvoto.xiangguoedu.view.NoScrollViewPager;
import com.renvoto.xiangguoedu.websocket.RxWebSocket;
import com.renvoto.xiangguoedu.websocket.WebSocketSubscriber;
import com.renvoto.xiangguoedu.websocket.WsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import okio.ByteString;
import rx.Subscription;

public class MainActivity extends BaseActivity {

    /**
     * Read once in onCreate from the id preference, defaulting to -1; any value above 0 means
     * logged in. It is never refreshed afterwards, so a login after this activity is created is
     * not seen by this instance.
     */
    private long isLogin;//判断用户是否登录
    private BottomNavigationView bottomNavigationView;
    private ViewPagerAdapter viewPagerAdapter;
    private NoScrollViewPager viewPager;
    private ShopFragment shopFragment;

    /**
     * Last menu item set by either listener; onPageSelected unchecks it before checking the new
     * one.
     */
    private MenuItem menuItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The key id matches the one LoginActivity writes after a successful login.
        isLogin=pref.getLong("id",-1);
        initView();
        initCommon();
        // The version request runs asynchronously, so its result may arrive after the WebSocket
        // subscription below is made.
        getLastVwesion();//获取系统版本更新提示

        // Set before RxWebSocket.get below. The second setShowLog call also supplies the log tag,
        // and dropped connections retry every 2 seconds.
        RxWebSocket.setConfig(new WsConfig.Builder()
                .setShowLog(true)
                .setShowLog(true, "your logTag")//设置显示log及其log tag
                .setReconnectInterval(2, TimeUnit.SECONDS)//设置重连间隔时间
                .build());
        // The subscription is kept so that onDestroy can unsubscribe and stop these callbacks.
        chatSubscription = RxWebSocket.get(Config.SERVER_WEBSOCKET)
                .subscribe(new WebSocketSubscriber() {

                    @Override
                    public void onOpen(@NonNull WebSocket webSocket) {
                        Log.e("MainActivity","onOpen1:");
                        // With no user in the App singleton the socket stays open, but no
                        // registration message is sent.
                        if (App.init().user == null) return;
                        long id= App.init().user.getId();
                        // Example: user id 15 is sent as {mtype: reg, userType: "2", id: 15}
                        // through Gson. HashMap gives no fixed key order, so the field order in
                        // the JSON text may vary.
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("mtype", "reg");
                        maps.put("userType", "2");
                        maps.put("id", id);
                        Gson gson = new Gson();
                        String json = gson.toJson(maps);
                        RxWebSocket.send(Config.SERVER_WEBSOCKET, json);
                    }

                    @Override
                    public void onMessage(@NonNull String text) {
                        Log.e("MainActivity","返回数据:"+text);
                        // Each text frame is rebroadcast locally with action
                        // com.renvoto.xiangguoedu.chat and the raw text in the msg extra, so any
                        // local receiver registered for that action gets it.
                        Intent intent = new Intent();
                        intent.setAction("com.renvoto.xiangguoedu.chat");
                        intent.putExtra("msg", text);
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                    }

                    @Override
                    public void onMessage(@NonNull ByteString bytes) {

                    }

                    @Override
                    protected void onReconnect() {
                        Log.e("MainActivity","重连:");

                    }

                    @Override
                    protected void onClose() {
                        Log.e("MainActivity","onClose:");

                    }
                });
    }

    private Subscription chatSubscription;

    @Override
    protected void onDestroy() {
        // chatSubscription is assigned in onCreate, so this relies on onCreate having completed.
        chatSubscription.unsubscribe();
        super.onDestroy();
    }

    private void initView() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view);
        // _this is the parent layout handed to AlertViewConfig whenever the login prompt is shown.
        _this=(RelativeLayout)findViewById(R.id._this);
    }

    private JiaoYuFragment jiaoYuFragment;
    private void initCommon() {
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        viewPager.setScrollContainer(false);
        viewPager.setScroll(false);
        //禁止viewPager左右滑动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before any item has been stored, menuItem is null, so item 0 is unchecked
                // instead.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // Pages 0 to 2 need no login. The menu item index is taken as equal to the page
                // position, so the menu order must match the fragment list order.
                if(position<3){
                    menuItem = bottomNavigationView.getMenu().getItem(position);
                    menuItem.setChecked(true);
                }else {
                    if(isLogin>0) {//判断是否登录
                        menuItem = bottomNavigationView.getMenu().getItem(position);
                        menuItem.setChecked(true);
                    }else {
                        //显示购物车、我的的登录提示框
                        AlertViewConfig.init(MainActivity.this,_this,MainActivity.this).alertWindow();
                        // Example: with isLogin at -1, reaching page 4 shows the prompt and
                        // setCurrentItem(0) returns to home, which fires onPageSelected again for
                        // position 0.
                        viewPager.setCurrentItem(0);
                    }
                }
            }

        });

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        // List order fixes the page positions: 0 home, 1 JiaoYuFragment, 2 video, 3 shop, 4 me.
        // The navigation listener, onPageSelected, LoadOrgan and searchKey all rely on these
        // indices.
        List<Fragment> list = new ArrayList<>();
//底部五个fragment
        list.add(HomeFragment.newInstance());
        // Kept in a field so that LoadOrgan and searchKey can push filters into it.
        jiaoYuFragment=JiaoYuFragment.newInstance();
        list.add(jiaoYuFragment);//教育
        list.add(VideoFragment.newInstance());//视频
        shopFragment=ShopFragment.newInstance();
        list.add(shopFragment);//购物
        list.add(MeFragment.newInstance());//我的
        viewPagerAdapter.setList(list);
    }

    /**
     * 给机构fragment加载数据，从首页招生机构按钮处获取点击的数据
     * @param organizationcategoryId
     */
    public void LoadOrgan(int organizationcategoryId){
        // Sets the category, resets paging with setPage and reloads before showing page 1.
        // jiaoYuFragment is non-null only after initCommon has run.
        jiaoYuFragment.organizationcategoryId=organizationcategoryId;
        jiaoYuFragment.setPage();
        jiaoYuFragment.initData();
        viewPager.setCurrentItem(1);
    }

    /**
     * 从首页搜索处获取关键字，跳转到机构搜索
     * @param key
     */
    public void searchKey(String key){
        // Same reload sequence as LoadOrgan, but it filters by organization name instead of by
        // category.
        jiaoYuFragment.setOrganizationName(key);
        jiaoYuFragment.setPage();
        jiaoYuFragment.initData();
        viewPager.setCurrentItem(1);
    }


    /**
     * 底部导航按钮点击事件
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Stored before the switch, so even a refused shop or me tap becomes the item that is
            // unchecked on the next page change.
            menuItem=item;
            switch (item.getItemId()) {
                case R.id.navigation_home://主页

                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_jiaoyu://教育

                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_video://视频

                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_shop://商城
                    // Returning false leaves the tapped item unselected in the bar and leaves the
                    // page unchanged.
                    if(isLogin>0){//判断用户是否登录
                        viewPager.setCurrentItem(3);
                        return true;
                    }else {
                        AlertViewConfig.init(MainActivity.this,_this,MainActivity.this).alertWindow();
                        return false;
                    }

                case R.id.navigation_me://我的
                    if(isLogin>0){//判断用户是否登录
                        viewPager.setCurrentItem(4);
                        return true;
                    }else {
                        AlertViewConfig.init(MainActivity.this,_this,MainActivity.this).alertWindow();
                        return false;
                    }
            }
            // Unknown ids are rejected without moving the page.
            return false;
        }
    };
    private RelativeLayout _this;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default finish never runs and the exit dialog
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确定退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
                // After finishing, System.exit(0) ends the whole process, not only this activity.
                System.exit(0);
            }
        });
        // Cancel has an empty handler, so the dialog simply closes.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * path holds the full download address built in checkVersion and read by the version_now
     * button.
     */
    private String apkname, path;

    private ConciseDialog uploaddialog;
    private DownloadManager dm;

    /**
     *	检查更新对话框
     */
    private void shwoUploadDialog() {
        // A new dialog is built on each call. formatterDialog runs once its layout view is ready
        // and wires the two buttons.
        uploaddialog = ConciseDialog.newInstance(R.layout.version_update, new ConciseDialog.ReadyListener() {
            @Override
            public void onComplete(View view) {
                formatterDialog(view);
            }

            @Override
            public void onError(String message) {

            }
        })
                .gravity(ConciseDialog.DialogGravity.MIDDLE)
                .height(0.3f)
                .matchWidth(true);
    }

    /**
     * 获取系统版本号及更新提示
     */
    private void getLastVwesion() {
        MainClient<Versions> getLastVwesion = new MainClient<Versions>(this);
        // Requests the latest version with type=2 and a null body; onError and onLoading take no
        // action.
        getLastVwesion.getByAsyn("mobile/UserApi/getLastVersion?type=2", null, new ObjectCallBack<Versions>() {
            @Override
            public void onSuccess(HttpResult<Versions> result) {
                // getData may be null, and checkVersion skips a null value.
                checkVersion(result.getData());
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * 检查app版本号是否与服务端最新版本一致
     *
     * @param versions 当前项目，服务端最新版本
     */
    public void checkVersion(final Versions versions) {
        if (versions!=null)
            try {
                PackageInfo packageInfo = App.init().getPackageManager().getPackageInfo(App.init().getApplicationContext().getPackageName(), 0);
                // TextUtils.equals is null-safe, and any difference triggers the update dialog,
                // not only a newer server version. Example: server code 1.2 against installed 1.3
                // still shows the dialog.
                if (TextUtils.equals(versions.getCode(), packageInfo.versionName)) {

                } else {
                    // path must be set before the dialog is shown, because the version_now click
                    // reads it.
                    path = Config.SERVER_RESOURCE + versions.getPath();
                    Log.e("path", path);
                    // The dialog is created right before show, so uploaddialog is non-null when
                    // either button calls dismiss.
                    shwoUploadDialog();
                    uploaddialog.show(getFragmentManager(), "updateDialog");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
    }

    /**
     * 设置版本更新对话框样式
     * @param view
     */
    private void formatterDialog(View view) {
        /**
         * 设置更新自定义对话框样式
         */
        AwakeningView background = AwakeningView.RectangleBuilder.create()
                .strokeSize(1)
                .fillColor(R.color.white)
                .strokeColor(R.color.white)
                .connerAll(5)
                .build();
        // Applies a white rectangle with a 1-unit white stroke and radius-5 corners to the dialog
        // view at full opacity, alpha 0xFF.
        background.target(view)
                .alpha(0xFF)
                .build();

        (view.findViewById(R.id.version_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.uploaddialog.dismiss();
            }
        });

        (view.findViewById(R.id.version_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download starts from the path stored by checkVersion, and then the dialog
                // closes.
                UpApkUtil.downloadByWeb(path, MainActivity.this);
                MainActivity.this.uploaddialog.dismiss();
            }
        });
    }

    private long enqueue;
    private BroadcastReceiver downloadReceiver;
    private String downloadUpdateApkFilePath;

}
