/*
 * Lists the education organizations of one category, whose id and name come from the launching
 * Intent, fetching them page by page from the server with sort tabs, a two-level area filter, a
 * name search and pull-to-refresh. onCreate finds the views, builds the list adapter and
 * listeners, starts location, loads the top-level areas and builds the two area lists. No list
 * request is made in onCreate itself: requests come from the location callback, the tabs, search,
 * refresh, area picks and scrolling. Each of these writes the shared fields page, type, areaIds
 * and is_search and then calls initData, which builds the URL from them. The query counter makes
 * sure only replies to the latest new query are applied.
 */
package com.renvoto.xiangguoedu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Area;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ZhaojiaoyuActivity extends BaseActivity {
    private TextView zjy_title, zjy_search, zjy_lwzj, zjy_dizhi, zjy_xj, zjy_lll; //TextView:标题，搜索，筛选条件
    private SwipeRefreshLayout zjy_sw; //SwipeRefreshLayout:刷新列表
    private ImageView zjy_ss, back, back1, images_xx3; //ImageView:搜索，返回
    private RecyclerView zjy_rc, zjy_dizhirc_l, zjy_dizhirc_r; //RecyclerView:列表，筛选地址，部分筛选
    private RelativeLayout line1, line2, zjy_sx_view, diqu_btn; //RelativeLayout
    private EditText search_id;
    private LinearLayout zjy_dizhirc; //LinearLayout：地址筛选整体
    private SlimAdapter adapter, dizhileftAdapter, dizhiRightAdapter;  // SlimAdapter:列表adapter, 地址，
    private List<Organization> organizationList;
    private List<Area> dizhileft, dizhiRight;
    /**
     * Category id from the Intent extra "id", 0 when absent; it is sent as organizationcategoryId
     * on every list request.
     */
    public long organizationcategoryId;
    /**
     * User id read from the inherited preferences, -1 when none is stored; it is sent as userId.
     */
    private long userid;
    /**
     * Id of the first-level area last picked in the left list; it becomes the first part of
     * areaIds once a second-level area is picked.
     */
    private int areaId = 0;
    private String areaIds = "";
    /**
     * Name of the picked first-level area, used as the prefix of the area tab label.
     */
    private String araeName = "";
    /**
     * 1-based page number; set back to 1 for every new query and raised by one at the end of the
     * list.
     */
    private int page = 1;
    private int query = 0;//第几次新查询：换排序、筛选、搜索或刷新时加一
    private String organizationcategoryName = "";
    private String organizationName = "";
    /**
     * Set to 1 by the search button and back to 0 after a reply is applied; while it is 1, every
     * initData call clears the list as if page were 1.
     */
    private int is_search = 0;
    /**
     * Sent as lat and lng; they change only in initData while type is 3 and a fix is held.
     */
    private Double lat = 0.0d, lng = 0.0d;
    private int type = 3;//1-浏览量，2-星级，3-距离

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaojiaoyu);
        Intent i = getIntent();
        organizationcategoryId = i.getLongExtra("id", 0);
        organizationcategoryName = i.getStringExtra("name");
        userid = pref.getLong("id", -1);
        // initView must run first, because every later step uses the view fields it fills.
        initView();
        initCommon();
        initarea(0);
        initDrowView();
    }

    private void initView() {
        images_xx3 = findViewById(R.id.images_xx3);  // imageView:箭头
        zjy_lll = findViewById(R.id.zjy_lll);  // textView: 浏览量
        zjy_xj = findViewById(R.id.zjy_xj); // textview:星级
        diqu_btn = findViewById(R.id.diqu_btn); // RelativeLayout:地区整块
        zjy_lwzj = findViewById(R.id.zjy_lwzj);  //textview:离我最近
        back1 = findViewById(R.id.back1);  // imageView:搜索框中的"返回"
        search_id = findViewById(R.id.search_id);  // EditText: 搜索框
        line1 = findViewById(R.id.line1);  // RelativeLayout
        line2 = findViewById(R.id.line2);
        zjy_ss = findViewById(R.id.zjy_ss);  // ImageView:搜索，放大镜图标
        back = findViewById(R.id.back);  // ImageView:返回
        zjy_dizhi = findViewById(R.id.zjy_dizhi); // TextView:地区
        zjy_rc = findViewById(R.id.zjy_rc); // RecycleView
        zjy_sw = findViewById(R.id.zjy_sw);  // SwipeRefreshLayout
        zjy_dizhirc = findViewById(R.id.zjy_dizhirc);  //LinearLayout
        zjy_title = findViewById(R.id.zjy_title); // TextView:标题
        zjy_search = findViewById(R.id.zjy_search); // TextView:搜索(input)
        zjy_sx_view = findViewById(R.id.zjy_sx_view);  // RelativeLayout
        zjy_dizhirc_l = findViewById(R.id.zjy_dizhirc_l); // RecyclerView:地址列表，左
        zjy_dizhirc_r = findViewById(R.id.zjy_dizhirc_r); // RecyclerView:地址列表，右
    }

    @SuppressLint("NewApi")
    private void initCommon() {
        zjy_title.setText(organizationcategoryName);
        zjy_dizhi.setOnClickListener(donClickListener);  // TextView: 地区
        back.setOnClickListener(donClickListener);
        zjy_ss.setOnClickListener(donClickListener);   // 搜索放大镜图标
        back1.setOnClickListener(donClickListener);  // ImageView:搜索框中的"返回"
        zjy_search.setOnClickListener(donClickListener);  // Button:搜索(input)
        zjy_lwzj.setOnClickListener(donClickListener);   // 离我最近
        zjy_lll.setOnClickListener(donClickListener);  // 浏览量
        zjy_xj.setOnClickListener(donClickListener);  // 星级
        organizationList = new ArrayList<>();
        // 线性布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        zjy_rc.setLayoutManager(manager);
        // Binds each Organization to a zjy_item row: texts, VIP badge, star image, star text and
        // cover image.
        adapter = SlimAdapter.create().register(R.layout.zjy_item, new SlimInjector<Organization>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onInject(Organization data, IViewInjector injector) {
                injector.text(R.id.zjy_item_title, data.getName())
                        .text(R.id.zjy_item_content, data.getContent())
                        .text(R.id.zjy_item_dizhi, data.getAddress())
                        .text(R.id.zjy_item_lll, data.getVolume());
                // The row carries its Organization as a tag, so the shared onClick can open the
                // right detail page.
                injector.tag(R.id.rv_jgitem, data);
                injector.clicked(R.id.rv_jgitem, onClick);
                TextView xxs = (TextView) injector.findViewById(R.id.zjy_item_xxs);
                ImageView xx = (ImageView) injector.findViewById(R.id.zjy_item_xx);
                ImageView vip = (ImageView) injector.findViewById(R.id.zjy_vip);
                // A VIP value of 0 hides the badge; any other value shows it again, as rows are
                // recycled.
                if (data.getIsVip() == 0) {
                    vip.setVisibility(View.GONE);
                } else {
                    vip.setVisibility(View.VISIBLE);
                }
                // Starts from the empty-star image, so a rating outside 0 to 5 keeps it instead of
                // the image of a recycled row.
                xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                // A null, empty or "null" rating counts as 0; any other string that is not a
                // number makes parseDouble throw.
                Double starf = Double.parseDouble(data.getStar() == null || data.getStar().equals("") || data.getStar().equals("null") ? "0" : data.getStar());
                // Whole ratings and the ranges between them map to eleven images, for example 3 to
                // star007 and 3.5 to star008.
                if (starf == 0) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star001));
                } else if (starf > 0 && starf < 1) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star002));
                } else if (starf == 1) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star003));
                } else if (starf > 1 && starf < 2) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star004));
                } else if (starf == 2) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star005));
                } else if (starf > 2 && starf < 3) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star006));
                } else if (starf == 3) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star007));
                } else if (starf > 3 && starf < 4) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star008));
                } else if (starf == 4) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star009));
                } else if (starf > 4 && starf < 5) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star010));
                } else if (starf == 5) {
                    xx.setBackground(getResources().getDrawable(R.mipmap.star011));
                }

                // The raw rating string is shown next to the image, not the parsed value.
                xxs.setText(data.getStar());
                // The cover URL is Config.SERVER_RESOURCE followed by the organization's path.
                Picasso.with(ZhaojiaoyuActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.zjy_item_image));
            }
        }).attachTo(zjy_rc);
        zjy_rc.setAdapter(adapter);
        zjy_sw = findViewById(R.id.zjy_sw);
        // Scales the spinner and moves it from 50 to 200 pixels from the top while pulling.
        zjy_sw.setProgressViewOffset(true, 50, 200);//设置每次刷新的位置
        zjy_sw.setSize(SwipeRefreshLayout.LARGE);
        //设置刷新动画的颜色，可以设置4个
        zjy_sw.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        zjy_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { // 设置下拉刷新监听
            @Override
            public void onRefresh() {
                // Refresh puts back the default sort (distance) and tab labels but leaves areaId,
                // araeName, is_search and the area list selections as they are. initData then
                // rereads the name from the search box, so any text still in it keeps filtering.
                page = 1;
                areaIds = "";
                type = 3;
                organizationName = "";
                zjy_lwzj.setText("离我最近");
                zjy_dizhi.setText("地区");
                zjy_lll.setText("浏览量");
                zjy_xj.setText("星级");
                zjy_lwzj.setTextColor(getResources().getColor(R.color.text_orange));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));
                zjy_xj.setTextColor(getResources().getColor(R.color.black));
                zjy_lll.setTextColor(getResources().getColor(R.color.black));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                // The spinner is stopped right away, since no reply handler turns it off.
                zjy_sw.setRefreshing(false);// 关闭刷新动画
                initData();
            }
        });
        zjy_rc.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动停止时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    // The next page is asked for only when scrolling comes to rest at the end of
                    // the list.
                    page = page + 1;
                    initData();
                }
            }
        });

        // 设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
        // The listener is set before location starts, so the first fix reaches locationListener.
        startLocation();
    }

    // 定位回调监听
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    myLocation = location;
                    initData();
                }
            }
        }
    };

    /**
     * Opens JigouDetailActivity for the tapped row, passing the organization id read from the
     * row's tag.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rv_jgitem:
                    Organization xx = (Organization) v.getTag();
                    Intent ii = new Intent(ZhaojiaoyuActivity.this, JigouDetailActivity.class);
                    ii.putExtra("id", xx.getId());
                    startActivity(ii);
            }
        }
    };

    // 点击事件
    private View.OnClickListener donClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.zjy_ss:  // 放大镜图标
                    // line1 and line2 swap the title bar for the search bar and back.
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    break;
                case R.id.back1:  // 搜索框中的"返回"
                    line2.setVisibility(View.GONE);
                    line1.setVisibility(View.VISIBLE);
                    // Clearing the text does not reload the list; the old search still applies
                    // until the next request reads the empty box.
                    search_id.setText("");
                    break;
                case R.id.zjy_lwzj:  // 离我最近
                    // Each sort tab resets to page 1, highlights its tab through showSxView and
                    // sets the server sort code before reloading.
                    page = 1;
                    showSxView(2);
                    type = 3;
                    initData();
                    break;
                case R.id.zjy_dizhi:  // 地区
                    // The area tab only opens the area panel; a request is sent once a
                    // second-level area is picked.
                    showSxView(1);
                    break;
                case R.id.zjy_xj:  // 星级
                    page = 1;
                    showSxView(4);
                    type = 2;
                    initData();
                    break;
                case R.id.zjy_lll: // 浏览量大小
                    page = 1;
                    showSxView(3);
                    type = 1;
                    initData();
                    break;
                // Tapping the overlay hides it without changing any filter.
                case R.id.zjy_sx_view:
                    v.setVisibility(View.GONE);
                    break;
                case R.id.zjy_search: // 搜索
                    page = 1;
                    // A search sends areaIds as ",", which drops any area filter, and is_search
                    // makes initData clear the list first.
                    areaIds = ",";
                    is_search = 1;

                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when a view has focus; the search runs either way.
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    break;
            }
        }
    };

    // 搜索条件的显示（地区、离我最近，星级，浏览量）
    private void showSxView(int type) {
        switch (type) {
            case 1:
                // Only the area tab swaps the arrow image and shows the overlay and the area
                // panel; the other three tabs hide both.
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx2));//颜色箭头
                zjy_dizhi.setTextColor(getResources().getColor(R.color.text_orange));//颜色橙色
                zjy_lwzj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_xj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_lll.setTextColor(getResources().getColor(R.color.black));
                zjy_sx_view.setVisibility(View.VISIBLE);
                zjy_dizhirc.setVisibility(View.VISIBLE);
                break;
            case 2:
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));//颜色箭头
                zjy_lwzj.setTextColor(getResources().getColor(R.color.text_orange));//颜色橙色
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_xj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_lll.setTextColor(getResources().getColor(R.color.black));
                zjy_sx_view.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.GONE);
                break;
            case 3:
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));//颜色箭头
                zjy_lwzj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_xj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_lll.setTextColor(getResources().getColor(R.color.text_orange));
                zjy_sx_view.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.GONE);
                break;
            case 4:
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));//颜色箭头
                zjy_lwzj.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));//颜色黑色
                zjy_xj.setTextColor(getResources().getColor(R.color.text_orange));//颜色橙色
                zjy_lll.setTextColor(getResources().getColor(R.color.black));
                zjy_sx_view.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.GONE);
                break;
        }

    }

    // 地址下拉列表显示
    private void initDrowView() {
        // The overlay uses the shared click listener, so tapping outside the lists closes it.
        zjy_sx_view.setOnClickListener(donClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        zjy_dizhirc_l.setLayoutManager(manager);
        zjy_dizhirc_r.setLayoutManager(manager1);
        // 左
        dizhileftAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
            // 显示文字
            @Override
            public void onInject(Area data, IViewInjector injector) {
                // Rows flagged 1 by the click loop below are drawn orange, the rest in the
                // main_bottom color.
                if (data.getIsselect() == 1) {
                    injector.textColor(R.id.item_tuijian, getResources().getColor(R.color.text_orange));
                } else {
                    injector.textColor(R.id.item_tuijian, getResources().getColor(R.color.main_bottom));
                }
                injector.text(R.id.item_tuijian, data.getName()).tag(R.id.item_tj_btn, data).clicked(R.id.item_tj_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Area a = (Area) v.getTag();
                        // Loads the children of the tapped area into the right list, since
                        // initarea sends any id above 0 there.
                        initarea(a.getId());
                        areaId = a.getId();
                        araeName = a.getName();
                        zjy_dizhi.setText(a.getName());

                        // 选中样式
                        for (int i = 0; i < dizhileft.size(); i++) {
                            if (dizhileft.get(i).getId() == areaId) {
                                dizhileft.get(i).setIsselect(1);
                            } else {
                                dizhileft.get(i).setIsselect(0);
                            }
                        }
                        dizhileftAdapter.updateData(dizhileft);
                    }
                });
            }
        }).attachTo(zjy_dizhirc_l);
        dizhiRightAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
            @Override
            public void onInject(Area data, IViewInjector injector) {
                // The duihao view acts as a check mark and is shown only on the selected right
                // row.
                TextView da = (TextView) injector.findViewById(R.id.duihao);
                if (data.getIsselect() == 1) {
                    da.setVisibility(View.VISIBLE);
                    injector.textColor(R.id.item_tuijian, getResources().getColor(R.color.text_orange));
                } else {
                    da.setVisibility(View.GONE);
                    injector.textColor(R.id.item_tuijian, getResources().getColor(R.color.main_bottom));
                }
                injector.text(R.id.item_tuijian, data.getName()).tag(R.id.item_tj_btn, data).clicked(R.id.item_tj_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Area a = (Area) v.getTag();
                        // Joins the parent and child ids, for example left id 5 and right id 12
                        // give "5,12"; areaId keeps its last value even if another left row was
                        // tapped after it.
                        areaIds = areaId + "," + a.getId();
                        // The label is the first-level name followed by the picked second-level
                        // name, for example "AB", and "AC" after picking C instead.
                        zjy_dizhi.setText(araeName + a.getName());
                        zjy_sx_view.setVisibility(View.GONE);
                        // 选中样式
                        for (int i = 0; i < dizhiRight.size(); i++) {
                            if (dizhiRight.get(i).getId() == a.getId()) {
                                dizhiRight.get(i).setIsselect(1);
                            } else {
                                dizhiRight.get(i).setIsselect(0);
                            }
                        }
                        // 刷新列表
                        page = 1;
                        initData();
                        dizhiRightAdapter.updateData(dizhiRight);
                    }
                });
            }
        }).attachTo(zjy_dizhirc_r);
        zjy_dizhirc_l.setAdapter(dizhileftAdapter);
        zjy_dizhirc_r.setAdapter(dizhiRightAdapter);
    }

    // 地区选择
    private void initarea(final int id) {
        // pId 0 asks for the top-level areas; any other id asks for the children of that area.
        String url = "mobile/jiaoyu/getAreaById?pId=" + id;
        MainClient client = new MainClient(this);
        client.getByAsyn(url, null, new ObjectCallBack<Area>() {
            @Override
            public void onSuccess(HttpResult<Area> result) {
                // The reply goes to the right list for a child lookup and to the left list for the
                // top level; on error both lists stay as they were.
                if (id > 0) {
                    dizhiRight = result.getList();
                    dizhiRightAdapter.updateData(dizhiRight);
                } else {
                    dizhileft = result.getList();
                    dizhileftAdapter.updateData(dizhileft);
                }
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onLoading() {
            }
        });
    }

    // 获取列表数据
    public void initData() {
        // Clears the list when a search is pending or the first page is requested, so the response
        // callback replaces the list instead of appending to it. Such a request starts a new query,
        // and replies to earlier queries are dropped.
        if (is_search == 1 || page == 1) {
            query++;
            organizationList = null;
            adapter.updateData(organizationList);
        }

        // The location is read only when sorting by distance, so other sorts send the last
        // coordinates held, or 0.0.
        if (type == 3) {
            if (myLocation != null) {  // 获取经纬度
                lat = myLocation.getLatitude();
                lng = myLocation.getLongitude();
                Log.i("zjy_a_location:", "-" + lat + "-" + lng);
            }
        }
        // Appending "" turns the Editable into a String, so an empty box sends an empty name.
        organizationName = search_id.getText() + "";
        // Every filter goes into the query string as it is held, and the name typed by the user is
        // URL-encoded (a space as %20). lat and lng stay at 0.0 until a location fix arrives.
        // areaIds is "" by default, "," after a search, and "parentId,childId" after a
        // second-level area pick. Pages hold 30 rows each.
        String url = "mobile/jiaoyu/getJiaoYuList?page=" + page + "&limit=30" + "&areaIds=" + areaIds + "&categoryIds=-1&type=" + type
                + "&organizationcategoryId=" + organizationcategoryId + "&name=" + Config.encode(organizationName) + "&userId=" + userid
                + "&lat=" + lat + "&lng=" + lng;
        // Each request keeps the query number it was sent under; for example, a page-1 request
        // sent as query 2 is dropped if a tab tap moves query to 3 before its reply arrives.
        final int sent = query;
        MainClient client = new MainClient(this);
        client.getByAsyn(url, null, new ObjectCallBack<Organization>() {
            @Override
            public void onSuccess(HttpResult<Organization> result) {
                // A page request from scrolling does not raise query, so its reply is applied as
                // long as no new query has started since.
                if (sent != query) return;
                // Replace-or-append depends only on whether the list is empty: the first reply
                // of a query fills the list it cleared, and later pages are appended to it.
                if (organizationList == null || organizationList.size() <= 0) {
                    organizationList = result.getList();
                    adapter.updateData(organizationList);
                } else {
                    List<Organization> des = result.getList();
                    for (Organization ee : des) {
                        organizationList.add(ee);
                    }
                    adapter.updateData(organizationList);
                }
                // is_search is cleared only after a reply is applied, so a dropped or failed
                // search reply leaves it at 1.
                is_search = 0;
            }

            // Errors are ignored; page is not set back, so the next scroll to the end asks for the
            // page after the one that failed.
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    // 关闭定位
    @Override
    protected void onDestroy() {
        // Stops updates and releases the inherited location client when the activity is destroyed.
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

}
