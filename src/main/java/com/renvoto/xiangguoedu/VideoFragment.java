/*
 * Shows a paged two-column grid of videos loaded from the server, narrowed by three filter values
 * (zhibo, tuijian, fenlei) picked in an overlay panel and by the text in the search box. Every
 * load goes through initData, which builds the query URL from page, the filters and the search
 * text, then either replaces or appends to list. An idle-scroll listener asks for the next page
 * and is detached once an empty page arrives. The membership button either lists followed videos
 * for VIP users or opens a price popup whose commit requests an order from the server and hands it
 * to IWXAPI. A broadcast receiver for action "order" reports the outcome and dismisses the popup.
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
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.flowlayout.FlowLayoutManager;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.model.Lable;
import com.renvoto.xiangguoedu.model.Tuijian;
import com.renvoto.xiangguoedu.model.Video;
import com.renvoto.xiangguoedu.model.VipPrice;
import com.renvoto.xiangguoedu.model.WXPAyModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.AlertViewConfig;
import com.renvoto.xiangguoedu.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoFragment extends Fragment {
    /**
     * Inflated once per onCreateView; used for every view lookup and as the anchor for the pay
     * popup and the login alert.
     */
    private View                          rootView;
    private RecyclerView                  video_rc, video_tuijianrc, video_zhiborc, video_fenleirc;
    private ImageView                     back,    video_search;
    private SwipeRefreshLayout            video_sw;
    /**
     * The starting values page 1, zhibo -1, tuijian 0 and fenlei 0 mean no filter. Search and
     * pull-to-refresh restore them, and initData sends them as page, type, status and
     * videoCategoryId.
     */
    private int                           page = 1, zhibo = -1, tuijian = 0, fenlei = 0;
    /**
     * adapter feeds the video grid, and the next three feed the panel lists. priceAdapter is
     * assigned only inside the pay popup's initView override in initPayWindow, so it stays null
     * until a popup has been built.
     */
    private SlimAdapter                   adapter, tjlistAdapter, zhiboAdapter, fenleiAdapter, priceAdapter;
    /**
     * Set to null on each reset. initData's callback replaces it with the server list while it is
     * null or empty, and appends to it otherwise.
     */
    private List<Video>                   list;
    private List<Tuijian>                 tjlist, zbList;
    private List<Lable>                   lables;
    /**
     * Filled by initVipPrice only when the response status is 200, so it stays null until then.
     * The select flag on each item drives which price chip is highlighted.
     */
    private List<VipPrice>                tsVip;
    /**
     * Rebuilt from search_id at the start of every initData call, so the request always uses
     * whatever the box holds at that moment.
     */
    private String                        videoNme = "";
    private RelativeLayout                line1, line2;
    private EditText                      search_id;
    private TextView                      search, video_zb, video_tj, video_fl, video_cwhy;
    /**
     * Replaced by a new popup on each call to initPayWindow; the payment receiver dismisses
     * whichever one was built last.
     */
    private CommonPopupWindow             window;
    /**
     * Holds the order returned by payOrder; wxPay() reads its fields into the pay request.
     */
    private WXPAyModel                    wxPay;
    private IWXAPI                        api;
    private RelativeLayout                video_sx_view;
    /**
     * Read once from the default preferences key "id" in onCreateView, with -1 when nothing is
     * stored. The zhibo filter rows check it for a value above 0.
     */
    private long userId = 0;
    private SharedPreferences pref;
    private BroadcastReceiver receiver;
    /**
     * Kept so initData can attach it again on a page-1 query after onSuccess detached it at the
     * end of the data.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * One listener serves the header controls, the filter overlay and the grid rows, and
     * dispatches on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The search icon swaps the title bar (line1) for the search bar (line2); back
                // swaps them again and empties the box, so the next initData sends an empty name.
                case R.id.video_search:
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    break;
                case R.id.back:
                    line2.setVisibility(View.GONE);
                    line1.setVisibility(View.VISIBLE);
                    search_id.setText("");
                    break;
                // Three gates in order: a price list must be loaded, a user with id above 0 must
                // be logged in, and that user's isVip decides between the followed list and the
                // pay popup.
                case R.id.video_cwhy:
                    if (tsVip != null && tsVip.size() > 0) {
                        if (App.init().getCurrentUser() != null && App.init().getCurrentUser().getId() > 0) {
                            if (App.init().getCurrentUser().getIsVip() == 1) {
                                initVideoInfo();
                            } else {
                                // Every select flag is cleared before index 0 is marked, so the
                                // popup always opens on the first tier. For three tiers the flags
                                // become 1, 0, 0, and the price and id passed on come from that
                                // same first tier, so the shown price and the commit tag match the
                                // highlighted chip.
                                for (int i = 0; i < tsVip.size(); i++) {
                                    VipPrice vipPrice = tsVip.get(i);
                                    vipPrice.setSelect(0);
                                    tsVip.set(i, vipPrice);
                                }
                                VipPrice vipPrice = tsVip.get(0);
                                vipPrice.setSelect(1);
                                initPayWindow(vipPrice.getPrice(), 2, vipPrice.getId());
                                window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                                priceAdapter.updateData(tsVip);
                                window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                                // Alpha 0.3 with FLAG_DIM_BEHIND darkens the activity behind the
                                // popup; the dismiss listener added in initWindow sets alpha back
                                // to 1 and clears the flag.
                                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                                layoutParams.alpha = 0.3f;
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                getActivity().getWindow().setAttributes(layoutParams);
                            }
                        } else {
                            // A null current user or an id of 0 or less leads to the login screen
                            // instead of any VIP action.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Reached when the price list is still null or came back empty, including
                        // when the price request has not returned yet.
                        Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.video_tj:
                    // The three filter labels map to panel types: video_zb opens 1 (zhibo rows),
                    // video_tj opens 2 (tuijian rows), video_fl opens 3 (category rows).
                    showSxView(2);
                    break;
                case R.id.video_sx_view:
                    // Tapping the dim overlay outside the lists closes the panel without changing
                    // any filter.
                    view.setVisibility(View.GONE);
                    break;
                case R.id.video_zb:
                    showSxView(1);
                    break;
                case R.id.video_fl:
                    showSxView(3);
                    break;
                case R.id.item_image:
                    Video video = (Video) view.getTag();//点击的时候获取到缓存对象，然后使用这个对象，把它传到下一个直播页面
                    // Type 0 items open VideoDetailActivity by id. Other items branch on
                    // telecastType: 1 opens VideoDetailActivitys with the whole Video as an extra,
                    // 2 and 4 share one toast, 3 has its own, and every other value, 0 included,
                    // falls to the last toast.
                    if (video.getType() == 0) {
                        Intent in = new Intent(getActivity(), VideoDetailActivity.class);
                        in.putExtra("id", video.getId());
                        startActivity(in);
                    } else {
                        if (video.getTelecastType() == 1) {
                            Intent in = new Intent(getActivity(), VideoDetailActivitys.class);
                            in.putExtra("video", video);
                            startActivity(in);
                        } else if (video.getTelecastType() == 2 || video.getTelecastType() == 4) {
                            Toast.makeText(getActivity(), "直播已结束", Toast.LENGTH_SHORT).show();
                        } else if (video.getTelecastType() == 3) {
                            Toast.makeText(getActivity(), "直播已封禁", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "直播未开始", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.search:
                    // A new search starts from page 1 and clears all three filters before
                    // reloading. The typed text is then read again inside initData.
                    page = 1;
                    zhibo = -1;
                    tuijian = 0;
                    fenlei = 0;
                    list = null;
                    adapter.updateData(list);
                    // getCurrentFocus can be null when nothing holds focus, so the keyboard is
                    // hidden only when a focused window token exists.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    break;
                case R.id.jg_gk:
                    // Same routing as item_image, through the tag onInject sets on jg_gk.
                    Video clickedVideo = (Video) view.getTag();//点击的时候获取到缓存对象，然后使用这个对象，把它传到下一个直播页面
                    if (clickedVideo.getType() == 0) {
                        Intent in = new Intent(getActivity(), VideoDetailActivity.class);
                        in.putExtra("id", clickedVideo.getId());
                        startActivity(in);
                    } else {
                        if (clickedVideo.getTelecastType() == 1) {
                            Intent in = new Intent(getActivity(), VideoDetailActivitys.class);
                            in.putExtra("video", clickedVideo);
                            startActivity(in);
                        } else if (clickedVideo.getTelecastType() == 2 || clickedVideo.getTelecastType() == 4) {
                            Toast.makeText(getActivity(), "直播已结束", Toast.LENGTH_SHORT).show();
                        } else if (clickedVideo.getTelecastType() == 3) {
                            Toast.makeText(getActivity(), "直播已封禁", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "直播未开始", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no bundle; all state is built in onCreateView.
     */
    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        // The IWXAPI instance is created on each view creation and is what wxPay() sends the pay
        // request through.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userId = pref.getLong("id", -1);
        initView();
        initCommon();
        // initDrowView must run before initDrowValue, because initDrowValue pushes data into
        // tjlistAdapter and zhiboAdapter, which initDrowView creates. Likewise initCommon must run
        // before initData, which uses adapter and scrollListener.
        initDrowView();
        initDrowValue();
        // Price tiers load in the background; until they return, the membership button only shows
        // the not-open toast.
        initVipPrice(0);
        initData();
        // Registered last, against the hosting activity; onDestroyView unregisters it, so each
        // create/destroy pair holds one registration.
        initReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView() {
        video_search = (ImageView) rootView.findViewById(R.id.video_search);
        back = (ImageView) rootView.findViewById(R.id.back);
        search_id = (EditText) rootView.findViewById(R.id.search_id);
        line1 = (RelativeLayout) rootView.findViewById(R.id.line1);
        line2 = (RelativeLayout) rootView.findViewById(R.id.line2);
        search = (TextView) rootView.findViewById(R.id.search);
        video_rc = (RecyclerView) rootView.findViewById(R.id.video_rc);
        video_zb = (TextView) rootView.findViewById(R.id.video_zb);
        video_tj = (TextView) rootView.findViewById(R.id.video_tj);
        video_fl = (TextView) rootView.findViewById(R.id.video_fl);
        video_cwhy = (TextView) rootView.findViewById(R.id.video_cwhy);
        video_search = (ImageView) rootView.findViewById(R.id.video_search);
        video_tuijianrc = (RecyclerView) rootView.findViewById(R.id.video_tuijianrc);
        video_zhiborc = (RecyclerView) rootView.findViewById(R.id.video_zhiborc);
        video_fenleirc = (RecyclerView) rootView.findViewById(R.id.video_fenleirc);
        video_sx_view = (RelativeLayout) rootView.findViewById(R.id.video_sx_view);
    }

    private void initCommon() {
        video_zb.setOnClickListener(onClickListener);
        video_tj.setOnClickListener(onClickListener);
        video_fl.setOnClickListener(onClickListener);
        video_cwhy.setOnClickListener(onClickListener);
        video_search.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        video_cwhy.setOnClickListener(onClickListener);
        // Starts as an empty list, though the page-1 branch of initData sets it to null before the
        // first response.
        list = new ArrayList<>();
        // Two vertical columns whose rows may differ in height.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        video_rc.setLayoutManager(gridLayoutManager);
        adapter = SlimAdapter.create().register(R.layout.video_item, new SlimInjector<Video>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(Video data, IViewInjector injector) {
                String real_stime = data.getStime();
                String real_etime = data.getEtime();
                // For a non-null time string, stime skips the first 5 characters and keeps the
                // next 11 (characters 5 to 15). etime keeps characters 11 to 15. A null time gives
                // an empty string, and a string shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                String stime = real_stime != null ? real_stime.substring(5, real_stime.length()).substring(0, 11) : "";
                String etime = real_etime != null ? real_etime.substring(11, real_etime.length()).substring(0, 5) : "";
                injector.text(R.id.item_title, data.getName()).text(R.id.item_teacher, "讲师：" + data.getTeacherName()).text(R.id.item_time, "时间：" + stime + "-" + etime);
                // For type 0 items the overlay text and background are cleared and the button
                // reads as a watch button that opens the video. Other types hide the teacher line.
                // Rows are recycled, so every branch sets the tag and click of jg_gk again.
                if (data.getType() == 0) {
                    injector.findViewById(R.id.item_teacher).setVisibility(View.VISIBLE);
                    injector.tag(R.id.jg_gk, data);
                    injector.clicked(R.id.jg_gk, onClickListener);
                    injector.text(R.id.jg_zzzb, "").text(R.id.jg_gk, "观看").background(R.id.jg_gk, R.drawable.button_style_orange).background(R.id.jg_zzzb, null);
                } else {
                    injector.findViewById(R.id.item_teacher).setVisibility(View.GONE);
                    // Live items with telecastType 1 open through jg_gk. All other live states get
                    // the reservation label, the icon and the blue button, and jg_gk shows their
                    // state as a toast.
                    if (data.getTelecastType() == 1) {
                        injector.tag(R.id.jg_gk, data);
                        injector.clicked(R.id.jg_gk, onClickListener);
                        injector.text(R.id.jg_zzzb, "正在直播").text(R.id.jg_gk, "观看").background(R.id.jg_gk, R.drawable.button_style_orange).background(R.id.jg_zzzb, R.color.order);
                    } else {
                        injector.tag(R.id.jg_gk, data);
                        injector.clicked(R.id.jg_gk, onClickListener);
                        injector.text(R.id.jg_zzzb, "预约直播").text(R.id.jg_gk, "预约").background(R.id.jg_zzzb, R.mipmap.yy);
                        ( (Button) injector.findViewById(R.id.jg_gk) ).setBackgroundResource(R.drawable.button_style_blue);
                    }
                }
                // The image URL is Config.SERVER_RESOURCE followed by the item's path; Picasso
                // loads it asynchronously into the recycled ImageView.
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into(( (ImageView) injector.findViewById(R.id.item_image) ));
                // The item_image click case reads this tag back, so it must be set on every bind
                // for the recycled view to carry the current item.
                injector.tag(R.id.item_image, data);
                injector.clicked(R.id.item_image, onClickListener);
            }
        }).attachTo(video_rc);
        video_rc.setAdapter(adapter);
        video_sw = (SwipeRefreshLayout) rootView.findViewById(R.id.video_sw);
        // With scale true, the refresh spinner starts at 50 px and ends at 200 px from the top.
        video_sw.setProgressViewOffset(true, 50, 200);
        video_sw.setSize(SwipeRefreshLayout.LARGE);
        video_sw.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh resets the page and all three filters, then reloads. The spinner is
        // turned off right after the request is started, not when the response arrives.
        video_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                zhibo = -1;
                tuijian = 0;
                fenlei = 0;
                videoNme = "";
                initData();
                video_sw.setRefreshing(false);
            }
        });
        // setOnScrollListener replaces any listener already set; the assignment keeps a reference
        // so initData can put it back.
        video_rc.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested every time scrolling comes to rest, wherever the
                // list is positioned, not only when the bottom is reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The page is advanced before the request. An empty response steps it back, so
                    // after page 3 comes back empty the value is 2 again.
                    page += 1;
                    initData();
                }
            }
        });
    }

    /**
     * The membership label depends on the VIP flag at view creation. The fixed lists carry the ids
     * sent to the server: tuijian rows send 0, 1 or 2 as status, and zhibo rows send 5 or 4 as
     * type.
     */
    private void initDrowValue() {
        if (App.init().getCurrentUser() != null && App.init().getCurrentUser().getIsVip() == 1) {
            video_cwhy.setText("我的关注");
        } else {
            video_cwhy.setText("成为会员");
        }
        tjlist = new ArrayList<>();
        Tuijian tuijian = new Tuijian();
        tuijian.setId(0);
        tuijian.setName("推荐");
        tjlist.add(tuijian);
        tuijian = new Tuijian();
        tuijian.setId(1);
        tuijian.setName("浏览量");
        tjlist.add(tuijian);
        tuijian = new Tuijian();
        tuijian.setId(2);
        tuijian.setName("最新");
        tjlist.add(tuijian);
        tjlistAdapter.updateData(tjlist);
        zbList = new ArrayList<>();
        tuijian = new Tuijian();
        tuijian = new Tuijian();
        tuijian.setId(5);
        tuijian.setName("普通课");
        zbList.add(tuijian);
        tuijian = new Tuijian();
        tuijian.setId(4);
        tuijian.setName("精品课");
        zbList.add(tuijian);
        zhiboAdapter.updateData(zbList);
        //--------分类----------------------------------------------------------
        lables = new ArrayList<>();
        initGread();
    }

    /**
     * Each panel row stores its id in one filter field, shows its name on the matching header
     * label, closes the overlay, clears the grid and reloads from page 1. The other two filters
     * keep their values, so choices from different panels combine in one query.
     */
    private void initDrowView() {
        video_sx_view.setOnClickListener(onClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager linearLayoutManager_ms = new LinearLayoutManager(getActivity());
        // Category rows are laid out three per line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        video_tuijianrc.setLayoutManager(linearLayoutManager);
        video_zhiborc.setLayoutManager(linearLayoutManager_ms);
        video_fenleirc.setLayoutManager(gridLayoutManager);
        tjlistAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Tuijian>() {
            @Override
            public void onInject(Tuijian data, IViewInjector injector) {
                // The row object travels in the button's tag, so the click handler reads the item
                // of the row actually tapped even after the view has been recycled for another
                // item.
                injector.text(R.id.item_tuijian, data.getName()).tag(R.id.item_tj_btn, data).clicked(R.id.item_tj_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tuijian data = (Tuijian) view.getTag();
                        video_tj.setText(data.getName());
                        tuijian = data.getId();
                        video_sx_view.setVisibility(View.GONE);
                        list = null;
                        adapter.updateData(list);
                        page = 1;
                        initData();
                    }
                });
            }
        }).attachTo(video_tuijianrc);
        zhiboAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Tuijian>() {
            @Override
            public void onInject(Tuijian data, IViewInjector injector) {
                injector.text(R.id.item_tuijian, data.getName()).tag(R.id.item_tj_btn, data).clicked(R.id.item_tj_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The zhibo filter needs a stored user id above 0; otherwise the alert
                        // window from AlertViewConfig is shown and no filter changes.
                        if(userId > 0) {
                            Tuijian data = (Tuijian) view.getTag();
                            video_zb.setText(data.getName());
                            zhibo = data.getId();
                            video_sx_view.setVisibility(View.GONE);
                            list = null;
                            adapter.updateData(list);
                            page = 1;
                            initData();
                        } else {
                            AlertViewConfig.init(getActivity(), rootView, getActivity()).alertWindow();
                        }
                    }
                });
            }
        }).attachTo(video_zhiborc);
        fenleiAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Lable>() {
            @Override
            public void onInject(Lable data, IViewInjector injector) {
                injector.text(R.id.item_tuijian, data.getName()).tag(R.id.item_tj_btn, data).clicked(R.id.item_tj_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Lable data = (Lable) view.getTag();
                        video_fl.setText(data.getName());
                        fenlei = data.getId();
                        video_sx_view.setVisibility(View.GONE);
                        list = null;
                        adapter.updateData(list);
                        page = 1;
                        initData();
                    }
                });
            }
        }).attachTo(video_fenleirc);
        // Each panel list gets its adapter explicitly after the attachTo calls above.
        video_zhiborc.setAdapter(zhiboAdapter);
        video_tuijianrc.setAdapter(tjlistAdapter);
        video_fenleirc.setAdapter(fenleiAdapter);

    }

    private void initData() {
        // Because the text is read here, paging requests also pick up text typed after the last
        // search press.
        videoNme = search_id.getText() + "";
        // Page 1 means a new query. The grid is emptied first so results from an earlier filter or
        // search are never mixed with the new ones, and paging by scroll starts again.
        if (page == 1) {
            video_rc.setOnScrollListener(scrollListener);
            list = null;
            adapter.updateData(list);
        }
        // Example with no filters on the second page and an empty box:
        // mobile/video/getVideoList?page=2&limit=30&type=-1&status=0&videoCategoryId=0&name= . The
        // search text is appended as typed.
        String url = "mobile/video/getVideoList?page=" + page + "&limit=" + 30 + "&type=" + zhibo + "&status=" + tuijian + "&videoCategoryId=" + fenlei + "&name=" + videoNme;
        MainClient<Video> enterServer = new MainClient<Video>(getActivity());
        enterServer.getByAsyn(url, null, new ObjectCallBack<Video>() {
                    @Override
                    public void onSuccess(HttpResult<Video> result) {
                        // Only a non-null, empty page counts as the end of the data. The scroll
                        // listener is removed so idle scrolls stop requesting more pages, until a new
                        // query from page 1 sets it again. The page number is stepped back so it
                        // still names the last page that actually had items.
                        if (result.getList() != null && result.getList().size() <= 0) {
                            Toast.makeText(getActivity(), "没有更多数据啦", Toast.LENGTH_LONG).show();
                            video_rc.setOnScrollListener(null);
                            page -= 1;
                        } else if (list != null && list.size() > 0) {
                            for (Video u : result.getList()) {
                                list.add(u);
                            }
                            adapter.updateData(list);
                        } else {
                            list = result.getList();
                            adapter.updateData(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                    @Override
                    public void onLoading() {

                    }
                }
        );
    }

    /**
     * Loads the category labels once with pId=0 and type=0 and fills the category panel; the
     * chosen label's id is later sent as videoCategoryId.
     */
    private void initGread() {
        MainClient<Lable> enterServer = new MainClient<Lable>(getActivity());
        enterServer.getByAsyn("mobile/organization/getOrganizationCategoryfl?pId=0&type=0", null, new ObjectCallBack<Lable>() {
                    @Override
                    public void onSuccess(HttpResult<Lable> result) {
                        lables = result.getList();
                        fenleiAdapter.updateData(lables);
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                    @Override
                    public void onLoading() {

                    }
                }
        );
    }

    /**
     * Shows the overlay with exactly one of the three lists; any type other than 1, 2 or 3 changes
     * nothing.
     */
    private void showSxView(int type) {
        switch (type) {
            case 1:
                video_sx_view.setVisibility(View.VISIBLE);
                video_zhiborc.setVisibility(View.VISIBLE);
                video_tuijianrc.setVisibility(View.GONE);
                video_fenleirc.setVisibility(View.GONE);
                break;
            case 2:
                video_sx_view.setVisibility(View.VISIBLE);
                video_zhiborc.setVisibility(View.GONE);
                video_tuijianrc.setVisibility(View.VISIBLE);
                video_fenleirc.setVisibility(View.GONE);
                break;
            case 3:
                video_sx_view.setVisibility(View.VISIBLE);
                video_zhiborc.setVisibility(View.GONE);
                video_tuijianrc.setVisibility(View.GONE);
                video_fenleirc.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the pay popup at 70% of the screen width. price fills the price text and priceId goes
     * into the commit button's tag; chip taps update the highlight, the price text and that tag,
     * and commit passes the tag to payOrder.
     */
    private void initPayWindow(final double price, final int orgId, final long priceId) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // For a 1080 px wide screen, w is (int)(1080 * 0.7) = 756 px.
        final int w = (int) (width * 0.7);
        window = new CommonPopupWindow(getActivity(), R.layout.pay_window, w, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                final TextView pay_price = (TextView) view.findViewById(R.id.pay_price);
                pay_price.setText(price + "");
                RecyclerView payRecycler = (RecyclerView) view.findViewById(R.id.zengzhi_payrc);
                final TextView commit = (TextView) view.findViewById(R.id.commit_pay);
                commit.setTag(priceId);
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag may hold any integral id, so it goes through toString and
                        // Long.parseLong to reach payOrder as a long.
                        payOrder(Long.parseLong(view.getTag().toString()));
                    }
                });
                // The flow layout wraps the month chips onto as many lines as they need.
                payRecycler.setLayoutManager(new FlowLayoutManager());
                priceAdapter = SlimAdapter.create().register(R.layout.pay_rc_item, new SlimInjector<VipPrice>() {
                    @Override
                    public void onInject(VipPrice data, IViewInjector injector) {
                        // Only the selected tier gets the filled drawable with white text; all
                        // others get the second drawable with black text.
                        if (data.getSelect() == 1) {
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle);
                            injector.textColor(R.id.pay_item_text, getActivity().getResources().getColor(R.color.white));
                        } else {
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle2);
                            injector.textColor(R.id.pay_item_text, getActivity().getResources().getColor(R.color.black));
                        }
                        injector.text(R.id.pay_item_text, data.getOpenMonth() + "个月").clicked(R.id.pay_item_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is set later in the same chain on the same view, so it
                                // is in place before any tap can happen.
                                VipPrice data = (VipPrice) view.getTag();
                                initList(data);
                                pay_price.setText(data.getPrice() + "");
                                commit.setTag(data.getId());
                            }
                        }).tag(R.id.pay_item_text, data);

                    }
                }).attachTo(payRecycler);

            }

            @Override
            protected void initEvent() {

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Whether closed by payment result or by the user, dismissal restores the
                // activity's full brightness.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                        layoutParams.alpha = 1f;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getActivity().getWindow().setAttributes(layoutParams);
                    }
                });
            }
        };
    }

    /**
     * Only a 200 status replaces tsVip; other statuses and errors leave it as it was.
     */
    private void initVipPrice(int id) {
        String url = "mobile/UserApi/Vipprice?type=" + id;
        MainClient<VipPrice> enterServer = new MainClient<VipPrice>(getActivity());
        enterServer.getByAsyn(url, null, new ObjectCallBack<VipPrice>() {
                    @Override
                    public void onSuccess(HttpResult<VipPrice> result) {
                        if (result.getStatus() == 200) {
                            tsVip = result.getList();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                    @Override
                    public void onLoading() {

                    }
                }
        );
    }

    /**
     * Clears every select flag and then marks only the items whose id equals the chosen one. For
     * tiers with ids 3, 5 and 7, choosing 5 gives flags 0, 1, 0.
     */
    private void initList(VipPrice vipPrice) {
        for (int i = 0; i < tsVip.size(); i++) {
            VipPrice item = tsVip.get(i);
            item.setSelect(0);
            if (item.getId() == vipPrice.getId()) {
                item.setSelect(1);
            }
            tsVip.set(i, item);
        }
        priceAdapter.updateData(tsVip);
    }

    /**
     * Clears the grid and replaces it with the current user's followed videos (type=2). A non-null
     * empty response shows a toast and leaves the grid empty.
     */
    private void initVideoInfo() {
        list = null;
        adapter.updateData(list);
        String url = "/mobile/UserApi/getUserFowoherid?type=2&userId=" + App.init().getCurrentUser().getId();
        MainClient<Video> enterServer = new MainClient<Video>(getActivity());
        enterServer.getByAsyn(url, null, new ObjectCallBack<Video>() {
                    @Override
                    public void onSuccess(HttpResult<Video> result) {

                        if (result.getList() != null && result.getList().size() <= 0) {
                            Toast.makeText(getActivity(), "还没有关注哦", Toast.LENGTH_LONG).show();
                        } else {
                            list = result.getList();
                            adapter.updateData(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                    @Override
                    public void onLoading() {

                    }
                }
        );
    }

    /**
     * A 200 status stores the order and starts the payment; any other status shows the server's
     * message as a toast.
     */
    private void payOrder(long id) {
        // The user id comes from App.init().getCurrentUser(). The caller reaches this only after
        // checking that user for id > 0.
        String url = "mobile/video/wxPay?id=" + id + "&userId=" + App.init().getCurrentUser().getId();
        MainClient<WXPAyModel> enterServer = new MainClient<WXPAyModel>(getActivity());
        enterServer.getByAsyn(url, null, new ObjectCallBack<WXPAyModel>() {
                    @Override
                    public void onSuccess(HttpResult<WXPAyModel> result) {
                        if (result.getStatus() == 200) {
                            wxPay = result.getData();
                            wxPay();
                        } else {
                            Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                    @Override
                    public void onLoading() {

                    }
                }
        );
    }

    /**
     * Copies the server order into a PayReq and sends it through api. The outcome comes back
     * separately as a broadcast with action "order", handled by initReceiver.
     */
    private void wxPay() {
        PayReq request = new PayReq();
        request.appId = wxPay.getAppid();

        request.partnerId = wxPay.getPartnerid();

        request.prepayId = wxPay.getPrepayid();

        request.nonceStr = wxPay.getNoncestr();

        // Only the first ten characters of the server's timestamp are sent.
        request.timeStamp = wxPay.getTimestamp().substring(0, 10);

        request.packageValue = wxPay.getPackageValue();

        request.sign = wxPay.getSign();

        request.extData = "app data"; // optional

        api.sendReq(request);
    }

    /**
     * Reacts only to intents carrying a "status" extra: 0 shows the success toast, 2 the cancel
     * toast, and any other value the failure toast. Every one of these cases dismisses the pay
     * popup.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.hasExtra("status")) {
                    int code = intent.getIntExtra("status", -1);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        window.getPopupWindow().dismiss();
                    } else if (code == 2) {
                        Toast.makeText(getActivity(), "取消支付", Toast.LENGTH_SHORT).show();
                        window.getPopupWindow().dismiss();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        window.getPopupWindow().dismiss();
                    }
                }
            }
        };
        // Registered on the hosting activity under the plain action "order"; onDestroyView removes
        // it with the same activity.
        IntentFilter filter = new IntentFilter("order");
        getActivity().registerReceiver(receiver, filter);
    }

}
