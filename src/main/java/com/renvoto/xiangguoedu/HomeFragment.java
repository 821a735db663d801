/*
 * Builds the app's home screen inside a support Fragment. It inflates the layout and reads the
 * stored login id, then starts separate asynchronous MainClient requests. These fill an image
 * slider, a four-column category grid, two article lists, two ad images, recommended coupons, a
 * featured organization list and a growth-stage panel. Each onSuccess stores the returned list in
 * a field and then binds it to a view; onLoading and onError do nothing. One shared click
 * listener, chosen by view id, opens detail screens, toggles the stage panel or steps through
 * stages. The stage panel needs getGrowAll to finish before initDataByUser runs, because that
 * method matches its reply against listGrow.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.model.Banner;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.Grow;
import com.renvoto.xiangguoedu.model.Lable;
import com.renvoto.xiangguoedu.model.LevelTree;
import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.model.OrganizationCategory;
import com.renvoto.xiangguoedu.model.ScrollImg;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.AlertViewConfig;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class HomeFragment extends Fragment {
    /**
     * Slider that initScollImg fills; slides are appended to whatever it already holds, never
     * cleared.
     */
    private SliderLayout mDemoSlider;
    private SlimAdapter adapter;
    private SlimAdapter adtNews;
    private SlimAdapter adtNews2;
    /**
     * Article lists kept by the two news requests; each is replaced whole on every successful
     * reply.
     */
    private List<News> news;
    private List<News> news2;
    private List<Banner> ads;
    private List<Grow> listGrow;
    private List<Organization> organizationList;
    private List<ScrollImg> banners;
    private List<OrganizationCategory> gradeList;
    /**
     * Position in listGrow of the stage now shown in the panel. initDataByUser sets it, and the
     * left and right arrows move it; it stays 0 until a match is found.
     */
    private int gradeindex=0;
    private TextView tvLevel;
    private TextView tvTreeName;
    private TextView tvTreeDate;
    private TextView tvTreeContent;
    private LinearLayout llTree;
    private LinearLayout home_zxzxgd;
    private LinearLayout home_zskgd;
    private ImageView home_right;
    private ImageView home_left;
    private RecyclerView recyclerView;
    private RecyclerView rvNews;
    private RecyclerView rvNews2;
    private ImageView ivAd1;
    private ImageView ivAd2;
    /**
     * Category labels from the quick-button request; each is also the tag of its grid cell.
     */
    List<Lable> quickButtons;
    /**
     * Recommended coupons; Xsyh binds them, and initData calls Xsyh only when this list is
     * non-empty.
     */
    private List<Coupon>  list;
    private SlimAdapter xsyh_adapter;
    private TextView zhuce;
    private RecyclerView xsyh_rc;
    private SlimAdapter jxadapter;
    private RecyclerView rsv_organjx;
    private TextView zjy_search;
    private EditText search_id;
    private SharedPreferences pref;
    /**
     * The "id" long from default shared preferences, or -1 when absent. Any value above 0 counts
     * as logged in, and the same value is copied into userId.
     */
    private long isLogin;
    /**
     * User id sent as a query parameter. It stays 0 for a logged-out user unless initData finds a
     * current user in App.
     */
    private long userId=0;
    /**
     * Grade sent to getGrowByUser: 0 when logged out, otherwise the current user's child knowledge
     * category id.
     */
    private long gradeId=0;

    /**
     * Creates the fragment without an arguments bundle; all setup happens in onCreateView.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and not yet attached, so the loaders below reach it through fields
        // set by initView and not through getView().
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // -1 is the default, so a missing key reads as logged out.
        isLogin = pref.getLong("id", -1);
        if (isLogin>0){
            this.userId=isLogin;
            // Runs only when logged in, and takes the grade from the current user held by App.
            this.gradeId=App.init().getCurrentUser().getChildKnowledgecategoryId();
        }
        // Order matters. initView fills the view fields that everything after it uses. initCommon
        // builds jxadapter before initjxOrganData can update it. loadNews2Data sends the userId
        // taken from preferences, because initData, which may overwrite userId, runs after it.
        initView(view);
        initCommon();
        initScollimgData();
        initQuickButtons();
        initjxOrganData();
        loadNewsData();
        loadNews2Data();
        loadAdsData();
        initData();
        getGrowAll();
        return view;
    }

    /**
     * Looks up every view field once. It must run before any method that touches those fields or
     * before a reply arrives, or those calls would hit null.
     */
    public void initView(View view) {
        xsyh_rc=view.findViewById(R.id.xsyh_rc);
        mDemoSlider = view.findViewById(R.id.home_view);
        recyclerView = view.findViewById(R.id.rsv_quick);
        rvNews = view.findViewById(R.id.rsv_news);
        rvNews2 = view.findViewById(R.id.rsv_news2);
        ivAd1 = view.findViewById(R.id.iv_ad1);
        ivAd2 = view.findViewById(R.id.iv_ad2);
        tvLevel = view.findViewById(R.id.tv_level);
        // The level text doubles as the toggle that shows or hides the stage panel.
        tvLevel.setOnClickListener(onClickListener);
        llTree = view.findViewById(R.id.ll_tree);
        tvTreeName = view.findViewById(R.id.tv_treename);
        tvTreeDate = view.findViewById(R.id.tv_treedate);
        tvTreeContent = view.findViewById(R.id.tv_treecontent);
        home_zxzxgd=view.findViewById(R.id.home_zxzxgd);
        home_zskgd=view.findViewById(R.id.home_zskgd);
        home_right=view.findViewById(R.id.home_right);
        home_left=view.findViewById(R.id.home_left);
        zhuce=view.findViewById(R.id.zhuce);

        zjy_search=view.findViewById(R.id.zjy_search);
        search_id=view.findViewById(R.id.search_id);
        rsv_organjx=view.findViewById(R.id.rsv_organjx);
    }

    /**
     * Wires the shared click listener to the fixed buttons and hides the register link for
     * logged-in users. It also sets up the organization list with an empty adapter that
     * initjxOrganData fills later.
     */
    private void initCommon() {
        home_zxzxgd.setOnClickListener(onClickListener);
        home_zskgd.setOnClickListener(onClickListener);
        home_right.setOnClickListener(onClickListener);
        home_left.setOnClickListener(onClickListener);
        zhuce.setOnClickListener(onClickListener);
        zjy_search.setOnClickListener(onClickListener);
        // Drops focus from the search box so opening the screen does not start editing it.
        search_id.clearFocus();
        if (isLogin>0){
            zhuce.setVisibility(View.GONE);
        }
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rsv_organjx.setLayoutManager(manager);
        // Binds each Organization to one zjy_item row. The Organization is stored as the tag of
        // rv_jgitem, so the shared listener reads it back with v.getTag() to get the id it passes
        // on.
        jxadapter = SlimAdapter.create().register(R.layout.zjy_item, new SlimInjector<Organization>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(final Organization data, IViewInjector injector) {
                injector
                        .text(R.id.zjy_item_title , data.getName())
                        .text(R.id.zjy_item_content,data.getContent())
                        .text(R.id.zjy_item_dizhi,data.getAddress())
                        .text(R.id.zjy_item_lll,data.getVolume());
                injector.tag(R.id.rv_jgitem, data);
                injector.clicked(R.id.rv_jgitem, onClickListener);
                TextView zjy_item_xxs=(TextView)injector.findViewById(R.id.zjy_item_xxs);
                ImageView iv_xx=(ImageView)injector.findViewById(R.id.zjy_item_xx);
                ImageView zjy_vip=(ImageView)injector.findViewById(R.id.zjy_vip);
                //判断是不是vip用户
                if (data.getIsVip()==0){
                    zjy_vip.setVisibility(View.GONE);
                }else {
                    zjy_vip.setVisibility(View.VISIBLE);
                }
                //判断星级显示背景图
                iv_xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                // A star string that is null, empty or the literal text "null" counts as 0. Any
                // other text must parse as a double.
                Double xx=Double.parseDouble(data.getStar()!=null&&!data.getStar().equals("")&&!data.getStar().equals("null")?data.getStar():"0");
                // Whole ratings 0 through 5 get the odd images star001, star003 … star011, and
                // ratings strictly between two whole numbers get the even image in between. For
                // example, 3.5 fails every test up to xx>3&&xx<4 and gets star008, while exactly 4
                // gets star009.
                if (xx==0) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                } else if (xx>0&&xx<1) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star002));
                } else if (xx==1) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star003));
                } else if (xx>1&&xx<2) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star004));
                } else if (xx==2) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star005));
                } else if (xx>2&&xx<3) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star006));
                } else if (xx==3) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star007));
                } else if (xx>3&&xx<4) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star008));
                } else if (xx==4) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star009));
                } else if (xx>4&&xx<5) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star010));
                } else if (xx==5) {
                    iv_xx.setBackground(getResources().getDrawable(R.mipmap.star011));
                }
                //判断星级显示具体数字
                zjy_item_xxs.setText(data.getStar());
                //图片
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.zjy_item_image));
            }
        }).attachTo(rsv_organjx);
    }
    //轮播图
    private void initScollimgData(){
        // Requests the slider entries. onSuccess hands them to initScollImg, and errors leave the
        // slider empty.
        MainClient<ScrollImg> client;
        client = new MainClient<ScrollImg>(getActivity());
        client.getByAsyn("mobile/UserApi/getUsergdt", null, new ObjectCallBack<ScrollImg>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<ScrollImg> res) {
                // Each slide is built from the list the server returns. An empty list adds no
                // slides, but the slider settings are still applied. A reply that comes after the
                // view is gone is dropped.
                if (getView() == null) return;
                banners = res.getList();
                initScollImg();
            }
        });
    }
    private void initScollImg(){
        // Each ScrollImg becomes one slide showing its name as the caption and its path as a
        // center-cropped image.
        for (ScrollImg file : banners) {
            DefaultSliderView  textSliderView = new DefaultSliderView(getActivity());
            textSliderView
                    .description(file.getName())
                    .image(Config.SERVER_RESOURCE + file.getPath())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(onSliderClickListener);
            // A bundle must be attached before getBundle can carry the slide's target URL. The
            // click listener reads it back under the key "data".
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putCharSequence("data", file.getUrl());
            mDemoSlider.addSlider(textSliderView);
        }
        // These settings are applied after the loop on every call, even when banners is empty.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        // getView() is used here; the callback above calls this only while the view exists.
        mDemoSlider.setCustomIndicator((PagerIndicator) getView().findViewById(R.id.home_page));
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Sets the slide duration to 5000 ms.
        mDemoSlider.setDuration(5000);
        mDemoSlider.addOnPageChangeListener(onPageChangeListener);
    }
    /**
     * 滑动图片整个绑定函数
     */
    private BaseSliderView.OnSliderClickListener onSliderClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            Intent intent=new Intent(getActivity(), WebInfoActivity.class);
            intent.putExtra("url", slider.getBundle().getCharSequence("data"));
            startActivity(intent);
        }
    };
    /**
     * 滑动时的绑定函数
     */
    private ViewPagerEx.OnPageChangeListener onPageChangeListener =new ViewPagerEx.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("slider_page", "Page Changed: " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shows top-level categories as a four-column grid. The adapter is built before the request is
     * sent, so the reply only has to hand it the list.
     */
    public void initQuickButtons() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(manager);
        adapter = SlimAdapter.create().register(R.layout.item_home_quick, new SlimInjector<Lable>() {
            @Override
            public void onInject(Lable data, IViewInjector injector) {
                injector.text(R.id.tv_name, data.getName());
                ImageView iv = injector.findViewById(R.id.iv_icon);
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into(iv);
                // The Lable is stored as the tag of rl_container; the shared listener casts it
                // back to read the id and name it passes on.
                injector.tag(R.id.rl_container, data);
                injector.clicked(R.id.rl_container, onClickListener);
            }
        }).attachTo(recyclerView);
        MainClient<Lable> client = new MainClient<Lable>(getActivity());
        // pId=0 and type=0 select the top-level categories.
        String url = "mobile/organization/getOrganizationCategoryfl?pId=0&type=0";
        client.getByAsyn(url, null, new ObjectCallBack<Lable>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<Lable> res) {
                quickButtons = res.getList();
                // Replaces the grid contents with the new list in one call.
                adapter.updateData(quickButtons);
            }
        });
    }

    /**
     * Fetches the latest articles. initNews builds the list only after the reply, so no adapter
     * exists for rvNews before then.
     */
    private void loadNewsData() {
        MainClient<News> client = new MainClient<News>(getActivity());
        client.getByAsyn("mobile/article/getTwoNewArticle", null, new ObjectCallBack<News>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<News> res) {
                news = res.getList();
                initNews();
            }
        });
    }

    /**
     * Each call creates a new adapter and adds another decoration to rvNews. With a space of 0 the
     * decoration adds no offset on any side.
     */
    private void initNews() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvNews.setLayoutManager(manager);
        rvNews.addItemDecoration(new SpacesItemDecoration(0));
        adtNews = SlimAdapter.create().register(R.layout.item_home_news, new SlimInjector<News>() {
            @Override
            public void onInject(final News data, IViewInjector injector) {
                injector
                        .text(R.id.tv_title, data.getTitle())
                        .text(R.id.tv_from, data.getAuthor())
                        .text(R.id.tv_views, data.getVolume()+"");
                injector.clicked(R.id.item_news, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(), ZhishikuInfoActivity.class);
                        // The whole News object goes into the intent, so News must be Serializable
                        // or Parcelable for this putExtra to compile.
                        intent.putExtra("data",data);
                        startActivity(intent);
                    }
                });
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.iv_main));
            }
        }).attachTo(rvNews);
        adtNews.updateData(news);
    }

    /**
     * Fetches the second article list for the user. The userId here is the value from preferences,
     * or 0 when logged out, because initData runs after this call.
     */
    private void loadNews2Data() {
        MainClient<News> client = new MainClient<News>(getActivity());
        String reqPath="mobile/article/getThreeArticle?userId="+userId;
        client.getByAsyn(reqPath, null, new ObjectCallBack<News>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<News> res) {
                news2 = res.getList();
                initNews2();
            }
        });
    }

    /**
     * Same binding as initNews but for rvNews2; the image is loaded before the view count is
     * filled, and the order makes no difference to the result.
     */
    private void initNews2() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvNews2.setLayoutManager(manager);
        rvNews2.addItemDecoration(new SpacesItemDecoration(0));
        adtNews2 = SlimAdapter.create().register(R.layout.item_home_news, new SlimInjector<News>() {
            @Override
            public void onInject(final News data, IViewInjector injector) {
                injector
                        .text(R.id.tv_title, data.getTitle())
                        .text(R.id.tv_from, data.getAuthor());
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.iv_main));
                injector.text(R.id.tv_views, data.getVolume()+"");
                injector.clicked(R.id.item_news, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(), ZhishikuInfoActivity.class);
                        intent.putExtra("data",data);
                        startActivity(intent);
                    }
                });
            }
        }).attachTo(rvNews2);
        adtNews2.updateData(news2);
    }

    /**
     * Fetches promotion banners; only the first two are ever shown.
     */
    private void loadAdsData() {
        MainClient<Banner> client = new MainClient<Banner>(getActivity());
        client.getByAsyn("mobile/UserApi/getBanneryhgg", null, new ObjectCallBack<Banner>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<Banner> res) {
                ads = res.getList();
                initAds();
            }
        });
    }

    private void initAds() {
        // The first banner goes to ivAd1 and the second to ivAd2; later entries are ignored. With
        // an empty list neither view's visibility is changed.
        if (ads.size() > 0) {
            ivAd1.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + ads.get(0).getPicPath()).into(ivAd1);
        }
        if (ads.size() > 1) {
            ivAd2.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + ads.get(1).getPicPath()).into(ivAd2);
        }
    }
    //优惠券信息
    private void Xsyh(){
        // Shows coupons in a two-column staggered grid. The type field picks the labels: 0 for a
        // discount, 1 for a minimum-spend reduction, 2 for a flash purchase, and 4 or 5 for a
        // trial. A row of any other type gets no binding, so it shows layout defaults or values
        // left from a recycled row.
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        xsyh_rc.setLayoutManager(manager);

        xsyh_adapter = SlimAdapter.create().register(R.layout.yhq_item, new SlimInjector<Coupon>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(final Coupon data, IViewInjector injector) {
                // yhq_yuan is the currency mark before the amount and yhq_z is the suffix after
                // it. Each branch shows at most one of the two.
                TextView textView1=(TextView)injector.findViewById(R.id.yhq_yuan);
                TextView textView2=(TextView)injector.findViewById(R.id.yhq_z);
                if (data.getType()==0){
                    injector
                            .tag(R.id.item_lab1,data)
                            .text(R.id.yhq_name , "课程折扣券")
                            .text(R.id.yhq_zhe , data.getDiscount()+"")
                            .text(R.id.yhq_z,"折")
                            .text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"有效期至："+data.geteTime())
                            .background(R.id.item_lab1,R.mipmap.yhq1)
                    ;
                    // The coupon is also stored as the tag of the details button. The click reads
                    // it back from the view, so a recycled button always opens the coupon it now
                    // shows. A logged-out user gets the AlertViewConfig window instead.
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin > 0){
                                Coupon data1=(Coupon) view.getTag();
                                Intent intent=new Intent(getActivity(), YhqDetailActivity.class);
                                intent.putExtra("coupon",data1);
                                startActivity(intent);
                            }else {
                                AlertViewConfig.init(getActivity(), getView(),getActivity()).alertWindow();
                            }
                        }
                    });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.VISIBLE);
                }else if (data.getType()==1){
                    // A minimum-spend coupon with allowPrice 100 and deratePrice 20 shows the name
                    // "满100可用" and the amount "20" after the "￥" mark.
                    injector
                            .tag(R.id.item_lab1,data)
                            .text(R.id.yhq_name , "满"+data.getAllowPrice()+"可用" )
                            .text(R.id.yhq_zhe,data.getDeratePrice()+"")
                            .text(R.id.yhq_yuan,"￥")
                            .text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"有效期至："+data.geteTime())
                            .background(R.id.item_lab1,R.mipmap.yhq1)
                    ;
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin > 0){
                                Coupon data1=(Coupon) view.getTag();
                                Intent intent=new Intent(getActivity(), YhqDetailActivity.class);
                                intent.putExtra("coupon",data1);
                                startActivity(intent);
                            }else {
                                AlertViewConfig.init(getActivity(), getView(),getActivity()).alertWindow();
                            }
                        }
                    });
                    textView1.setVisibility(View.VISIBLE);
                    textView2.setVisibility(View.GONE);
                } else if (data.getType()==2){
                    // A flash-purchase coupon shows its price followed by "元抢购", and shows the
                    // number left instead of an expiry date.
                    injector
                            .tag(R.id.item_lab1,data)
                            .text(R.id.yhq_name , "课程抢购券")
                            .text(R.id.yhq_zhe,data.getCouponPrice()+"")
                            .text(R.id.yhq_z,"元抢购")
                            .text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"抢购券")
                            .background(R.id.item_lab1,R.mipmap.yhq1)
                    ;
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin > 0){
                                Coupon data1=(Coupon) view.getTag();
                                Intent intent=new Intent(getActivity(), YhqDetailActivity.class);
                                intent.putExtra("coupon",data1);
                                startActivity(intent);
                            }else {
                                AlertViewConfig.init(getActivity(), getView(),getActivity()).alertWindow();
                            }

                        }
                    });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.VISIBLE);
                }else if (data.getType()==4){
                    // Types 4 and 5 are bound the same way: the coupon's own name, the fixed word
                    // "试听" in the amount slot, and the count left. Both the prefix and suffix
                    // views are hidden.
                    injector
                            .tag(R.id.item_lab1,data)
                            .text(R.id.yhq_name , data.getName())
                            .text(R.id.yhq_zhe , "试听")
                            .text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"试听券")
                            .background(R.id.item_lab1,R.mipmap.yhq1)
                    ;
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin > 0){
                                Coupon data1=(Coupon) view.getTag();
                                Intent intent=new Intent(getActivity(), YhqDetailActivity.class);
                                intent.putExtra("coupon",data1);
                                startActivity(intent);
                            }else {
                                AlertViewConfig.init(getActivity(), getView(),getActivity()).alertWindow();
                            }
                        }
                    });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                }else if (data.getType()==5){
                    injector
                            .tag(R.id.item_lab1,data)
                            .text(R.id.yhq_name , data.getName())
                            .text(R.id.yhq_zhe , "试听")
                            .text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"试听券")
                            .background(R.id.item_lab1,R.mipmap.yhq1)
                    ;
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLogin > 0){
                                Coupon data1=(Coupon) view.getTag();
                                Intent intent=new Intent(getActivity(), YhqDetailActivity.class);
                                intent.putExtra("coupon",data1);
                                startActivity(intent);
                            }else {
                                AlertViewConfig.init(getActivity(), getView(),getActivity()).alertWindow();
                            }
                        }
                    });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                }
            }
        }).attachTo(xsyh_rc);
        // Fills the adapter with the list that initData stored just before calling this method.
        xsyh_adapter.updateData(list);
    }
    /**
     * Fetches recommended coupons for the user and shows them only when at least one comes back;
     * otherwise it hides the line8 and line9 views.
     */
    private void initData(){
        // A current user in App with an id above 0 overwrites userId. Otherwise userId keeps the
        // value from preferences, which is 0 when logged out.
        if(App.init().getCurrentUser()!=null&&App.init().getCurrentUser().getId()>0){
            userId=App.init().getCurrentUser().getId();
        }
        String str="mobile/coupon/getTuiJianCoupon?userId="+userId;
        MainClient<Coupon> client = new MainClient<Coupon>(getActivity());
        client.getByAsyn(str, null, new ObjectCallBack<Coupon>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<Coupon> res) {
                // A reply that arrives after the view is gone is dropped, because both branches
                // below touch views.
                if (getView() == null) return;
                list= res.getList();
                if (list.size()>0){
                    Xsyh();
                }else {
                    getView().findViewById(R.id.line8).setVisibility(View.GONE);
                    getView().findViewById(R.id.line9).setVisibility(View.GONE);
                }

            }
        });
    }
    /**
     * Loads every growth stage into listGrow, then calls initDataByUser. Making the call only
     * after this reply means the user's stage can be matched against a list that is already
     * loaded.
     */
    private void getGrowAll(){
        MainClient<Grow> client = new MainClient<Grow>(getActivity());
        String url = "mobile/grow/getGrowAll";
        client.getByAsyn(url, null, new ObjectCallBack<Grow>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<Grow> res) {
                // Replaced on each success; the arrow buttons read this list directly.
                listGrow=res.getList();
                initDataByUser();
            }
        });
    }
    /**
     * Fetches grade categories into gradeList; it updates no view.
     */
    private void initGread(){
        MainClient<OrganizationCategory> client = new MainClient<OrganizationCategory>(getActivity());
        client.getByAsyn("mobile/jiaoyu/getGrade", null, new ObjectCallBack<OrganizationCategory>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<OrganizationCategory> res) {
                gradeList = res.getList();
            }
        });
    }
    /**
     * Shows the stage for gradeId in the panel. It uses the server's LevelTree first, then
     * switches to the listGrow entry with the same id so the arrows start from that position.
     */
    private void initDataByUser(){
        String redString="mobile/grow/getGrowByUser?gradeId="+gradeId;
        MainClient<LevelTree> client = new MainClient<LevelTree>(getActivity());
        client.getByAsyn(redString, null, new ObjectCallBack<LevelTree>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<LevelTree> res) {
                if (res.getData()!=null){
                    LevelTree levelTree=res.getData();
                    // The LevelTree's own name is shown first so the panel has text even when
                    // listGrow is empty or has no matching id.
                    tvLevel.setText(levelTree.getName());
                    tvTreeName.setText(levelTree.getName()+"");
                    tvTreeDate.setText(levelTree.getTime()+"");
                    tvTreeContent.setText(levelTree.getContent()+"");
                    if (listGrow!=null&&listGrow.size()>0){
                        // gradeindex is reset to 0 so that a failed search leaves the arrows
                        // starting from the first stage.
                        gradeindex=0;
                        for (int i = 0; i < listGrow.size(); i++) {
                            // The loop has no break, so if ids repeat, the last match sets
                            // gradeindex and the texts.
                            if (listGrow.get(i).getId()==levelTree.getId()){
                                gradeindex=i;
                                tvLevel.setText(listGrow.get(i).getTitle());
                                tvTreeName.setText(listGrow.get(i).getTitle()+"");
                                tvTreeDate.setText(listGrow.get(i).getTime()+"");
                                tvTreeContent.setText(listGrow.get(i).getContent()+"");
                            }
                        }
                    }
                }else {
                    // With no LevelTree, the panel shows the first stage, which matches the
                    // gradeindex of 0.
                    if (listGrow!=null&&listGrow.size()>0){
                        tvTreeName.setText(listGrow.get(0).getTitle()+"");
                        tvTreeDate.setText(listGrow.get(0).getTime()+"");
                        tvTreeContent.setText(listGrow.get(0).getContent()+"");
                        tvLevel.setText(listGrow.get(0).getTitle());
                    }
                }
            }
        });
    }
    /**
     * Fetches one stage by grade id. It updates only the three panel texts and only when the
     * status is 200 and data is present; tvLevel and gradeindex are left unchanged.
     */
    private void loadTreeData(final long pos){
        String redString="mobile/grow/getGrowByGradeId?gradeId="+pos;
        MainClient<LevelTree> client = new MainClient<LevelTree>(getActivity());
        client.getByAsyn(redString, null, new ObjectCallBack<LevelTree>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onSuccess(HttpResult<LevelTree> res) {
                if (res.getStatus()==200&&res.getData()!=null){
                    tvTreeName.setText(res.getData().getName()+"");
                    tvTreeDate.setText(res.getData().getTime()+"");
                    tvTreeContent.setText(res.getData().getContent()+"");
                }
            }
        });
    }
    /**
     * One listener shared by every clickable view on the screen, chosen by view id. The intent
     * created first is reused by the branches that start from it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                // The tag is the Organization set by jxadapter, and only its id is passed on.
                case R.id.rv_jgitem://机构
                    Organization data=(Organization) v.getTag();
                    Intent zjyintent=new Intent(getActivity(),JigouDetailActivity.class);
                    zjyintent.putExtra("id",data.getId());
                    startActivity(zjyintent);

                    break;
                case R.id.tv_level:
                    // Toggles the stage panel between GONE and VISIBLE; any other state, such as
                    // INVISIBLE, becomes GONE.
                    if (llTree.getVisibility() == View.GONE) {
                        llTree.setVisibility(View.VISIBLE);
                    } else {
                        llTree.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_container:
                    intent = new Intent(getActivity(), ZhaojiaoyuActivity.class);
                    Lable lable = (Lable) v.getTag();
                    // The id is cast to long so the receiver reads a long extra under "id".
                    intent.putExtra("id", (long) lable.getId());
                    intent.putExtra("name", lable.getName());
                    startActivity(intent);
                    break;
                case R.id.home_zxzxgd:
                    intent = new Intent(getActivity(), ZhishikuListActivity.class);
                    // An id of -1L goes with a fixed title for the latest-news list.
                    intent.putExtra("id",-1L);
                    intent.putExtra("title","最新资讯");
                    startActivity(intent);
                    break;
                case R.id.home_zskgd:
                    intent = new Intent(getActivity(), ZhishikuActivity.class);
                    startActivity(intent);
                    break;
                case R.id.home_left:
                    // The index is decremented and then restored if it drops below 0, so at the
                    // first stage the click does nothing. gradeindex goes above 0 only after
                    // listGrow has loaded, so the get below runs only when listGrow is set. For
                    // example, going from 2 shows entry 1.
                    gradeindex--;
                    if (gradeindex<0){
                        gradeindex++;
                        return;
                    }
                    tvLevel.setText(listGrow.get(gradeindex).getTitle());
                    tvTreeName.setText(listGrow.get(gradeindex).getTitle()+"");
                    tvTreeDate.setText(listGrow.get(gradeindex).getTime()+"");
                    tvTreeContent.setText(listGrow.get(gradeindex).getContent()+"");
                    break;
                case R.id.home_right:
                    // The index moves only once listGrow has loaded, and is restored when it
                    // reaches listGrow.size(), so it never passes the last entry. For example,
                    // with 3 entries it stops at 2.
                    if (null!=listGrow){
                        gradeindex++;
                        if (gradeindex>=listGrow.size()){
                            gradeindex--;
                            return;
                        }else {
                            tvTreeName.setText(listGrow.get(gradeindex).getTitle()+"");
                            tvTreeDate.setText(listGrow.get(gradeindex).getTime()+"");
                            tvTreeContent.setText(listGrow.get(gradeindex).getContent()+"");
                            tvLevel.setText(listGrow.get(gradeindex).getTitle());
                        }
                    }
                    break;
                case R.id.zjy_search:
                    // The cast requires the host activity to be MainActivity. Joining the text
                    // with "" turns the Editable into a String, so an empty box sends "".
                    MainActivity mainActivity=(MainActivity) getActivity();
                    mainActivity.searchKey(""+search_id.getText());
                    break;
                case R.id.zhuce://立即注册

                    // Reuses the intent created at the top of onClick, setting its target class
                    // directly.
                    intent.setClass(getActivity(),ZhuceActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 定义新闻列表样式
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels added to the left, right and bottom of every item, and to the top of the
         * first item only.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With a space of 8, the first item gets 8 on all four sides and each later item gets
            // 0 on top. The bottom gap of the item above then gives exactly 8 between neighbors.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }

    /**
     * 机构/单位信息接口
     */
    public void initjxOrganData(){
        // Fetches featured organizations and copies them into a new list for jxadapter. A null or
        // empty reply leaves the adapter as it was, which is empty the first time.
        MainClient<Organization> client = new MainClient<Organization>(getActivity());
        client.getByAsyn("/mobile/jiaoyu/getJxJiaoYuList", null, new ObjectCallBack<Organization>() {
            @Override
            public void onLoading() {

            }
            @Override
            public void onError(String errMsg) {

            }
            @Override
            public void onSuccess(HttpResult<Organization> res) {
                organizationList = new ArrayList<>();
                List<Organization> lists = res.getList();
                if (lists!=null&&lists.size()>0){
                    for (Organization organization:lists){
                        organizationList.add(organization);
                    }
                    // Updated only when at least one organization arrived, so an empty reply never
                    // clears rows already shown.
                    jxadapter.updateData(organizationList);
                }
            }
        });
    }
}
