/*
 * Shows one course, fetched by the id passed in the intent, with its image slider and comment
 * list, and starts a WeChat payment for it. onCreate binds the views through initView, which runs
 * initCommon to wire the listeners and the comment adapter before initData and initPl start their
 * requests, so both callbacks find their views and adapter ready. Tapping ck_ljbm goes through
 * buyCourse, which asks the server for payment parameters, stores them in wxPay and lets wxPay()
 * hand a PayReq to api. The outcome is handled by a receiver for "order" broadcasts, registered in
 * onCreate and unregistered in onDestroy. Returning RESULT_OK from PinglunActivity (request 102)
 * reloads the comments.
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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Course;
import com.renvoto.xiangguoedu.model.Image;
import com.renvoto.xiangguoedu.model.OrganizationComment;
import com.renvoto.xiangguoedu.model.WXPAyModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.AlertViewConfig;
import com.renvoto.xiangguoedu.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class KechengDetailActivity extends BaseActivity {
    private SliderLayout mDemoSlider;
    private ArrayList<Image> imgList;
    private List<OrganizationComment> oclist;
    private RecyclerView jg_jzpl;
    private CircleImageView teacher_img;
    private TextView kc_teacher;//课程老师
    private TextView kc_title;//课程标题
    private TextView kc_price;//课程价格
    private TextView kc_time;//课程时间
    private TextView kc_teacher_jj;//老师简介
    private TextView kc_jj;
    private TextView ck_price1;
    private TextView ck_ljbm;
    private ImageView back;
    /**
     * Stays 0 when the intent has no "id" extra; it is used in both request URLs and passed on as
     * courseId to the comment screen.
     */
    private long id = 0;
    /**
     * Null until initData gets a 200 response; buyCourse does nothing while it is null.
     */
    private Course course;
    private SlimAdapter slimAdapter;
    /**
     * Set just before wxPay() is called, because wxPay() reads its fields from here.
     */
    private WXPAyModel wxPay;
    private TextView kg_jzpl_btn;
    private IWXAPI api;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kecheng_detail);
        id = getIntent().getLongExtra("id", 0);
        initView();
//        注册动态广播
        initReceiver();
//         通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }


    public void initView() {

        kg_jzpl_btn = (TextView) findViewById(R.id.kg_jzpl_btn);

        teacher_img = (CircleImageView) findViewById(R.id.teacher_img);
        kc_teacher = (TextView) findViewById(R.id.kc_teacher);
        kc_title = (TextView) findViewById(R.id.kc_title);
        kc_price = (TextView) findViewById(R.id.kc_price);
        kc_time = (TextView) findViewById(R.id.kc_time);
        kc_teacher_jj = (TextView) findViewById(R.id.kc_teacher_jj);
        kc_jj = (TextView) findViewById(R.id.kc_jj);

        ck_price1 = (TextView) findViewById(R.id.ck_price1);
        ck_ljbm = (TextView) findViewById(R.id.ck_ljbm);

        back = (ImageView) findViewById(R.id.back);
        mDemoSlider = (SliderLayout) findViewById(R.id.kecheng_view);
        jg_jzpl = (RecyclerView) findViewById(R.id.jg_jzpl);
        // initCommon must run first: it creates imgList and slimAdapter, which the callbacks of
        // initData and initPl use.
        initCommon();
        initData();
        initPl();
    }

    private void initCommon() {
        imgList = new ArrayList<>();
//其余通用事件
        back.setOnClickListener(onClickListener);
        ck_ljbm.setOnClickListener(onClickListener);
        kg_jzpl_btn.setOnClickListener(onClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        jg_jzpl.setLayoutManager(manager);
//        评论列表
        slimAdapter = SlimAdapter.create()
                .register(R.layout.jg_jzpl, new SlimInjector<OrganizationComment>() {
                    @Override
                    public void onInject(OrganizationComment jgpl, IViewInjector injector) {
                        // The avatar URL is Config.SERVER_RESOURCE with the comment's user path
                        // appended.
                        Picasso.with(KechengDetailActivity.this).load(Config.SERVER_RESOURCE + jgpl.getUserPath())
                                .into((ImageView) injector.findViewById(R.id.image));
                        // The nickname and a colon are shown in blue, followed by the content in
                        // the default color; for nickname "A" and content "hi" the row reads
                        // "A:hi" with "A:" colored.
                        Spanned text = Html.fromHtml("<font color='#0177FF'>" + jgpl.getNickName() + ":" + "</font>" + jgpl.getContent());
                        TextView content = injector.findViewById(R.id.name);
                        content.setText(text);
//                      如果回复内容存在
                        if (jgpl.getHuifu() != null) {
                            Spanned huifu = Html.fromHtml("<font color='#0177FF'>" + "机构回复:" + "</font>" + jgpl.getHuifu().getContent());
                            TextView huifu_name = injector.findViewById(R.id.huifu_name);
                            huifu_name.setText(huifu);
                            injector.findViewById(R.id.huifu).setVisibility(View.VISIBLE);
                        } else {
//                      如果回复不存在则隐藏
                            RelativeLayout relativeLayout = injector.findViewById(R.id.huifu);
                            relativeLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .attachTo(jg_jzpl);
    }


    /*
   创建轮播图
    */
    private void initImg() {

//      循环添加图片
        for (Image img : imgList) {
            // Each image becomes one slider page, its URL built from Config.SERVER_RESOURCE plus
            // the image path.
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView
                    .image(Config.SERVER_RESOURCE + img.getPath())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(onSliderClickListener);

            // The Bundle attached here is what onSliderClickListener reads back through
            // getBundle().
            sliderView.bundle(new Bundle());
            mDemoSlider.addSlider(sliderView);
        }
        // The slider uses the layout's kecheng_page indicator and advances every 5000 ms.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.kecheng_page);
        mDemoSlider.setCustomIndicator(pagerIndicator);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(5000);
    }

    /*
    初始化视图及数据
     */
    private void initData() {
        String url = "mobile/course/getCourseById?id=" + id;
        new MainClient<Course>(this).getByAsyn(url, null, new ObjectCallBack<Course>() {
            @Override
            public void onSuccess(HttpResult<Course> t) {
                // On any status other than 200 the server message is shown and nothing is filled
                // in, so course stays null.
                if (t.getStatus() != 200) {
                    Toast.makeText(KechengDetailActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                course = t.getData();
                kc_teacher.setText(course.getTeachername());
                kc_title.setText(course.getName());
                // The price is prefixed with the yen sign; the same text is repeated in ck_price1.
                kc_price.setText("￥" + course.getPrice().toString());
                String s = course.getStime();
                String e = course.getEtime();
                // Only the first 10 characters of each time are kept, so both strings must have at
                // least 10 characters or substring throws; a value shaped like yyyy-MM-dd HH:mm:ss
                // becomes yyyy-MM-dd.
                String a = s.substring(0, 10);
                String b = e.substring(0, 10);
                kc_time.setText(a + "-" + b);
                kc_teacher_jj.setText(course.getTeacherdescript());
                kc_jj.setText(course.getContent());
                ck_price1.setText("￥" + course.getPrice().toString());
                // The timg placeholder stays visible until Picasso loads the teacher image.
                Picasso.with(KechengDetailActivity.this).load(Config.SERVER_RESOURCE + course.getTeacherpath())
                        .placeholder(R.mipmap.timg)
                        .into(teacher_img);

//            如果图片不存在，不创建轮播
                if (course.getImagelist() != null && course.getImagelist().size() != 0) {
                    imgList = course.getImagelist();
                    initImg();
                }
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /*
    获取评论数据
     */
    private void initPl() {
        // Fetches at most 20 comments, with no paging; onActivityResult calls this again after a
        // new comment is posted.
        String url = "mobile/UserApi/getCoursecm?limit=20&courseId=" + id;
        new MainClient<OrganizationComment>(this).getByAsyn(url, null, new ObjectCallBack<OrganizationComment>() {
            @Override
            public void onSuccess(HttpResult<OrganizationComment> t) {
                // The status is not checked here; the adapter's data is replaced with whatever
                // list the response holds.
                oclist = t.getList();
                slimAdapter.updateData(oclist);
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void buyCourse() {
//        课程未加载时不下单，未登录时提示登录
        if (course == null) {
            return;
        }
        // A missing user or a user id of 0 or below counts as logged out; AlertViewConfig shows
        // its window anchored to ck_ljbm instead of placing an order.
        if (App.init().user == null || App.init().user.getId() <= 0) {
            AlertViewConfig.init(this, ck_ljbm, this).alertWindow();
            return;
        }
        // The server returns the parameters needed to start a WeChat payment for this course and
        // user.
        String url = "mobile/course/wxPay?courseId=" + course.getId() + "&userId=" + App.init().user.getId();
        new MainClient<WXPAyModel>(this).getByAsyn(url, null, new ObjectCallBack<WXPAyModel>() {
            @Override
            public void onSuccess(HttpResult<WXPAyModel> t) {
//                调起微信支付
                if (t.getStatus() == 200) {
                    // The field must be set before wxPay() runs, since that method reads it.
                    wxPay = t.getData();
                    wxPay();
                } else {
                    Toast.makeText(KechengDetailActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(String errMsg) {
                // Only request failures land here; a non-200 reply is handled in onSuccess.
                Toast.makeText(KechengDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /*
    调起微信支付
     */
    private void wxPay() {
        PayReq request = new PayReq();
        request.appId = wxPay.getAppid();
        request.partnerId = wxPay.getPartnerid();
        request.prepayId = wxPay.getPrepayid();
        request.nonceStr = wxPay.getNoncestr();
        // Only the first 10 characters of the timestamp are sent; for "1234567890123" the request
        // gets "1234567890".
        request.timeStamp = wxPay.getTimestamp().substring(0, 10);
        request.packageValue = wxPay.getPackageValue();
        request.sign = wxPay.getSign();
        request.extData = "app data";
        // The outcome is not returned here; the receiver from initReceiver handles the "order"
        // broadcast carrying the status.
        api.sendReq(request);
    }


    /*
    轮播图点击事件
     */
    private BaseSliderView.OnSliderClickListener onSliderClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            // Shows the "extra" value of the slide's Bundle, turned into a string.
            showToast(slider.getBundle().get("extra") + "");
        }
    };
    private ViewPagerEx.OnPageChangeListener onPageChangeListener = new ViewPagerEx.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("slider", "Page Changed: " + position);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three ids handled here are the views that initCommon gave this listener.
            int vid = v.getId();
            switch (vid) {
                case R.id.back:
                    finish();
                    break;
                case R.id.ck_ljbm:
//                    调起微信支付
                    buyCourse();
                    break;
                case R.id.kg_jzpl_btn:
                    // type 1 and the course id tell PinglunActivity what to comment on; request
                    // code 102 is matched in onActivityResult.
                    Intent intent = new Intent(KechengDetailActivity.this, PinglunActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("courseId", id);
                    startActivityForResult(intent, 102);
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comments are reloaded only when the comment screen for request 102 returns
        // RESULT_OK.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            initPl();
        }
    }

    /**
     * 注册动态广播接收器来接收微信支付返回的结果
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without a "status" extra are ignored. Status 0 opens MyKechengActivity,
                // 2 shows the cancel message, and any other value shows the failure message.
                if (intent != null && intent.hasExtra("status")) {
                    int status = intent.getIntExtra("status", -1);
                    if (status == 0) {
                        Intent orderIntent = new Intent(KechengDetailActivity.this, MyKechengActivity.class);
                        startActivity(orderIntent);
                    } else if (status == 2) {
                        Toast.makeText(KechengDetailActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(KechengDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
        // 注册接收广播的过滤器
        IntentFilter filter = new IntentFilter("order");
        // Registered once in onCreate, so the unregisterReceiver call in onDestroy always finds it
        // registered.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销动态广播接收器
        unregisterReceiver(receiver);
    }

}
