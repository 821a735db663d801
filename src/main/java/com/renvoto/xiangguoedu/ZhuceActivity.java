/*
 * Runs a two-step sign-up form and posts it to the server. The first panel (line1) takes the
 * phone, password, its confirmation and an SMS code; the second (line2) takes nickname, avatar,
 * sex, age, school, email, invite code, area, stage and grade. Three popup lists fill the picker
 * fields: a stage list and a grade list loaded by initLbs, and a two-column area picker loaded by
 * initarea. A picked image path arrives by a local "refresh" broadcast and is uploaded at once,
 * and the returned server path replaces it. Data sends everything to "mobile/me/saveUser", then
 * opens MainActivity or LoginActivity depending on the user passed in.
 */
package com.renvoto.xiangguoedu;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Area;
import com.renvoto.xiangguoedu.model.Lable;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.model.UserModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ZhuceActivity extends BaseActivity{
    private LinearLayout zuce;
    private TextView zhuce,xiayiye,zc_jiaoyujieduan;
    private EditText zc_yzm,zc_sjh,zc_mm,zc_qrmm,zc_yqm;
    private ImageView back,zc_touxiang;
    private EditText zc_nc,zc_nl;
    private RelativeLayout zc_jyjd,zc_nj;
    private TextView zc_jy,zc_nianji,zc_yzm_btn;
    /**
     * window shows the grade list, windowJyjd the stage list and windowPopup the two-column area
     * picker; each dims the activity while open, and its dismiss listener removes the dim.
     */
    private CommonPopupWindow window,windowPopup,windowJyjd;
    /**
     * adapter feeds windowJyjd, slimAdapter feeds window, and dizhileftAdapter and
     * dizhiRightAdapter feed the two columns of windowPopup; all four are assigned inside the
     * windows' initView overrides, not here.
     */
    private SlimAdapter adapter,dizhileftAdapter,slimAdapter,dizhiRightAdapter;
    /**
     * dizhileft holds the top-level areas from initarea(0); dizhiRight holds the children of the
     * last tapped left-column area.
     */
    private List<Area>dizhileft,dizhiRight;
    private List<Lable> gradeList;
    /**
     * sex is 0 or 1 from the radio group; type is 1 on the first panel and 2 on the second; jyjd
     * is the chosen stage id, sent as gradeId; nj is the chosen grade id and stays 0 until a grade
     * is tapped.
     */
    private int sex=0,lab=0,choose=0,type=1,jyjd=0,nj;
    private LinearLayout line1,line2;
    private ArrayList<Lable> lables;
    private RadioGroup mSexRg;
    private BroadcastReceiver receiver;
    /**
     * path is the avatar path sent on save; araeName is the area label built from the left-column
     * name followed by the right-column name.
     */
    private String path,araeName;
    /**
     * areaId is the tapped left-column area id and child the tapped right-column id; both are sent
     * as-is, 0 if never tapped.
     */
    private int areaId,child;
    private EditText zc_xx,zc_yx;
    /**
     * Set only when the activity is started with a "user" extra; its openId later decides which
     * screen follows a successful save.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce);
        initView();
        initCommon();
        // The area and stage requests start with parent id 0 for the top level; their callbacks
        // write into adapters created inside the popup windows built on the following lines.
        initarea(0);
        initStageWindow();
        initGradeWindow();
        initAddressWindow();
        initLbs(0,0);
        // A passed-in user pre-fills the avatar and nickname, and its path is sent on save unless
        // a newly uploaded picture replaces it.
        if (getIntent().hasExtra("user")){
            user=getIntent().getParcelableExtra("user");
            Picasso.with(ZhuceActivity.this)
                    .load(Config.SERVER_RESOURCE + user.getPath())
                    .into(zc_touxiang);
            zc_nc.setText(user.getNickName());
            path=user.getPath();
        }
    }
    private void initView() {
        back= (ImageView) findViewById(R.id.back);
        zc_nianji= (TextView) findViewById(R.id.zc_nianji);
        zc_jy= (TextView) findViewById(R.id.zc_jy);
        zc_nl= (EditText) findViewById(R.id.zc_nl);
        zc_jyjd= (RelativeLayout) findViewById(R.id.zc_jyjd);
        zc_nj= (RelativeLayout) findViewById(R.id.zc_nj);

        zc_sjh= (EditText) findViewById(R.id.zc_sjh);
        zc_mm= (EditText) findViewById(R.id.zc_mm);
        zc_qrmm= (EditText) findViewById(R.id.zc_qrmm);
        zc_yzm= (EditText) findViewById(R.id.zc_yzm);
        zc_yqm= (EditText) findViewById(R.id.zc_yqm);
        zc_nc= (EditText) findViewById(R.id.zc_nc);
        zuce= (LinearLayout) findViewById(R.id.zuce);

        zc_xx= (EditText) findViewById(R.id.zc_xx);
        zc_yx= (EditText) findViewById(R.id.zc_yx);

        line1= (LinearLayout) findViewById(R.id.line1);
        line2= (LinearLayout) findViewById(R.id.line2);

        zc_yzm_btn= (TextView) findViewById(R.id.zc_yzm_btn);
        zc_touxiang= (ImageView) findViewById(R.id.zc_touxiang);
        zhuce= (TextView) findViewById(R.id.zhuce);
        xiayiye= (TextView) findViewById(R.id.xiayiye);
        zc_jiaoyujieduan= (TextView) findViewById(R.id.zc_jiaoyujieduan);

        mSexRg = (RadioGroup) findViewById(R.id.sex_rg);
        // Listens for the local "refresh" action; when the intent carries "path", that path is
        // stored and uploaded right away. It is registered here and unregistered in onDestroy, so
        // the two calls must stay paired.
        receiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.hasExtra("path")){
                    path=intent.getStringExtra("path");
                    uploadData();
                }
            }
        };
        IntentFilter filter = new IntentFilter("refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
    private void initCommon() {
        zc_jy.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        zc_nl.setOnClickListener(onClickListener);
        zc_nj.setOnClickListener(onClickListener);
        zc_touxiang.setOnClickListener(onClickListener);
        zc_yzm_btn.setOnClickListener(onClickListener);
        zhuce.setOnClickListener(onClickListener);

        xiayiye.setOnClickListener(onClickListener);
        zc_jyjd.setOnClickListener(onClickListener);
        // The group's click goes to the default branch and does nothing; sex is set by the
        // checked-change listener below, male_rb giving 0 and famale_rb giving 1, and any other id
        // leaves sex unchanged.
        mSexRg.setOnClickListener(onClickListener);
        // Starts empty so lables is never null before initLbs replaces it with the server list.
        lables=new ArrayList<Lable>();
        mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male_rb:
                        sex=0;
                        break;
                    case R.id.famale_rb:
                        sex=1;
                        break;
                }
            }
        });
    }
    /**
     * One listener serves every clickable view, choosing the action by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back:
                    // On the second panel back returns to the first panel without closing; on the
                    // first panel it finishes the activity.
                    if (type==2){
                        type=1;
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.GONE);
                    }else {
                        finish();
                    }
                    break;
                case R.id.xiayiye:
                    // Moves to the second panel only when checkInput passes; the second panel's
                    // fields are checked later by checkInput1 inside Data.
                    if (checkInput()){
                        type=2;
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.zc_nj:
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screenHeight = dm.heightPixels;
                    int screenWidth = dm.widthPixels;
                    // Shows the grade list centred on the root layout and dims the activity window
                    // to alpha 0.3; the dismiss listener in initGradeWindow restores alpha 1 and
                    // clears the dim flag.
                    window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    window.showAtLocation(zuce, Gravity.CENTER, 0, 0);
                    WindowManager.LayoutParams params = getWindow()
                            .getAttributes();
                    params.alpha = 0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                    break;
                case R.id.zc_yzm_btn:
                    DataYzm();
                    break;
                case R.id.zc_jyjd:
                    windowJyjd.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    windowJyjd.showAtLocation(zuce, Gravity.CENTER, 0, 0);
                    WindowManager.LayoutParams params1 = getWindow()
                            .getAttributes();
                    params1.alpha = 0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params1);
                    break;
                case R.id.zc_jy:
                    // Refreshes the left column with the top-level list loaded so far before the
                    // picker slides in from the bottom.
                    dizhileftAdapter.updateData(dizhileft);
                    windowPopup.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    windowPopup.showAtLocation(zuce, Gravity.BOTTOM, 0, 0);
                    WindowManager.LayoutParams params2 = getWindow()
                            .getAttributes();
                    params2.alpha = 0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params2);
                    break;
                case R.id.zc_touxiang:
                    TakePhotoDialog dialog=new TakePhotoDialog();
                    dialog.show(getFragmentManager(), "zhuce");
                    break;
                case R.id.zhuce:
                    Data();
                    break;
                default:
                    break;
            }
        }
    };
    private void uploadData() {
        // Sends the single path as a one-item list to "mobile/UserApi/uploadFile"; the progress
        // dialog shows on loading and is dismissed on error, success and failure status alike.
        progressDialog.setMessage("正在上传图片！");
        ArrayList<String> paths=new ArrayList<>();
        paths.add(path);
        MainClient<String> mainClient=new MainClient<String>(this);
        mainClient.postByAsynImgs("mobile/UserApi/uploadFile", paths, new ObjectCallBack<String>() {
            @Override
            public void onLoading() {
                progressDialog.show();
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(HttpResult<String> result) {
                if (result.getStatus()==200){
                    // On status 200 the first returned entry replaces path, so Data sends the
                    // server path, and the avatar reloads from Config.SERVER_RESOURCE plus that
                    // path; on error or any other status path keeps the value taken from the
                    // broadcast.
                    path=result.getList().get(0);
                    progressDialog.dismiss();
                    Picasso.with(ZhuceActivity.this)
                            .load(Config.SERVER_RESOURCE + path)
                            .into(zc_touxiang);
                }else {
                    progressDialog.dismiss();
                    showToast(result.getMsg());
                }
            }
        });
    }
    private void Data() {
        // The first-panel fields were checked by checkInput before the second panel opened; only
        // nickname and grade are checked here.
        if (checkInput1()){
            // This local UserModel named user shadows the field user, so the callbacks below use
            // ZhuceActivity.this.user to reach the field.
            UserModel user=new UserModel();
            // Concatenating with "" turns each Editable into a String; a null getText would become
            // the text "null".
            user.setPassWord(""+zc_mm.getText());
            user.setPhone(""+zc_sjh.getText());
            user.setCode(""+zc_yzm.getText());
            user.setNickName(""+zc_nc.getText());
            user.setPath(path);

            user.setSchool(""+zc_xx.getText());
            user.setEmail(""+zc_yx.getText());
            user.setSex(sex);
            user.setGradeId(jyjd);
            // An empty age field sends 0; otherwise the text is parsed, so "12" sends 12.
            user.setAge(zc_nl.getText()!=null&&!((""+zc_nl.getText()).equals(""))?Integer.parseInt(""+zc_nl.getText()):0);
            // Latitude and longitude are always sent as 0.0.
            user.setLat(0.0);
            user.setLng(0.0);
            user.setBarCode(""+zc_yqm.getText());
            user.setAreaId(areaId);
            user.setChildAreaId(child);
            user.setChildKnowledgecategoryId(nj);
            // With no passed-in user the openId is sent as an empty string.
            user.setOpenId(this.user!=null?this.user.getOpenId():"");
            MainClient<User>mainClient=new MainClient<>(this);
            mainClient.postByAsyn("mobile/me/saveUser", user, new ObjectCallBack<User>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onError(String msg) {
                    // Any network error only shows a generic toast; the form keeps its contents.
                    showToast("网络错误");
                }

                @Override
                public void onSuccess(HttpResult<User> result) {
                    if (result.getStatus()==200){
                        // A passed-in user with a non-empty openId takes the first branch: the
                        // returned user replaces the field, is written to preferences and App, and
                        // MainActivity starts with NEW_TASK and CLEAR_TASK so the back stack is
                        // emptied. Otherwise a toast shows and LoginActivity opens while this
                        // activity stays in the stack.
                        if (ZhuceActivity.this.user!=null&&ZhuceActivity.this.user.getOpenId().length()>0){
                            ZhuceActivity.this.user=result.getData();
                            editor = pref.edit();
                            editor.putLong("id", ZhuceActivity.this.user.getId());
                            editor.putString("txpath", ZhuceActivity.this.user.getPath());
                            editor.putInt("isvip", ZhuceActivity.this.user.getIsVip());
                            editor.putInt("age", ZhuceActivity.this.user.getAge());
                            editor.putInt("sex", ZhuceActivity.this.user.getSex());
                            editor.putString("nickname", ZhuceActivity.this.user.getNickName());
                            editor.putString("phone", ZhuceActivity.this.user.getPhone());
                            editor.putString("viptime", ZhuceActivity.this.user.getVipTime());
                            editor.putString("barCode", ZhuceActivity.this.user.getBarCode());
                            editor.putInt("residualintegral", ZhuceActivity.this.user.getResidualintegral());
                            editor.putLong("gradeId", ZhuceActivity.this.user.getGradeId());
                            editor.putLong("childKnowledgecategoryId", ZhuceActivity.this.user.getChildKnowledgecategoryId());
                            App.init().setUser(ZhuceActivity.this.user);
                            // commit writes the preferences synchronously, so they are stored
                            // before MainActivity starts.
                            editor.commit();
                            Intent intent1 = new Intent(ZhuceActivity.this, MainActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                        }else {
                            Toast.makeText(ZhuceActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ZhuceActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        // Any status other than 200 shows the server's message and leaves the form
                        // as it is.
                        Toast.makeText(ZhuceActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Checks run in order (password, confirmation, equality, phone, code) and stop at the first
     * failure with one toast; for example, two filled but different passwords give "两次密码不同" before
     * the phone is looked at.
     */
    public boolean checkInput() {

        // 验证密码
        if (zc_mm.getText() == null
                || ("" + zc_mm.getText()).equals("")) {
            showToast( "请输入密码");
            return false;
        }
        // 验证确认密码
        if (zc_qrmm.getText() == null
                || ("" + zc_qrmm.getText()).equals("")) {
            showToast("请输入确认密码");
            return false;
        }
        // 验证两次密码
        if (!("" + zc_mm.getText()).equals(
                "" + zc_qrmm.getText())) {
            showToast( "两次密码不同");
            return false;
        }
        // 验证手机号
        if (zc_sjh.getText() == null
                || ("" + zc_sjh.getText()).equals("")) {
            showToast("请输入手机号");
            return false;
        }
        // 验证验证码
        if (zc_yzm.getText() == null
                || ("" + zc_yzm.getText()).equals("")) {
            showToast( "请输入验证码");
            return false;
        }
        return true;
    }

    public boolean checkInput1() {

        // 验证昵称
        if (zc_nc.getText() == null
                || ("" + zc_nc.getText()).equals("")) {
            showToast("请输入昵称");
            return false;
        }
        // nj starts at 0, so this blocks saving until an item in the grade list has been tapped.
        if (nj<=0){
            showToast("请选择年级");
            return false;
        }

        return true;
    }
    /**
     * pId is the parent id; categoryType 0 loads the stage list into adapter, and 1 loads the
     * grades for stage pId into slimAdapter. Errors are ignored, so the lists keep their previous
     * contents.
     */
    private void initLbs(final int pId, final int categoryType) {
        String s="mobile/organization/getOrganizationCategoryfl?pId="+pId+"&type="+categoryType;
        MainClient<Lable>mainClient=new MainClient<Lable>(this);
        mainClient.getByAsyn(s, null, new ObjectCallBack<Lable>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(HttpResult<Lable> result) {
                if (categoryType==0){
                    // The cast succeeds only when the returned list object is an ArrayList.
                    lables=(ArrayList<Lable>) result.getList();
                    adapter.updateData(lables);
                }else {
                    gradeList=result.getList();
                    slimAdapter.updateData(gradeList);
                }
            }
        });
    }
    private void DataYzm() {
        String phone=""+zc_sjh.getText();
        // Only the length is checked: exactly 11 characters pass, so a 10-character entry is
        // rejected while any 11 characters go through.
        if (phone.length()!=11){
            showToast("请填写正确手机号");
            return;
        }
        // The phone text is appended to the query string as typed.
        String url = "mobile/me/sendMessage?phone="+phone;
        MainClient<User> mainClient = new MainClient<User>(this);
        mainClient.postByAsyn(url, null, new ObjectCallBack<User>() {
            @Override
            public void onLoading() {
            }

            // On a network error nothing happens: the button stays clickable and no countdown
            // starts.
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(HttpResult<User> result) {
                if (result.getStatus()==200){
                    // On success the code field is cleared and a 60-second countdown starts,
                    // ticking once per second.
                    zc_yzm.setText("");
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long l) {
                            zc_yzm_btn.setClickable(false);
                            // The button is disabled on each tick and shows whole seconds left by
                            // integer division; for example, 42999 ms remaining shows "已发送(42)".
                            zc_yzm_btn.setText("已发送(" + l / 1000 + ")");
                        }
                        @Override
                        public void onFinish() {
                            // When the 60 seconds end, the button is enabled again so a new code
                            // can be requested.
                            zc_yzm_btn.setClickable(true);
                            zc_yzm_btn.setText("重新获取验证码");
                        }
                    }.start();
                }else {
                    Toast.makeText(ZhuceActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    private void initStageWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is 70% of the screen width; on a 1080-pixel-wide screen (int) 756.0 gives 756
        // pixels, and the height wraps the list.
        double width = dm.widthPixels*0.7;
        windowJyjd = new CommonPopupWindow(this, R.layout.zc_xlxb, (int)width,
                ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View view = contentView;
                RecyclerView viewLb = (RecyclerView) view.findViewById(R.id.zc_lb);

                final LinearLayoutManager manager = new LinearLayoutManager(ZhuceActivity.this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                viewLb.setLayoutManager(manager);
                // Tapping a stage stores its id in jyjd, shows its name, clears the grade label,
                // requests that stage's grades with initLbs(jyjd, 1) and closes the window.
                adapter= SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Lable>() {
                    @Override
                    public void onInject(Lable data, IViewInjector injector) {
                        injector.text(R.id.item_tuijian, data.getName())
                                .tag(R.id.item_tuijian, data)
                                .clicked(R.id.item_tuijian, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Lable db= (Lable) v.getTag();
                                        // The id is parsed from its string form, so an id of 3
                                        // becomes "3" and then 3; a value outside int range would
                                        // fail to parse.
                                        jyjd=Integer.parseInt(""+db.getId());
                                        zc_jiaoyujieduan.setText(db.getName());
                                        zc_nianji.setText("");
                                        initLbs(jyjd,1);
                                        windowJyjd.getPopupWindow().dismiss();
                                    }
                                });
                    }
                }).attachTo(viewLb);
            }

            @Override
            protected void initEvent() {

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                PopupWindow popupWindow=getPopupWindow();
                // Undoes the dimming applied when the window was shown, whichever way the window
                // is closed.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params1 = getWindow().getAttributes();
                        params1.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params1);
                    }
                });
            }
        };
    }
    private void initGradeWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double width = dm.widthPixels*0.7;
        // Built the same way as the stage window, at the same 70% width, but feeding slimAdapter
        // and setting nj.
        window = new CommonPopupWindow(this, R.layout.zc_xlxb, (int)width,
                ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View view = contentView;
                RecyclerView viewLb = (RecyclerView) view.findViewById(R.id.zc_lb);

                final LinearLayoutManager manager = new LinearLayoutManager(ZhuceActivity.this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                viewLb.setLayoutManager(manager);
                slimAdapter= SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Lable>() {
                    @Override
                    public void onInject(Lable data, IViewInjector injector) {
                        injector.text(R.id.item_tuijian, data.getName())
                                .tag(R.id.item_tuijian, data)
                                .clicked(R.id.item_tuijian, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Lable db= (Lable) v.getTag();
                                        // Stores the tapped grade id in nj, which checkInput1
                                        // needs to be above 0, and shows the grade name.
                                        nj=Integer.parseInt(""+db.getId());
                                        zc_nianji.setText(db.getName());
                                        window.getPopupWindow().dismiss();
                                    }
                                });
                    }
                }).attachTo(viewLb);
                // Pushes whatever gradeList holds at build time; later grade loads update
                // slimAdapter directly from initLbs.
                slimAdapter.updateData(gradeList);
            }

            @Override
            protected void initEvent() {

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                PopupWindow popupWindow=getPopupWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params1 = getWindow().getAttributes();
                        params1.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params1);
                    }
                });
            }
        };
    }
    /**
     * id 0 loads the top-level areas into the left column; any id above 0 loads that area's
     * children into the right column. Errors are ignored.
     */
    private void initarea(final int id){
        String s="mobile/jiaoyu/getAreaById?pId="+id;
        MainClient<Area> mainClient=new MainClient<Area>(this);
        mainClient.getByAsyn(s, null, new ObjectCallBack<Area>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(HttpResult<Area> result) {
                if (id>0){
                    dizhiRight=result.getList();
                    dizhiRightAdapter.updateData(dizhiRight);
                }else {
                    dizhileft=result.getList();
                    dizhileftAdapter.updateData(dizhileft);
                }

            }
        });
    }
    private void initAddressWindow(){

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // The picker spans the full width and half the height; on a 1920-pixel-tall screen the
        // height is (int) 960.0, that is 960.
        int width = dm.widthPixels * 1;
        int heigh = (int) (screenHeight * 0.5);
        windowPopup=new CommonPopupWindow(this,R.layout.window_address,width,heigh) {

            @Override
            protected void initView() {

                View view=contentView;

                RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.zjy_dizhirc_l);
                final LinearLayoutManager manager=new LinearLayoutManager(ZhuceActivity.this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                dizhileftAdapter=SlimAdapter.create()
                        .register(R.layout.drow_item_tj, new SlimInjector<Area>() { //准备一个SlimInjector，职责注入数据到IViewInjector
                            @Override
                            public void onInject(Area data, IViewInjector injector) {
                                // The name is set on item_tuijian, but the tag and the click
                                // handler are on item_tj_btn, so the handler reads the Area from
                                // the view it is attached to.
                                injector.text(R.id.item_tuijian, data.getName())
                                        .tag(R.id.item_tj_btn, data)
                                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               Area da= (Area) v.getTag();
                                                // A left tap requests the children, which refill the
                                                // right column when the response arrives; it stores
                                                // areaId and restarts araeName with this name, and
                                                // the window stays open.
                                                initarea(da.getId());
                                                areaId=da.getId();
                                                araeName=da.getName();
                                            }
                                        });
                            }

                        })
                        .attachTo(recyclerView);
                dizhileftAdapter.updateData(dizhileft);


                RecyclerView recyclerView1= (RecyclerView) view.findViewById(R.id.zjy_dizhirc_r);
                final LinearLayoutManager manager1=new LinearLayoutManager(ZhuceActivity.this);
                manager1.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView1.setLayoutManager(manager1);
                dizhiRightAdapter=SlimAdapter.create()
                        .register(R.layout.drow_item_tj, new SlimInjector<Area>() { //准备一个SlimInjector，职责注入数据到IViewInjector
                            @Override
                            public void onInject(Area data, IViewInjector injector) {
                                injector.text(R.id.item_tuijian, data.getName())
                                        .tag(R.id.item_tj_btn, data)
                                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Area da= (Area) v.getTag();
                                                // A right tap stores child, appends its name to
                                                // araeName, shows it and closes; left "X" then right
                                                // "Y" shows "XY". araeName is reset only by a left
                                                // tap.
                                                child=da.getId();
                                                araeName=araeName+da.getName();
                                                zc_jy.setText(araeName);
                                                windowPopup.getPopupWindow().dismiss();
                                            }
                                        });
                            }

                        })
                        .attachTo(recyclerView1);
                dizhiRightAdapter.updateData(dizhiRight);
            }

            @Override
            protected void initEvent() {

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                PopupWindow popupWindow=getPopupWindow();
                // Restores full opacity and clears the dim flag that the zc_jy click set before
                // showing the picker.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow()
                                .getAttributes();
                        params.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });
            }
        };
    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the activity is destroyed, so no
        // broadcast reaches it later.
        if (receiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
