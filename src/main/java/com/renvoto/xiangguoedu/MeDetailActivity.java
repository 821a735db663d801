/*
 * A profile-editing screen. It loads the current user from the server, fills the form with that
 * user's values, and lets the user change them through three popups: a first-level list (type 0),
 * a second-level list (type 1) fetched for the chosen first-level id, and a two-column area
 * picker. Each selection is kept in a field: jyjd, nj, areaId, child, sex and path. Data() later
 * reads those fields, together with the text boxes, and posts them. An avatar path that arrives by
 * local broadcast is uploaded first, and the returned server path replaces the local one. The
 * receiver is registered in initView and unregistered in onDestroy.
 */
package com.renvoto.xiangguoedu;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RadioButton;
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

public class MeDetailActivity extends BaseActivity {
    /**
     * window shows the list fed by slimAdapter, windowJyjd shows the list fed by adapter, and
     * windowPopup holds the two area lists fed by dizhileftAdapter and dizhiRightAdapter.
     */
    private CommonPopupWindow window,windowJyjd,windowPopup;
    private BroadcastReceiver receiver;
    private ImageView back,zc_touxiang;
    private TextView zc_nianji,zc_jy,zhuce,zc_jiaoyujieduan,zc_yzm_btn;
    private EditText zc_nl,zc_nc,zc_xx,zc_yx;
    private RelativeLayout zc_jyjd,zc_nj;
    private SlimAdapter adapter;
    private SlimAdapter slimAdapter;
    private SlimAdapter dizhileftAdapter;
    private SlimAdapter dizhiRightAdapter;
    private List<Area> dizhileft;
    private List<Area> dizhiRight;
    private List<Lable> gradeList;
    private ArrayList<Lable> lables;
    /**
     * sex is 0 or 1 and follows the radio group. jyjd, nj, areaId and child hold the ids of the
     * current selections and start at 0 until the server values or a click fill them in.
     */
    private int sex = 0,choose = 0,jyjd = 0,nj,areaId,child;
    /**
     * araeName holds the name of the left area that was clicked, until a right-hand item is picked
     * and the two names are joined. path first holds a local file path from the broadcast, then
     * the server path returned by the upload.
     */
    private String araeName,path;
    private User u;
    private RadioButton male_rb,famale_rb;
    private LinearLayout wodzl;
    private RadioGroup mSexRg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_detail);
        initView();
        initValue();
        initCommon();
        initarea(0);
        initStageWindow();
        initGradeWindow();
        initAddressWindow();
        initLbs(0,0);
    }
    private void  initView(){
        back = (ImageView)findViewById(R.id.back);
        zc_nianji = (TextView)findViewById(R.id.zc_nianji);
        male_rb= (RadioButton) findViewById(R.id.male_rb);
        famale_rb= (RadioButton) findViewById(R.id.famale_rb);
        zc_jy = (TextView)findViewById(R.id.zc_jy);
        zc_nl = (EditText)findViewById(R.id.zc_nl);
        zc_jyjd = (RelativeLayout)findViewById(R.id.zc_jyjd);
        zc_nj = (RelativeLayout)findViewById(R.id.zc_nj);
        zc_nc = (EditText)findViewById(R.id.zc_nc);
        wodzl = (LinearLayout)findViewById(R.id.wodzl);
        zc_xx = (EditText)findViewById(R.id.zc_xx);
        zc_yx = (EditText)findViewById(R.id.zc_yx);
        zc_yzm_btn = (TextView)findViewById(R.id.zc_yzm_btn);
        zc_touxiang = (ImageView)findViewById(R.id.zc_touxiang);
        zc_jiaoyujieduan = (TextView)findViewById(R.id.zc_jiaoyujieduan);
        zhuce = (TextView)findViewById(R.id.zhuce);
        mSexRg = (RadioGroup) findViewById(R.id.sex_rg);
        // Only intents that carry a "path" extra start an upload. Intents without it, or a null
        // intent, are ignored.
        receiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.hasExtra("path")) {
                        path = intent.getStringExtra("path");
                        uploadData();
                    }
                }
            }
        };
        //注册广播
        IntentFilter intent = new IntentFilter("refresh");
        // The receiver is registered with LocalBroadcastManager for the "refresh" action, so only
        // broadcasts sent inside this app reach it. onDestroy removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intent);
    }
    private void initValue(){
        // The id comes from App's current user, and the user object from the response replaces
        // that user in App.
        String url = "/mobile/UserApi/getUserByUserId?id="+App.init().getCurrentUser().getId();
        MainClient<User> client = new MainClient<User>(this);
        client.getByAsyn(url, null, new ObjectCallBack<User>(){

            @Override
            public void onSuccess(HttpResult<User> result) {
                // Only status 200 fills the form. Any other status, and onError, leave the fields
                // at their defaults with no message shown.
                if (result.getStatus() == 200) {
                    u = result.getData();
                    App.init().setUser(u);
                    // Picasso runs only for a non-null, non-empty path. The placeholder image
                    // shows while it loads.
                    if (u.getPath() != null && ! u.getPath().equals("")){
                        Picasso
                                .with(MeDetailActivity.this)
                                .load(Config.SERVER_RESOURCE + u.getPath())
                                .placeholder(R.mipmap.default_tx)
                                .into(zc_touxiang);
                    }
                    // The existing path is kept, so saving without picking a new photo sends the
                    // same path back.
                    path = u.getPath();
                    zc_nc.setText(u.getNickName());
                    // A value of 0 checks the male button and any other value checks the female
                    // one. Once initCommon has set the group listener, this check also updates the
                    // sex field.
                    if (u.getSex() == 0 ){
                        male_rb.setChecked(true);
                        famale_rb.setChecked(false);
                    } else {
                        male_rb.setChecked(false);
                        famale_rb.setChecked(true);
                    }
                    // Joining with an empty string turns the age number and the other values into
                    // text for the EditText.
                    zc_nl.setText(""+u.getAge());
                    zc_xx.setText(""+u.getSchool());
                    zc_yx.setText(""+u.getEmail());
                    zc_nianji.setText(u.getCatename());
                    zc_jy.setText(u.getAreaname()+u.getChildname());
                    zc_jiaoyujieduan.setText(u.getName());
                    // These ids seed the selection fields, so saving an unchanged form sends the
                    // server's own values back.
                    jyjd = (int)u.getGradeId();
                    nj = (int)u.getChildKnowledgecategoryId();
                    areaId = (int)u.getAreaId();
                    child = (int)u.getChildAreaId();
                    // The second-level list for the user's current jyjd is fetched in advance, so
                    // it is already filled when window opens.
                    initLbs(jyjd,1);
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
    private void initCommon(){
        zc_jy.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        zc_nl.setOnClickListener(onClickListener);
        zc_nj.setOnClickListener(onClickListener);
        zc_touxiang.setOnClickListener(onClickListener);
        zc_jyjd.setOnClickListener(onClickListener);
        zhuce.setOnClickListener(onClickListener);
        mSexRg.setOnClickListener(onClickListener);
        lables = new ArrayList<>();
        // i is the id of the checked button. Ids other than the two buttons leave sex unchanged.
        mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.male_rb://选中男
                        sex = 0;
                        break;
                    case R.id.famale_rb://选中女
                        sex = 1;
                        break;
                }
            }
        });
    }
    /**
     * Every branch that opens a popup sets the window alpha to 0.3 and adds FLAG_DIM_BEHIND. Each
     * popup's dismiss listener resets alpha to 1 and clears the flag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()){
                case R.id.back://返回
                    finish();
                    break;
                case R.id.zc_jy:
                    // The left list is reloaded from dizhileft before showing, because the
                    // initarea(0) response may arrive after the popup's adapters were built.
                    dizhileftAdapter.updateData(dizhileft);
                    windowPopup.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    // wodzl only serves as the anchor view. The popup is placed at the bottom of
                    // the window with no offset.
                    windowPopup.showAtLocation(wodzl, Gravity.BOTTOM,0,0);
                    WindowManager.LayoutParams lp1=getWindow().getAttributes();
                    lp1.alpha=0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp1);
                    break;
                case R.id.zc_nj:
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int height = dm.heightPixels;
                    int width = dm.widthPixels;
                    window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    window.showAtLocation(wodzl, Gravity.CENTER,0,0);
                    WindowManager.LayoutParams lp=getWindow().getAttributes();
                    lp.alpha=0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                    break;
                case R.id.zc_touxiang://上传头像
                    TakePhotoDialog dialog = new TakePhotoDialog();
                    dialog.show(getFragmentManager(), "zhuce");
                    break;
                case R.id.zc_jyjd:
                    windowJyjd.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                    windowJyjd.showAtLocation(wodzl, Gravity.CENTER,0,0);
                    WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                    lp2.alpha = 0.3f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp2);
                    break;
                case R.id.zhuce://保存资料
                    // Data() does nothing when checkInput fails.
                    Data();
                    break;
            }
        }
    };
    private void uploadData(){
        // progressDialog comes from BaseActivity. onLoading shows it, and both success and error
        // dismiss it.
        progressDialog.setMessage("正在上传图片！");
        // Only one file is sent: the local path that the broadcast just stored.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        MainClient<String> uploadClient = new MainClient<String>(MeDetailActivity.this);
        uploadClient.postByAsynImgs("mobile/UserApi/uploadFile", paths, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(final HttpResult<String> result) {
                progressDialog.dismiss();
                if (result.getStatus() == 200) {
                    // On status 200 the first entry of the returned list replaces the local path.
                    // That server path is what Data() later sends, and it is shown by prefixing
                    // Config.SERVER_RESOURCE.
                    path = result.getList().get(0);
                    Picasso.with(MeDetailActivity.this)
                            .load(Config.SERVER_RESOURCE + path)
                            .into(zc_touxiang);

                }
            }

            @Override
            public void onLoading() {
                progressDialog.show();
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();//隐藏对话框
            }
        });
    }
    /**
     * Builds a UserModel from the selection fields and the current text boxes and posts it. It
     * runs only when checkInput passes.
     */
    private void Data(){
        if (checkInput()){
            UserModel userModel = new UserModel();
            userModel.setId(App.init().getCurrentUser().getId());
            // Text is read when the save button is clicked, so edits made after loading are sent.
            userModel.setNickName(""+zc_nc.getText());
            userModel.setPath(path);
            userModel.setSchool(""+zc_xx.getText());
            userModel.setEmail(""+zc_yx.getText());
            userModel.setSex(sex);
            userModel.setGradeId(jyjd);
            // A null or empty age box becomes 0. Otherwise the text goes through Integer.parseInt,
            // so "12" becomes 12 and text that is not a number throws NumberFormatException.
            userModel.setAge(zc_nl.getText()==null||("" + zc_nl.getText()).equals("")?0:Integer.parseInt("" + zc_nl.getText()));
            // Latitude and longitude are always sent as 0.0.
            userModel.setLat(0.0);
            userModel.setLng(0.0);
            userModel.setAreaId(areaId);
            userModel.setChildAreaId(child);
            userModel.setChildKnowledgecategoryId(nj);
            MainClient<User> client = new MainClient<User>(MeDetailActivity.this);
            client.postByAsyn("mobile/UserApi/changusergeren", userModel, new ObjectCallBack<User>() {
                @Override
                public void onSuccess(HttpResult<User> result) {
                    // On status 200 the screen shows a toast, sends a local "reloadUser" broadcast
                    // and closes. Any other status shows the server's message and keeps the screen
                    // open. onError shows nothing.
                    if (result.getStatus() == 200){
                        Toast.makeText(MeDetailActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(MeDetailActivity.this).sendBroadcast(new Intent("reloadUser"));
                        finish();
                    } else {
                        Toast.makeText(MeDetailActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoading() {

                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }
    /**
     * The only check is that nj is positive. For example, a user with no stored value has nj 0
     * until an item in the second list is tapped, so the toast shows and false is returned.
     */
    public boolean checkInput() {
        if (nj<=0){
            showToast("请选择年级");
            return false;
        }
        return true;
    }
    //依据id查询所获取下一级的标签
    private void initLbs(int ids,int types) {
        // pId is the parent id. type 0 asks for the first-level list and type 1 for the children
        // of pId.
        String url = "mobile/organization/getOrganizationCategoryfl?pId="+ids+"&type="+types;
        MainClient<Lable> client = new MainClient<Lable>(MeDetailActivity.this);
        client.getByAsyn(url, null, new ObjectCallBack<Lable>() {

            @Override
            public void onSuccess(HttpResult<Lable> result) {
                // types picks the target. 0 replaces lables and refreshes adapter, and any other
                // value replaces gradeList and refreshes slimAdapter. The list is cast to
                // ArrayList for lables.
                if (types == 0) {
                    lables = (ArrayList<Lable>) result.getList();
                    adapter.updateData(lables);
                } else {
                    gradeList = result.getList();
                    slimAdapter.updateData(gradeList);
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
            }
        });

    }
    //教育阶段
    private void initStageWindow() {
        //获取屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        // The real display width sets the popup size. The width is 70 percent of it, so 1080 px
        // gives 756.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widths = dm.widthPixels;
        windowJyjd = new CommonPopupWindow(this, R.layout.zc_xlxb, (int)(widths*.7), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                RecyclerView lv = (RecyclerView) contentView.findViewById(R.id.zc_lb);
                LinearLayoutManager mRecyleViewMgr = new LinearLayoutManager(MeDetailActivity.this);
                mRecyleViewMgr.setOrientation(LinearLayoutManager.VERTICAL);
                lv.setLayoutManager(mRecyleViewMgr);
                adapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Lable>() {
                    @Override
                    public void onInject(Lable lable, IViewInjector injector) {
                        injector.text(R.id.item_tuijian, lable.getName());
                        // The Lable is stored as the view's tag, so the click handler can read the
                        // tapped item without looking up its position.
                        injector.tag(R.id.item_tuijian, lable);
                        injector.clicked(R.id.item_tuijian, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Lable lb = (Lable) view.getTag();
                                // Joining with an empty string before parseInt works whatever
                                // numeric type getId returns. The parsed id becomes jyjd and is
                                // sent as gradeId.
                                jyjd = Integer.parseInt(""+lb.getId());
                                zc_jiaoyujieduan.setText(lb.getName());
                                // The shown second-level text is cleared because the old choice
                                // belonged to the previous first-level item. The list is then
                                // refetched for the new jyjd.
                                zc_nianji.setText("");
                                initLbs(jyjd,1);
                                windowJyjd.getPopupWindow().dismiss();
                            }
                        });
                    }

                }).attachTo(lv);

            }

            @Override
            protected void initEvent() {
            }

            @Override
            protected void initWindow() {
                // super.initWindow runs first, so the popup exists when the dismiss listener is
                // attached.
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // This undoes the dimming applied in onClickListener, whether the popup
                        // closes from a list click or from a tap outside it.
                        WindowManager.LayoutParams lp2=getWindow().getAttributes();
                        lp2.alpha=1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp2);

                    }
                });
            }
        };
    }
    private void initGradeWindow() {
        //获取屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widths = dm.widthPixels;
        window = new CommonPopupWindow(this, R.layout.zc_xlxb, (int)(widths*.7), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                RecyclerView lv = (RecyclerView) contentView.findViewById(R.id.zc_lb);
                LinearLayoutManager mRecyleViewMgr = new LinearLayoutManager(MeDetailActivity.this);
                mRecyleViewMgr.setOrientation(LinearLayoutManager.VERTICAL);
                lv.setLayoutManager(mRecyleViewMgr);
                slimAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Lable>() {
                    @Override
                    public void onInject(Lable lable, IViewInjector injector) {
                        injector.text(R.id.item_tuijian,lable.getName());
                        injector.tag(R.id.item_tuijian, lable);
                        injector.clicked(R.id.item_tuijian, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Lable lb = (Lable) view.getTag();
                                // Choosing an item sets nj, which is the value checkInput requires
                                // to be positive, and then closes the popup.
                                nj = Integer.parseInt("" + lb.getId());
                                zc_nianji.setText(lb.getName());
                                window.getPopupWindow().dismiss();
                            }
                        });
                    }
                }).attachTo(lv);
                // gradeList may still be null here if the type 1 response has not arrived. initLbs
                // refreshes slimAdapter again when it does.
                slimAdapter.updateData(gradeList);
            }

            @Override
            protected void initEvent() {
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp=getWindow().getAttributes();
                        lp.alpha=1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);

                    }
                });
            }
        };
    }
    /*
    初始化获取区域
     */
    private void initarea(int id){
        // pId 0 asks for the top-level areas. A positive id asks for the children of that area.
        String url = "mobile/jiaoyu/getAreaById?pId="+id;
        MainClient<Area> client = new MainClient<Area>(MeDetailActivity.this);
        client.getByAsyn(url, null, new ObjectCallBack<Area>() {
            @Override
            public void onSuccess(HttpResult<Area> result) {
                // A positive id sends the result to the right-hand list. 0 fills the left-hand
                // list that onClickListener reloads before showing.
                if (id>0) {
                    dizhiRight = result.getList();
                    dizhiRightAdapter.updateData(dizhiRight);
                } else {
                    dizhileft = result.getList();
                    dizhileftAdapter.updateData(dizhileft);
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
    private void initAddressWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels*1;
        // Full screen width and half the height, so a 1920 px tall screen gives a 960 px popup.
        windowPopup = new CommonPopupWindow(this, R.layout.window_address,width, (int)(height*.5)) {

            @Override
            protected void initView() {
                RecyclerView lv = (RecyclerView) contentView.findViewById(R.id.zjy_dizhirc_l);
                LinearLayoutManager mRecyleViewMgr = new LinearLayoutManager(MeDetailActivity.this);
                mRecyleViewMgr.setOrientation(LinearLayoutManager.VERTICAL);
                lv.setLayoutManager(mRecyleViewMgr);
                RecyclerView lvs = (RecyclerView) contentView.findViewById(R.id.zjy_dizhirc_r);
                LinearLayoutManager mRecyleViewMgrs = new LinearLayoutManager(MeDetailActivity.this);
                mRecyleViewMgrs.setOrientation(LinearLayoutManager.VERTICAL);
                lvs.setLayoutManager(mRecyleViewMgrs);
                dizhileftAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
                    @Override
                    public void onInject(Area dizhiModel, IViewInjector injector) {
                        // The name goes into item_tuijian, but the tag and the click are set on
                        // item_tj_btn.
                        injector.text(R.id.item_tuijian,dizhiModel.getName())
                                .tag(R.id.item_tj_btn,dizhiModel)
                                .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Area type = (Area) view.getTag();
                                // A left click loads that area's children into the right list and
                                // remembers its id and name. The popup stays open until a
                                // right-hand item is picked.
                                initarea(type.getId());
                                areaId = type.getId();
                                araeName = type.getName();
                            }
                        });
                    }
                }).attachTo(lv);
                // dizhileft may still be null if the initarea(0) response has not arrived yet.
                dizhileftAdapter.updateData(dizhileft);
                dizhiRightAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
                    @Override
                    public void onInject(Area dizhiModel, IViewInjector injector) {
                        injector.text(R.id.item_tuijian,dizhiModel.getName())
                                .tag(R.id.item_tj_btn,dizhiModel)
                                .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Area type = (Area) view.getTag();
                                // A right click stores the child id and shows both names joined.
                                // For example, left "A" and right "B" show "AB". The popup then
                                // closes.
                                child = type.getId();
                                zc_jy.setText(araeName+type.getName());
                                windowPopup.getPopupWindow().dismiss();
                            }
                        });
                    }
                }).attachTo(lvs);
                // dizhiRight is null until a left item has been clicked once.
                dizhiRightAdapter.updateData(dizhiRight);
            }

            @Override
            protected void initEvent() {
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp=getWindow().getAttributes();
                        lp.alpha=1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);

                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The null check matters only if initView never ran. Removing the receiver stops it from
        // being called after the activity is gone.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
