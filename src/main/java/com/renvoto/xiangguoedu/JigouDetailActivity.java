/*
 * Shows one education organization's detail page. onCreate reads the organization id from the
 * intent, builds seven list sections and a fixed AMap view, then starts requests for the
 * organization record, its comments, VIP prices, a volume call and, for a signed-in user, the
 * follow state. The organization response fills the header, rating image, certification badges,
 * map marker, image slider and section previews, each capped at a few items, with expand buttons
 * that swap between preview and full lists. One shared click listener routes button and item taps.
 * Tapping the map sends signed-in VIP users to external navigation and other signed-in users to a
 * VIP purchase popup that ends in a WeChat pay request.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.library.flowlayout.FlowLayoutManager;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Achievement;
import com.renvoto.xiangguoedu.model.AchievementItem;
import com.renvoto.xiangguoedu.model.Comment;
import com.renvoto.xiangguoedu.model.Course;
import com.renvoto.xiangguoedu.model.Guanzhu;
import com.renvoto.xiangguoedu.model.Honour;
import com.renvoto.xiangguoedu.model.Image;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.model.OrganizationComment;
import com.renvoto.xiangguoedu.model.OrganizationEnvironment;
import com.renvoto.xiangguoedu.model.Teacher;
import com.renvoto.xiangguoedu.model.Video;
import com.renvoto.xiangguoedu.model.VipPrice;
import com.renvoto.xiangguoedu.model.WXPAyModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.AMapUtils;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.AlertViewConfig;
import com.renvoto.xiangguoedu.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Most fields are filled by asynchronous callbacks. Each section keeps a full list and a preview
 * list whose name ends in 1, for example courseList and courseList1, and its adapter shows one or
 * the other.
 */
public class JigouDetailActivity extends BaseActivity {
    private List<Video> videolist,videolist1;
    private SliderLayout mDemoSlider;
    /**
     * Organization id from the launching intent, 0 when the extra is missing; the organization,
     * comment, follow, coupon and volume requests all build on it.
     */
    private long id = 0;
    private List<Image> silist;
    private ImageView back, jg_xx;
    private Comment comment;
    private Course course;
    private List<VipPrice> vipPriceList;
    private Organization organization;
    private SlimAdapter priceAdapter;
    private TextView jg_zzrz, jg_mbrz, jg_sfrz, jg_jgrz, jg_jj, jg_bx, jg_age,//机构认证四大认证文字，简介和特色
            jg_name, jg_lll, jg_js, jg_pf, jg_tel, jg_addr,
            jg_weixin, jg_qq, jg_jzpl_btn;

    private ImageView jg_zzrz_img, jg_mbrz_img, jg_sfrz_img, jg_jgrz_img, jg_vip_img;//四大认证小标志,和绿色勾勾
    private RelativeLayout jg_ryjj_zk, _this;
    private TextView jg_lqyhq,video_gz;
    private List<Teacher> teacherlist,teacherlist1;
    private List<Course> courseList,courseList1;
    private SlimAdapter slimAdapter, slimAdapter1, slimAdapter2, slimAdapter3, slimAdapter4, slimAdapter5, slimAdapter6;
    private RecyclerView jg_kecheng, jg_teachers, jg_jxcg, jg_hj, jg_vedio, jg_ryjj, jg_jzpl;
    private CommonPopupWindow window;
    private RelativeLayout jg_jj_zk, jg_kecheng_zk, jg_teachers_zk, jg_jxcg_zk, jg_hj_zk, jg_vedio_zk, jg_jzpl_zk;
    private List<OrganizationEnvironment> oelist,oelist1;//机构环境
    private List<Honour> honourlist,honourlist1;
    private List<AchievementItem> alist,alist1;
    private Achievement achievement;

    //gaodemap
    private RelativeLayout jy_lxxx, lxxx_view;
    private TextView shouqi;
    private double lat = 0, lng = 0;
    private ImageView lxxx_btn;
    private MapView jiaoyu_map = null;
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private LinearLayout hidden_kc, hidden_sz, hidden_jxcg, hidden_jghj, hidden_jgsp, hidden_ry, hidden_jzpl;
    /**
     * Each is_ counter is 0 while its section shows the preview list and 1 while it shows the full
     * list; the matching expand click flips it and rebinds the adapter.
     */
    private int jg_hang, is_jg_kecheng_zk = 0, is_jg_teachers_zk = 0,
            is_jg_jxcg_zk = 0, is_jg_hj_zk = 0,
            is_jg_vedio_zk = 0, is_jg_jzpl_zk = 0,
            is_jg_ryjj_zk = 0;
    /**
     * Price option currently chosen in the pay popup. It is set when an item with select 1 is
     * bound and when an item is tapped, and the pay button reads its id.
     */
    private VipPrice vipPrice1;
    private List<OrganizationComment> oclist, oclist1;;
    /**
     * Follow state for this organization: 1 after the server reports or accepts a follow, 0 after
     * an unfollow or by default. The follow button's click picks unfollow or follow from it.
     */
    private int type = 0;

    /**
     * WeChat API handle created in onCreate and used only by wxPay to send the payment request.
     */
    private IWXAPI api;
    private WXPAyModel wxPay;

    /**
     * Relative image paths, in the same order as the full honour, environment and achievement
     * lists. They are handed to ViewPageImageActivity as "data", so a tapped item's position in
     * its full list also indexes its image here.
     */
    final ArrayList<String> ryjj_imagedata = new ArrayList<>();
    final ArrayList<String> jjhj_imagedata = new ArrayList<>();
    final ArrayList<String> jxcg_imagedata = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigou_detail);
        // Read before initView because initCommon, which initView calls, already puts id into
        // request URLs.
        id = getIntent().getLongExtra("id", 0);
        initView();
        // The organization request started inside initView has a handler that uses aMap, and aMap
        // is assigned only here, so that handler relies on running after onCreate returns. The
        // saved state is forwarded so the MapView can restore itself.
        initAMap(savedInstanceState);
        // The volume endpoint is called on every creation of this activity, including a recreation
        // after a configuration change.
        initNum();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Binds all views and gives every section an empty full list, an empty preview list and a
     * layout manager, so toggles and adapters have non-null lists before any response arrives. It
     * ends by calling initCommon, which needs these views.
     */
    private void initView() {
        _this = findViewById(R.id._this);
        jg_jzpl_btn = findViewById(R.id.jg_jzpl_btn);
        video_gz= findViewById(R.id.video_gz);

        //gaodemap
        jiaoyu_map = (MapView) findViewById(R.id.jiaoyu_map);

        shouqi = (TextView) findViewById(R.id.shouqi);
        lxxx_btn = (ImageView) findViewById(R.id.lxxx_btn);
        lxxx_view = (RelativeLayout) findViewById(R.id.lxxx_view);
        jy_lxxx = (RelativeLayout) findViewById(R.id.jy_lxxx);
        hidden_kc = findViewById(R.id.hidden_kc);
        hidden_sz = findViewById(R.id.hidden_sz);
        hidden_jxcg = findViewById(R.id.hidden_jxcg);
        hidden_jghj = findViewById(R.id.hidden_jghj);
        hidden_jgsp = findViewById(R.id.hidden_jgsp);
        hidden_ry = findViewById(R.id.hidden_ry);
        hidden_jzpl = findViewById(R.id.hidden_jzpl);

        back = findViewById(R.id.back);
        jg_xx = findViewById(R.id.jg_xx);
        jg_vip_img = findViewById(R.id.jg_vip_img);
        jg_zzrz_img = findViewById(R.id.jg_zzrz_img);
        jg_mbrz_img = findViewById(R.id.jg_mbrz_img);
        jg_sfrz_img = findViewById(R.id.jg_sfrz_img);
        jg_jgrz_img = findViewById(R.id.jg_jgrz_img);
        jg_name = findViewById(R.id.jg_name);
        jg_weixin = findViewById(R.id.jg_weixin);
        jg_qq = findViewById(R.id.jg_qq);
        jg_pf = findViewById(R.id.jg_pf);
        jg_lll = findViewById(R.id.jg_lll);
        jg_lqyhq = findViewById(R.id.jg_lqyhq);
        jg_js = findViewById(R.id.jg_js);
        jg_tel = findViewById(R.id.jg_tel);
        jg_addr = findViewById(R.id.jg_addr);
        jg_zzrz = findViewById(R.id.jg_zzrz);
        jg_mbrz = findViewById(R.id.jg_mbrz);
        jg_sfrz = findViewById(R.id.jg_sfrz);
        jg_jgrz = findViewById(R.id.jg_jgrz);
        jg_age = findViewById(R.id.jg_age);
        jg_jj = findViewById(R.id.jg_jj);
        jg_bx = findViewById(R.id.jg_bx);
        jg_jj_zk = findViewById(R.id.jg_jj_zk);
        jg_kecheng_zk = findViewById(R.id.jg_kecheng_zk);
        jg_teachers_zk = findViewById(R.id.jg_teachers_zk);
        jg_jxcg_zk = findViewById(R.id.jg_jxcg_zk);
        jg_hj_zk = findViewById(R.id.jg_hj_zk);
        jg_vedio_zk = findViewById(R.id.jg_vedio_zk);
        jg_jzpl_zk = findViewById(R.id.jg_jzpl_zk);
        jg_ryjj_zk = findViewById(R.id.jg_ryjj_zk);
        jg_teachers = findViewById(R.id.jg_teachers);
        jg_jxcg = findViewById(R.id.jg_jxcg);
        jg_hj = findViewById(R.id.jg_hj);
        jg_vedio = findViewById(R.id.jg_vedio);
        jg_ryjj = findViewById(R.id.jg_ryjj);
        jg_kecheng = findViewById(R.id.jg_kecheng);
        mDemoSlider = (SliderLayout) findViewById(R.id.jg_view);
        jg_jzpl = findViewById(R.id.jg_jzpl);
        silist = new ArrayList<>();

        courseList = new ArrayList<>();
        courseList1 = new ArrayList<>();
        // Courses use a two-column grid, so the four-item preview fills two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        jg_kecheng.setLayoutManager(manager);

        teacherlist = new ArrayList<>();
        teacherlist1 = new ArrayList<>();
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        jg_teachers.setLayoutManager(manager1);

        alist=new ArrayList<>();
        alist1=new ArrayList<>();
        // Achievements use three columns, matching their three-item preview: one full row.
        GridLayoutManager manager2 = new GridLayoutManager(this, 3);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);//设置为竖向滑动
        jg_jxcg.setLayoutManager(manager2);

        oelist = new ArrayList<>();
        oelist1 = new ArrayList<>();
        // Environment photos use two columns; the four-item preview fills two rows.
        GridLayoutManager manager3 = new GridLayoutManager(this, 2);
        manager3.setOrientation(LinearLayoutManager.VERTICAL);//设置为竖向滑动
        jg_hj.setLayoutManager(manager3);

        videolist = new ArrayList<>();
        videolist1 = new ArrayList<>();
        // Videos also use two columns with a four-item preview.
        GridLayoutManager manage4 = new GridLayoutManager(this, 2);
        manage4.setOrientation(LinearLayoutManager.VERTICAL);//设置为竖向滑动
        jg_vedio.setLayoutManager(manage4);

        honourlist = new ArrayList<>();
        honourlist1 = new ArrayList<>();
        LinearLayoutManager manager5 = new LinearLayoutManager(this);
        manager5.setOrientation(LinearLayoutManager.VERTICAL);
        jg_ryjj.setLayoutManager(manager5);
        oclist = new ArrayList<>();
        oclist1 = new ArrayList<>();
        comment = new Comment();
        LinearLayoutManager manager6 = new LinearLayoutManager(this);
        manager6.setOrientation(LinearLayoutManager.VERTICAL);
        jg_jzpl.setLayoutManager(manager6);
        initCommon();
    }

    /**
     * Wires the shared click listener, registers one SlimAdapter per section, then starts the data
     * requests. The adapters must be attached first because the success handlers of initValue and
     * initData call updateData on them.
     */
    private void initCommon() {

        //gaodemap
        shouqi = (TextView) findViewById(R.id.shouqi);
        lxxx_btn = (ImageView) findViewById(R.id.lxxx_btn);
        lxxx_view = (RelativeLayout) findViewById(R.id.lxxx_view);
        jy_lxxx = (RelativeLayout) findViewById(R.id.jy_lxxx);
        shouqi.setOnClickListener(onClick);
        lxxx_btn.setOnClickListener(onClick);
        lxxx_view.setOnClickListener(onClick);
        jy_lxxx.setOnClickListener(onClick);


        back.setOnClickListener(onClick);
        jg_jj_zk.setOnClickListener(onClick);
        jg_kecheng_zk.setOnClickListener(onClick);
        jg_teachers_zk.setOnClickListener(onClick);
        jg_jxcg_zk.setOnClickListener(onClick);
        jg_hj_zk.setOnClickListener(onClick);
        jg_vedio_zk.setOnClickListener(onClick);
        jg_jzpl_zk.setOnClickListener(onClick);
        jg_ryjj_zk.setOnClickListener(onClick);
        jg_lqyhq.setOnClickListener(onClick);
        jg_jzpl_btn.setOnClickListener(onClick);

        // Each course card loads its image from SERVER_RESOURCE plus the relative path and shows
        // an age range, for ages 3 and 6 reading 适合3-6岁. The Course is stored as the card's tag so
        // the shared listener's jg_kc_itme case can open KechengDetailActivity with its id.
        slimAdapter = SlimAdapter.create().register(R.layout.jg_kecheng_item, new SlimInjector<Course>() {
            @Override
            public void onInject(Course object, IViewInjector injector) {
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + object.getPath()).into((ImageView)
                        injector.findViewById(R.id.jg_item_image));
                injector.text(R.id.item_title, object.getName()).
                        text(R.id.jg_item_content, object.getDescript())
                        .text(R.id.jg_item_age, "适合" + object.getStartUserAge() + "-" + object.getEndUserAge() + "岁");
                injector.tag(R.id.jg_kc_itme, object);
                injector.clicked(R.id.jg_kc_itme, onClick);
            }
        }).attachTo(jg_kecheng);

        slimAdapter1 = SlimAdapter.create().register(R.layout.jg_teacher, new SlimInjector<Teacher>() {
            @Override
            public void onInject(Teacher data, IViewInjector injector) {
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView)
                        injector.findViewById(R.id.image));
                injector.text(R.id.name, data.getTeachername())
                        .text(R.id.content, data.getDescript());
            }
        }).attachTo(jg_teachers);

        // Tapping an achievement image opens the pager over jxcg_imagedata, which holds the paths
        // of all items, not just the preview.
        slimAdapter2 = SlimAdapter.create().register(R.layout.jg_jxcg_item, new SlimInjector<AchievementItem>() {
            @Override
            public void onInject(AchievementItem data, IViewInjector injector) {
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.image));
                String url=Config.SERVER_RESOURCE + data.getPath();
                injector.clicked(R.id.image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(JigouDetailActivity.this, ViewPageImageActivity.class);
                        intent.putExtra("data",jxcg_imagedata);
                        // Finds the tapped item's position in the full alist by identity, so a tap
                        // on the second preview item sends index 1. If nothing matches, no index
                        // extra is added.
                        for (int i=0;i<alist.size();i++){
                            if(data==alist.get(i)){
                                intent.putExtra("index",i);
                            }
                        }
                        startActivity(intent);
                    }
                });
                injector.text(R.id.title, data.getTitle())
                        .text(R.id.content, data.getContent());
            }
        }).attachTo(jg_jxcg);

        // Environment photos use the same viewer flow as achievements, with jjhj_imagedata and
        // positions in oelist.
        slimAdapter3 = SlimAdapter.create().register(R.layout.jg_hj_item, new SlimInjector<OrganizationEnvironment>() {
            @Override
            public void onInject(OrganizationEnvironment data, IViewInjector injector) {
                String url=Config.SERVER_RESOURCE + data.getPath();
                injector.text(R.id.title, data.getTitle());
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView)
                        injector.findViewById(R.id.image));
                    injector.clicked(R.id.image, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(JigouDetailActivity.this, ViewPageImageActivity.class);
                            intent.putExtra("data",jjhj_imagedata);
                            for (int i=0;i<oelist.size();i++){
                                if(data==oelist.get(i)){
                                    intent.putExtra("index",i);
                                }
                            }
                            startActivity(intent);
                        }
                    });

            }
        }).attachTo(jg_hj);

        // Time text comes from fixed substrings: the start keeps characters 5 to 15 and the end
        // keeps 11 to 15, so each non-empty value needs at least 16 characters. A null, "null" or
        // empty value leaves that part blank, giving 时间：- when both are missing.
        slimAdapter4 = SlimAdapter.create().register(R.layout.jg_video_item, new SlimInjector<Video>() {
            @Override
            public void onInject(Video data, IViewInjector injector) {
                String stime = data.getStime();
                String etime = data.getEtime();
                String stime1 = "";
                String etime1 = "";
                if (stime != null && !stime.equals("null") && !stime.equals("")) {
                    stime1 = stime.substring(5, 16);
                }
                if (etime != null && !etime.equals("null") && !etime.equals("")) {
                    etime1 = etime.substring(11, 16);
                }
                injector.text(R.id.item_title, data.getName())
                        .text(R.id.item_teacher, "讲师：" + data.getTeacherName())
                        .text(R.id.item_time, "时间：" + stime1 + "-" + etime1);
                // Type 0 shows 观看 with no badge background. Other types switch to the reservation
                // badge and blue button only when telecastType is not 1; otherwise the item
                // layout's own look stays.
                if (data.getType() == 0) {
                    injector.text(R.id.jg_zzzb, "").text(R.id.jg_gk, "观看");
                    injector.background(R.id.jg_zzzb, null);
                } else {
                    if (data.getTelecastType() != 1) {
                        injector.text(R.id.jg_zzzb, "预约直播").text(R.id.jg_gk, "预约");
                        injector.background(R.id.jg_zzzb, R.mipmap.yy);
                        Button button = injector.findViewById(R.id.jg_gk);
                        button.setBackgroundResource(R.drawable.button_style_blue);
                    }
                }
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView)
                        injector.findViewById(R.id.item_image));
                // The Video rides in the btn tag so the shared listener's btn case can open
                // VideoDetailActivity with its id.
                injector.tag(R.id.btn, data);
                injector.clicked(R.id.btn, onClick);
            }
        }).attachTo(jg_vedio);
        // Honour images open the same pager over ryjj_imagedata, indexed by position in the full
        // honourlist.
        slimAdapter5 = SlimAdapter.create().register(R.layout.jg_ryjj_item, new SlimInjector<Honour>() {
            @Override
            public void onInject(Honour data, IViewInjector injector) {
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.image));
                String url=Config.SERVER_RESOURCE + data.getPath();
                injector.clicked(R.id.image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(JigouDetailActivity.this,ViewPageImageActivity.class);
                        intent.putExtra("data",ryjj_imagedata);
                        for (int i=0;i<honourlist.size();i++){
                            if(data==honourlist.get(i)){
                                intent.putExtra("index",i);
                            }
                        }
                        startActivity(intent);
                    }
                });
                injector.text(R.id.title, data.getTitle());
            }
        }).attachTo(jg_ryjj);

        // Each row draws the nickname in blue with a colon, then the comment, through
        // Html.fromHtml, so markup inside the nickname or content is interpreted as well. The
        // avatar shows default_tx while it loads.
        slimAdapter6 = SlimAdapter.create().register(R.layout.jg_jzpl, new SlimInjector<OrganizationComment>() {
            @Override
            public void onInject(OrganizationComment data, IViewInjector injector) {
                Picasso.with(JigouDetailActivity.this).load(Config.SERVER_RESOURCE + data.getUserPath())
                        .placeholder(R.mipmap.default_tx)
                        .into((ImageView) injector.findViewById(R.id.image));
                Spanned name = Html.fromHtml("<font color='#0177FF'>" + data.getNickName() + ":</font>" + data.getContent());
                ((TextView) injector.findViewById(R.id.name)).setText(name);
                // A reply, when present, is shown with a blue 机构回复 prefix; without one the whole
                // reply container is hidden.
                if (data.getHuifu() != null) {
                    Spanned huifu_name = Html.fromHtml("<font color='#0177FF'>机构回复:</font>" + data.getHuifu().getContent());
                    ((TextView) injector.findViewById(R.id.huifu_name)).setText(huifu_name);
                } else {
                    ((RelativeLayout) injector.findViewById(R.id.huifu)).setVisibility(View.GONE);
                }
            }
        }).attachTo(jg_jzpl);
        // The follow check runs only for a signed-in user because its URL carries the user's id.
        initValue();
        initData();
        // Loads the price list that ktVip later needs; only a type 0 request stores its result.
        initVipPrice(0);
        video_gz.setOnClickListener(onClick);
        if (App.init().user != null) {
            initIsgz();
        }
    }

    /**
     * 机构信息数据
     */
    private void initValue() {
        // Fetches the organization and, in one success handler, fills every section that comes
        // from it. Errors and loading callbacks do nothing, so the layout defaults remain on
        // failure.
        String url = "mobile/organization/getOrganizationById?organizationId=" + id;
        new MainClient<Organization>(this).getByAsyn(url, null, new ObjectCallBack<Organization>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(HttpResult<Organization> response) {
                organization = response.getData();
                jg_qq.setText("Q Q:" + organization.getQq());
                jg_weixin.setText("微信:" + organization.getWeixin());
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(organization.getLat(), organization.getLng()));
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.setFlat(true);//设置marker平贴地图效果
                // The marker is flat and cannot be dragged. The camera centres on the same point
                // at zoom 12, and because initAMap turns gestures off, the view stays there.
                aMap.addMarker(markerOption);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(organization.getLat(),
                        organization.getLng()), 12));
                jg_name.setText(organization.getName());
                jg_lll.setText(organization.getVolume());
                jg_js.setText(organization.getDescript());
                if (organization.getIsVip() == 0) {
                    jg_vip_img.setVisibility(View.GONE);
                }

                // star001 is set first, so any rating outside 0 to 5 keeps it, and a null rating
                // becomes "0". Each whole number and each open interval between whole numbers has
                // its own image: 2.5 falls in (2, 3) and gets star006, while exactly 3 gets
                // star007.
                jg_xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                String star = organization.getStar() + "";
                if (star.equals("null") || star.equals("")) {
                    star = "0";
                }
                Float star1 = Float.parseFloat(star);
                if (star1 == 0) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                } else if (star1 > 0 && star1 < 1) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star002));
                } else if (star1 == 1) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star003));
                } else if (star1 > 1 && star1 < 2) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star004));
                } else if (star1 == 2) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star005));
                } else if (star1 > 2 && star1 < 3) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star006));
                } else if (star1 == 3) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star007));
                } else if (star1 > 3 && star1 < 4) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star008));
                } else if (star1 == 4) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star009));
                } else if (star1 > 4 && star1 < 5) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star010));
                } else if (star1 == 5) {
                    jg_xx.setBackground(getResources().getDrawable(R.mipmap.star011));
                }
                jg_pf.setText(organization.getStar());
                jg_tel.setText("联系方式：" + organization.getOrganPhone());
                jg_addr.setText("地址：" + organization.getAddress());
                if (organization.getAchievement() != null) {
                    jg_bx.setText(organization.getAchievement().getTitle() + organization.getAchievement().getContent());

                } else {
                    jg_bx.setVisibility(View.GONE);
                }
                silist = organization.getSilist();


                lat = organization.getLat();
                lng = organization.getLng();
                // Each certification flag equal to 0 swaps in the rz05 icon and sets its label;
                // any other value keeps the layout's defaults.
                if (organization.getIszzrz() == 0) {
                    jg_zzrz_img.setBackground(getResources().getDrawable(R.mipmap.rz05));
                    jg_zzrz.setText("执照认证");
                }
                if (organization.getIsmbxkrz() == 0) {
                    jg_mbrz_img.setBackground(getResources().getDrawable(R.mipmap.rz05));
                    jg_mbrz.setText("民办许可认证");
                }
                if (organization.getIssfrz() == 0) {
                    jg_sfrz_img.setBackground(getResources().getDrawable(R.mipmap.rz05));
                    jg_sfrz.setText("身份认证");
                }
                if (organization.getIsxgsdrz() == 0) {
                    jg_jgrz_img.setBackground(getResources().getDrawable(R.mipmap.rz05));
                    jg_jgrz.setText("橡果实地认证");
                }
                jg_jj.setText(organization.getContent());
                jg_age.setText(organization.getStartUserAge() + "-" + organization.getEndUserAge() + "岁");
                // A null course list hides the section. More than four shows the first four
                // through courseList1 and keeps the expand button; otherwise all are shown and the
                // button is hidden. Seven courses, for example, show four until expanded.
                courseList = organization.getCourseList();
                if (courseList == null) {
                    hidden_kc.setVisibility(View.GONE);
                } else if (courseList.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        courseList1.add(courseList.get(j));
                    }
                    slimAdapter.updateData(courseList1);
                } else {
                    slimAdapter.updateData(courseList);
                    jg_kecheng_zk.setVisibility(View.GONE);
                }
                // Same pattern with a limit of three: five teachers show three until expanded,
                // while two teachers show both and hide the button.
                teacherlist = organization.getTeacherlist();
                if (teacherlist == null) {
                    hidden_sz.setVisibility(View.GONE);
                } else if (teacherlist.size() > 3) {
                    for (int j = 0; j < 3; j++) {
                        teacherlist1.add(teacherlist.get(j));
                    }
                    slimAdapter1.updateData(teacherlist1);
                } else {
                    slimAdapter1.updateData(teacherlist);
                    jg_teachers_zk.setVisibility(View.GONE);
                }
                // A missing achievement or an empty item list hides the section. More than three
                // items shows a three-item preview; one to three shows all and hides the expand
                // button.
                achievement=organization.getAchievement();
                if(organization.getAchievement()!=null){
                    alist=organization.getAchievement().getAilist();
                    if(alist.size()>3){
                        for (int j = 0; j < 3; j++) {
                            alist1.add(alist.get(j));
                        }
                        slimAdapter2.updateData(alist1);
                    }else if(alist.size()>0){
                        slimAdapter2.updateData(alist);
                        jg_jxcg_zk.setVisibility(View.GONE);
                    }else{
                        hidden_jxcg.setVisibility(View.GONE);
                    }
                }else{
                    hidden_jxcg.setVisibility(View.GONE);
                }
                // Paths are collected in order from the full list, so viewer indexes match
                // positions in alist.
                for(AchievementItem item:alist){
                    jxcg_imagedata.add(item.getPath());
                }

                // Environment photos follow the course rule: null hides the section, more than
                // four previews four, otherwise all are shown and the button is hidden.
                oelist = organization.getOelist();
                if (oelist == null) {
                    hidden_jghj.setVisibility(View.GONE);
                } else if (oelist.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        oelist1.add(oelist.get(j));
                    }
                    slimAdapter3.updateData(oelist1);
                } else {
                    slimAdapter3.updateData(oelist);
                    jg_hj_zk.setVisibility(View.GONE);
                }
                if (oelist != null) {
                    for(OrganizationEnvironment item:oelist){
                        jjhj_imagedata.add(item.getPath());
                    }
                }
                // Videos: null hides the section, more than four previews four, and one to four
                // shows all and hides the expand button.
                videolist = organization.getVideolist();
                if (videolist == null) {
                    hidden_jgsp.setVisibility(View.GONE);
                } else if (videolist.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        videolist1.add(videolist.get(j));
                    }
                    slimAdapter4.updateData(videolist1);
                } else if (videolist.size() > 0) {
                    slimAdapter4.updateData(videolist);
                    jg_vedio_zk.setVisibility(View.GONE);
                }
                // Honours preview two: an empty list hides the section, and three or more honours
                // show two until expanded.
                honourlist = organization.getHonourlist();
                if (honourlist.size() == 0) {
                    hidden_ry.setVisibility(View.GONE);
                } else if (honourlist.size() > 2) {
                    for (int j = 0; j < 2; j++) {
                        honourlist1.add(honourlist.get(j));
                    }
                    slimAdapter5.updateData(honourlist1);
                } else if (honourlist.size() > 0) {
                    slimAdapter5.updateData(honourlist);
                    jg_ryjj_zk.setVisibility(View.GONE);
                }
                // Runs here because silist was assigned from the response above.
                initImg();
                for(Honour honour:honourlist){
                    ryjj_imagedata.add(honour.getPath());
                }

            }

            @Override
            public void onError(String e) {
            }

            @Override
            public void onLoading() {

            }
        });

    }

    /***
     * 评论
     */
    private void initData() {
        // Requests page 1 with a limit of 20, so at most the first twenty comments can be listed.
        // More than three shows a three-item preview with the expand button; one to three, or
        // none, hides the button.
        String url = "mobile/organization/getOrganizationComment?page=" + 1 + "&limit=" + 20 + "&organizationId=" + id;
        new MainClient<OrganizationComment>(this).getByAsyn(url, null, new ObjectCallBack<OrganizationComment>() {
            @Override
            public void onSuccess(HttpResult<OrganizationComment> response) {
                oclist = response.getList();
                if (oclist.size() > 3) {
                    jg_jzpl_zk.setVisibility(View.VISIBLE);
                    // Cleared first because initData runs again when the comment screen returns
                    // RESULT_OK for request 103, and the preview must not grow with each reload.
                    oclist1.clear();
                    for (int j = 0; j < 3; j++) {
                        oclist1.add(oclist.get(j));
                    }
                    slimAdapter6.updateData(oclist1);
                } else if (oclist.size() > 0) {
                    slimAdapter6.updateData(oclist);
                    jg_jzpl_zk.setVisibility(View.GONE);
                }else{
                    jg_jzpl_zk.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /***
     * 轮播图赋值
     */
    private void initImg() {
        // Adds one DefaultSliderView per image, cropped to fill. The indicator, animation and 5000
        // ms interval are set only when the list exists, so a null list leaves the slider
        // untouched.
        if (silist != null) {
            for (final Image image : silist) {
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                textSliderView.image(Config.SERVER_RESOURCE + image.getPath()).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                textSliderView.bundle(new Bundle());
                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.jg_page));
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(5000);
        }
    }

    private void initNum() {
        // The reply and any error are ignored; nothing on screen depends on this call.
        String url = "mobile/organization/changeOrganizationVolume?id=" + id;
        new MainClient<Organization>(this).getByAsyn(url, null, new ObjectCallBack<Organization>() {
            @Override
            public void onSuccess(HttpResult<Organization> response) {

            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initIsgz(){
        // Asks for type 1 follow records between the current user and this organization. Any
        // returned record switches the button to the followed look and sets type to 1; an empty
        // list keeps the default look and type 0.
        String url="mobile/UserApi/getFollwGz?type=1&userId="+App.init().user.getId()+"&otherid="+id;
        new MainClient<Guanzhu>(this).getByAsyn(url, null, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onSuccess(HttpResult<Guanzhu> response) {
                if(response.getList().size()>0){
                    type = 1;
                    video_gz.setText("已关注");
                    video_gz.setTextColor(getResources().getColor(R.color.orgn_top));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_lanbian);
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initGz(){
        // The button stays unclickable while the request is pending, so a second tap cannot start
        // another one. Status 200 switches to the followed look, sets type to 1 and re-enables the
        // button; other statuses show the server's message.
        video_gz.setClickable(false);
        Guanzhu guanzhu=new Guanzhu();
        guanzhu.setOtherid(id);
        guanzhu.setType(1);
        guanzhu.setUserid(App.init().user.getId());
        new MainClient<Guanzhu>(this).postByAsyn("mobile/UserApi/saveUserfollow", guanzhu, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onSuccess(HttpResult<Guanzhu> response) {
                if (response.getStatus() == 200) {
                    type = 1;
                    video_gz.setText("已关注");
                    video_gz.setTextColor(getResources().getColor(R.color.orgn_top));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_lanbian);
                    video_gz.setClickable(true);

                } else {
                    Toast.makeText(JigouDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initQxGz(){
        // Mirrors initGz with a GET to the delete endpoint; status 200 restores the + 关注 look,
        // sets type to 0 and re-enables the button.
        video_gz.setClickable(false);
        String url="/mobile/UserApi/delFowoherid?type=1&userId="+App.init().user.getId()+"&otherid="+id;
        new MainClient<Guanzhu>(this).getByAsyn(url, null, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onSuccess(HttpResult<Guanzhu> response) {
                if (response.getStatus() == 200) {
                    type = 0;
                    video_gz.setText("+ 关注");
                    video_gz.setTextColor(getResources().getColor(R.color.text_orange));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_huangbian);
                    video_gz.setClickable(true);
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code used when opening PinglunActivity, so a successful comment
        // reloads the comment list.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            initData();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap(Bundle savedInstanceState) {
        // The MapView must get its onCreate before getMap is used. The map is then made static,
        // with no location dot, controls or gestures, so the only interaction left is the click
        // listener that calls amapClick.
        jiaoyu_map.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = jiaoyu_map.getMap();

        }
        mUiSettings = aMap.getUiSettings();
        aMap.setOnMyLocationChangeListener(onLocationChangedListener);
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        mUiSettings.setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示，
        mUiSettings.setCompassEnabled(false);// 设置默认指南针是否显示，
        mUiSettings.setScaleControlsEnabled(false);// 设置默认比例尺是否显示，
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，
        mUiSettings.setAllGesturesEnabled(false);//设置地图是否可以手势操作
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                amapClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed together with the activity, after the superclass call.
        jiaoyu_map.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        jiaoyu_map.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        jiaoyu_map.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        jiaoyu_map.onSaveInstanceState(outState);
    }

    /**
     * Three outcomes. With no signed-in user the AlertViewConfig window appears; a non-VIP user
     * gets the VIP popup; a VIP user is sent to the map app's route scheme with the organization's
     * coordinates as destination. If that package is not installed, nothing happens.
     */
    public void amapClick() {
        if (App.init().getCurrentUser() != null && App.init().getCurrentUser().getId() > 0) {
            if (App.init().getCurrentUser().getIsVip() == 0) {
                ktVip();
            } else {
                if (AMapUtils.isPackageInstalled(this, AMapUtils.GAODE_PACKAGENAME)) {
                    // The source latitude and longitude are left empty; only the destination comes
                    // from the organization record, which must already be loaded.
                    StringBuffer stringBuffer = new StringBuffer().append("androidamap://route?sourceApplication=").append("appName")
                            .append("&slat=").append("").append("&slon=").append("")
                            .append("&sname=我的位置").append("&dlat=").append(organization.getLat())
                            .append("&dlon=").append(organization.getLng())
                            .append("&dname=目的地").append("&dev=").append(0).append("&t=").append(2);
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                    startActivity(intent);
                }
            }
        } else {
            AlertViewConfig.init(this, _this, this).alertWindow();
        }

    }

    /***
     * 地图 导航 开通VIP
     */
    public void ktVip() {
        // Needs the list from initVipPrice(0). The first option is preselected and the popup is
        // built with its price, then shown centred while the activity window is dimmed to 30%
        // alpha. A missing or empty list only shows a toast.
        if (vipPriceList != null && vipPriceList.size() > 0) {
            VipPrice vipPrice = vipPriceList.get(0);
            vipPrice.setSelect(1);
            initPayWindow(vipPrice.getPrice(), 1);
            window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
            // priceAdapter is assigned in the popup's initView, so this call relies on that having
            // run during initPayWindow.
            priceAdapter.updateData(vipPriceList);
            window.showAtLocation(_this, Gravity.CENTER, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        } else {
            Toast.makeText(this, "暂未开通", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The parameter shadows the follow field type, so the check in the callback reads this
     * argument; only status 200 with type 0 stores the list.
     */
    private void initVipPrice(final int type) {
        String url = "mobile/UserApi/Vipprice?type=" + type;
        new MainClient<VipPrice>(this).getByAsyn(url, null, new ObjectCallBack<VipPrice>() {
            @Override
            public void onSuccess(HttpResult<VipPrice> response) {
                if (response.getStatus() == 200) {
                    if (type == 0) {
                        vipPriceList = response.getList();
                    }
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initPayWindow(final double price, final int type) {

        // The popup is 70% of the screen width, for example 756 px on a 1080 px display, and wraps
        // its content height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (dm.widthPixels * 0.7);
        window = new CommonPopupWindow(this, R.layout.pay_window, width, LinearLayout.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                final TextView pay_price = (TextView) view.findViewById(R.id.pay_price);
                pay_price.setText("" + price);
                ((TextView) view.findViewById(R.id.window_title)).setText("地图导航为VIP功能");
                RecyclerView rec = (RecyclerView) view.findViewById(R.id.zengzhi_payrc);
                rec.setLayoutManager(new FlowLayoutManager());
                TextView pay = (TextView) view.findViewById(R.id.commit_pay);
                pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // vipPrice1 is set by this point because binding the preselected item
                        // assigns it, so buyVip gets that option's id.
                        buyVip(vipPrice1.getId());

                    }
                });
                priceAdapter = SlimAdapter.create().register(R.layout.pay_rc_item, new SlimInjector<VipPrice>() {
                    @Override
                    public void onInject(VipPrice data, IViewInjector injector) {
                        // Binding mirrors the select flag: the selected item gets pay_mothstyle
                        // with white text and becomes vipPrice1, while the others get
                        // pay_mothstyle2 with black text.
                        if (data.getSelect() == 1) {
                            vipPrice1 = data;
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle);
                            injector.textColor(R.id.pay_item_text, getResources().getColor(R.color.white));
                        } else {
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle2);
                            injector.textColor(R.id.pay_item_text, getResources().getColor(R.color.black));
                        }
                        injector.text(R.id.pay_item_text, data.getOpenMonth() + "个月")
                                .clicked(R.id.pay_item_text, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tapped item's VipPrice comes back from the tag set
                                        // below, and the price label then follows it.
                                        vipPrice1 = (VipPrice) v.getTag();
                                        // Type 1 re-marks the selection in the list.
                                        initList(type);
                                        pay_price.setText("" + vipPrice1.getPrice());
                                    }
                                }).tag(R.id.pay_item_text, data);
                    }
                }).attachTo(rec);

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Closing the popup by any route undoes the dimming from ktVip by restoring alpha
                // 1 and clearing the dim flag.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                        lp1.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp1);
                    }
                });
            }

            @Override
            protected void initEvent() {
            }
        };
    }

    /**
     * Makes exactly one entry in vipPriceList selected, the one whose id matches vipPrice1, then
     * rebinds the list.
     */
    private void initList(int type) {
        // Any type other than 1 does nothing. Matching is by id, so choosing an option with id 3
        // leaves only id 3 at select 1, and the rebind assigns vipPrice1 to that entry again.
        if (type == 1) {
            for (int i = 0; i < vipPriceList.size(); i++) {
                VipPrice vipPrice = vipPriceList.get(i);
                vipPrice.setSelect(0);
                if (vipPrice.getId() == vipPrice1.getId()) {
                    vipPrice.setSelect(1);
                }
                vipPriceList.set(i, vipPrice);
            }
            priceAdapter.updateData(vipPriceList);
        }
    }


    /**
     * One listener serves fixed buttons and adapter items; the item cases read their model object
     * from the view's tag.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.jg_jj_zk:
                    // The tag serves as both state and storage. When it reads "0", the intro's
                    // current height is saved into the tag and the text grows to wrap its content;
                    // otherwise the saved height is parsed back and the tag reset to 0. The tag
                    // must start as "0" or an integer string.
                    if (("" + v.getTag()).equals("0")) {
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) jg_jj.getLayoutParams();
                        v.setTag(rl.height);
                        rl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        jg_jj.setLayoutParams(rl);
                    } else {
                        RelativeLayout.LayoutParams m = (RelativeLayout.LayoutParams) jg_jj.getLayoutParams();
                        m.height = Integer.parseInt("" + v.getTag());
                        jg_jj.setLayoutParams(m);
                        v.setTag(0);
                    }
                    break;
                // Each expand case swaps between the full and preview lists. With seven courses,
                // the first tap shows seven and the next shows four again.
                case R.id.jg_kecheng_zk:
                    if (is_jg_kecheng_zk == 0) {
                        is_jg_kecheng_zk = 1;
                        slimAdapter.updateData(courseList);
                    } else {
                        slimAdapter.updateData(courseList1);
                        is_jg_kecheng_zk = 0;
                    }
                    break;
                case R.id.jg_teachers_zk:
                    if (is_jg_teachers_zk == 0) {
                        is_jg_teachers_zk = 1;
                        slimAdapter1.updateData(teacherlist);
                    } else {
                        slimAdapter1.updateData(teacherlist1);
                        is_jg_teachers_zk = 0;
                    }
                    break;
                case R.id.jg_jxcg_zk:
                    if (is_jg_jxcg_zk == 0) {
                        is_jg_jxcg_zk = 1;
                        slimAdapter2.updateData(alist);
                    } else {
                        slimAdapter2.updateData(alist1);
                        is_jg_jxcg_zk = 0;
                    }
                    break;
                case R.id.jg_hj_zk:
                    if (is_jg_hj_zk == 0) {
                        is_jg_hj_zk = 1;
                        slimAdapter3.updateData(oelist);
                    } else {
                        is_jg_hj_zk = 0;
                        slimAdapter3.updateData(oelist1);
                    }
                    break;
                case R.id.jg_vedio_zk:
                    if (is_jg_vedio_zk == 0) {
                        is_jg_vedio_zk = 1;
                        slimAdapter4.updateData(videolist);
                    } else {
                        is_jg_vedio_zk = 0;
                        slimAdapter4.updateData(videolist1);
                    }
                    break;
                case R.id.jg_ryjj_zk:
                    if (is_jg_ryjj_zk == 0) {
                        is_jg_ryjj_zk = 1;
                        slimAdapter5.updateData(honourlist);
                    } else {
                        is_jg_ryjj_zk = 0;
                        slimAdapter5.updateData(honourlist1);
                    }
                    break;
                case R.id.jg_kc_itme:
                    Course course = (Course) v.getTag();
                    intent = new Intent(JigouDetailActivity.this, KechengDetailActivity.class);
                    intent.putExtra("id", course.getId());
                    startActivity(intent);
                    break;
                // This check uses App.init().user only, while the comment, map and follow cases
                // also require getCurrentUser().getId() above 0.
                case R.id.jg_lqyhq:
                    if (App.init().user != null) {
                        intent = new Intent(JigouDetailActivity.this, JgYhqActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else {
                        AlertViewConfig.init(JigouDetailActivity.this, _this, JigouDetailActivity.this).alertWindow();
                    }
                    break;
                case R.id.jg_jzpl_btn:
                    if (App.init().getCurrentUser() != null && App.init().getCurrentUser().getId() > 0) {
                        intent = new Intent(JigouDetailActivity.this, PinglunActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("organizationId", id);
                        // Started for a result so that onActivityResult can reload the comments
                        // for request 103.
                        startActivityForResult(intent, 103);
                    } else {
                        AlertViewConfig.init(JigouDetailActivity.this, _this, JigouDetailActivity.this).alertWindow();

                    }
                    break;
                case R.id.jg_jzpl_zk:
                    if (is_jg_jzpl_zk == 0) {
                        is_jg_jzpl_zk = 1;
                        slimAdapter6.updateData(oclist);

                    } else {
                        is_jg_jzpl_zk = 0;
                        slimAdapter6.updateData(oclist1);
                    }
                    break;
                case R.id.btn:
                    Video video = (Video) v.getTag();
                    intent = new Intent(JigouDetailActivity.this, VideoDetailActivity.class);
                    intent.putExtra("id", video.getId());
                    startActivity(intent);
                    break;
                // shouqi and lxxx_view both collapse the contact panel back to the jy_lxxx bar.
                case R.id.shouqi:
                    jy_lxxx.setVisibility(View.VISIBLE);
                    lxxx_view.setVisibility(View.GONE);
                    break;
                case R.id.lxxx_btn:
                    Intent intent1 = new Intent(JigouDetailActivity.this, AgreementActivity.class);
                    intent1.putExtra("id", 1L);
                    startActivity(intent1);
                    break;
                case R.id.lxxx_view:
                    lxxx_view.setVisibility(View.GONE);
                    jy_lxxx.setVisibility(View.VISIBLE);
                    break;
                // Opens chat with kfUserId "0", empty user names and ids converted to strings. The
                // organization name is read here, so the record must have loaded first.
                case R.id.jy_lxxx:

                    if (App.init().user != null) {
                        Intent intent2 = new Intent(JigouDetailActivity.this, ChatActivity.class);
                        intent2.putExtra("kfUserId", "0");
                        intent2.putExtra("userId", App.init().user.getId() + "");
                        intent2.putExtra("organId", id + "");
                        intent2.putExtra("organName", organization.getName());
                        intent2.putExtra("userName", "");
                        intent2.putExtra("kfUserName", "");
                        startActivity(intent2);
                    } else {
                        AlertViewConfig.init(JigouDetailActivity.this, _this, JigouDetailActivity.this).alertWindow();
                    }
                    break;
                // A signed-in user with type 1 unfollows and any other value follows; without a
                // user, the AlertViewConfig window appears.
                case R.id.video_gz:
                    if (App.init().getCurrentUser() != null && App.init().getCurrentUser().getId() > 0) {
                        if(type==1) {
                            initQxGz();
                        }else{
                            initGz();
                        }
                    } else {
                        AlertViewConfig.init(JigouDetailActivity.this, _this, JigouDetailActivity.this).alertWindow();
                    }
                    break;
            }
        }
    };

    /**
     * Registered in initAMap, where location is turned off, and the callback body is empty.
     */
    AMap.OnMyLocationChangeListener onLocationChangedListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
        }
    };

    /**
     * Requests a WeChat order for the chosen price id, passing the current user's id as organId,
     * so a signed-in user is required. On status 200 the model is stored, the popup closed and
     * wxPay called; other statuses and errors leave the popup open.
     */
    private void buyVip(Long id) {
        String url = "mobile/wx/wxOrganPay?vipPriceId=" + id + "&organId=" + App.init().getCurrentUser().getId();
        new MainClient<WXPAyModel>(this).getByAsyn(url, null, new ObjectCallBack<WXPAyModel>() {
            @Override
            public void onSuccess(HttpResult<WXPAyModel> response) {
                if (response.getStatus() == 200) {
                    wxPay = response.getData();
                    window.getPopupWindow().dismiss();
                    wxPay();
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void wxPay() {
        // Copies the server's prepay fields into a PayReq. The timestamp is cut to its first 10
        // characters, so it must have at least 10.
        PayReq req = new PayReq();
        req.appId = wxPay.getAppid();
        req.partnerId = wxPay.getPartnerid();
        req.prepayId = wxPay.getPrepayid();
        req.nonceStr = wxPay.getNoncestr();
        req.timeStamp = wxPay.getTimestamp().substring(0, 10);
        req.packageValue = wxPay.getPackageValue();
        req.sign = wxPay.getSign();
        req.extData = "app data"; // optional

        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        api.sendReq(req);
    }
}
