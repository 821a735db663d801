/*
 * Shows a pull-to-refresh, endlessly scrolling list of organizations loaded from the server, with
 * a search row and four filter panels: sort order, a two-level area picker, a grade picker and a
 * tag grid. Each filter choice writes into shared fields such as type, areaIds, gradeId and
 * lables, resets page to 1 and calls initData, which builds the query URL from those fields.
 * initData bumps the query counter for each new query so that replies to older queries are
 * ignored. onCreateView must run initView first and initDrowView before initDrowValue, because the
 * later steps use the views and adapters the earlier ones create.
 */
package com.renvoto.xiangguoedu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.model.Area;
import com.renvoto.xiangguoedu.model.Lable;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.model.Tuijian;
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

public class JiaoYuFragment extends Fragment{
    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so
     * none of them may run before onCreateView.
     */
    private View _this;
    private RecyclerView zjy_rc;
    private SwipeRefreshLayout zjy_sw;
    private SlimAdapter adapter;
    private List<Organization> organizationList;
    //筛选view
    private ImageView zjy_ss;
    private TextView zjy_search,zjy_tj,zjy_dizhi,zjy_nld,zjy_bq;
    private RecyclerView zjy_tuijianrc,zjy_dizhirc_l,zjy_dizhirc_r,zjy_nldrc,zjy_ahbqrc;
    private RelativeLayout tj_btn,jd_btn,diqu_btn,bq_btn,zjy_sx_view,bq_view;
    private SharedPreferences pref;
    /**
     * Stays 0 unless the stored preference "id" is above 0 when the view is created; it is sent as
     * the userId parameter of every list request.
     */
    private long userId=0;//用户id
    private LinearLayout line_view,zjy_dizhirc;
    private ImageView back,images_xx1,images_xx2,images_xx3,images_xx4;//返回按钮
    private RelativeLayout line1,line2;
    private EditText search_id;
    private View guanbei;
    private TextView wancheng,quxiao;//完成取消的按钮
    //数据
    private long gradeId=0;//阶段id
    /**
     * areaId is the parent area last picked in the left area list and becomes the first half of
     * areaIds; page is the 1-based page number sent with each list request.
     */
    private int areaId= 0,page=1;//区域id
    /**
     * Set to true just before each list request and cleared by that query's reply or by an error;
     * the scroll listener loads no further page while it is true.
     */
    private boolean loading=false;//列表请求未返回
    private int query=0;//第几次新查询：第1页或搜索时加一
    private List<Tuijian>tjlist;
    private List<Area>dizhileft,dizhiRight;
    /**
     * lables is the tag list initData reads; lablelist is the list the tag grid toggles; the done
     * button copies lablelist into lables.
     */
    private List<Lable>gradeList,lablelist,lables;
    /**
     * Sort option sent as the type parameter; it holds one of the ids 1, 0, 2 or 4 from tjlist, or
     * 0 after a search.
     */
    private long type=1;//推荐类型
    /**
     * Sent unchanged as organizationcategoryId; a refresh sets it to -1, while search and the
     * follow option set it to 0.
     */
    public long organizationcategoryId;//机构分类
    /**
     * areaIds is "" for all areas, "parent,child" once a child area is picked, or "," after a
     * search; categoryIds is rebuilt by initData on every request; araeName keeps the parent
     * area's name for the caption.
     */
    private String categoryIds="",areaIds="",araeName="";//机构所对应的标签
    public String organizationName="";//机构名称
    /**
     * Set to 1 by the search button so initData starts a new query, and set back to 0 only by a
     * successful reply.
     */
    private int is_search=0;
    private SlimAdapter tjlistAdapter,dizhileftAdapter,dizhiRightAdapter,gradeListAdapter,lablesAdapter;
    private InputMethodManager imm;//隐藏键盘

    public static JiaoYuFragment newInstance() {
        JiaoYuFragment fragment = new JiaoYuFragment();
        return fragment;
    }
    //顶部筛选按钮搜图片的转换
    private void showSxView(int i){
        switch (i){
            case 1:
                zjy_tj.setTextColor(getResources().getColor(R.color.text_orange));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));
                zjy_nld.setTextColor(getResources().getColor(R.color.black));
                zjy_bq.setTextColor(getResources().getColor(R.color.black));
                images_xx1.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx2));
                images_xx2.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx4.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                zjy_sx_view.setVisibility(View.VISIBLE);
                bq_view.setVisibility(View.GONE);
                zjy_tuijianrc.setVisibility(View.VISIBLE);
                zjy_dizhirc.setVisibility(View.GONE);
                zjy_nldrc.setVisibility(View.GONE);
                zjy_ahbqrc.setVisibility(View.GONE);
                break;
            case 2:
                zjy_tj.setTextColor(getResources().getColor(R.color.black));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.text_orange));
                zjy_nld.setTextColor(getResources().getColor(R.color.black));
                zjy_bq.setTextColor(getResources().getColor(R.color.black));
                images_xx1.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx2.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx2));
                images_xx4.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                zjy_sx_view.setVisibility(View.VISIBLE);
                bq_view.setVisibility(View.GONE);
                zjy_tuijianrc.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.VISIBLE);
                zjy_nldrc.setVisibility(View.GONE);
                zjy_ahbqrc.setVisibility(View.GONE);
                break;
            case 3:
                zjy_tj.setTextColor(getResources().getColor(R.color.black));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));
                zjy_nld.setTextColor(getResources().getColor(R.color.text_orange));
                zjy_bq.setTextColor(getResources().getColor(R.color.black));
                images_xx1.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx2.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx2));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx4.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                zjy_sx_view.setVisibility(View.VISIBLE);
                bq_view.setVisibility(View.GONE);
                zjy_tuijianrc.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.GONE);
                zjy_nldrc.setVisibility(View.VISIBLE);
                zjy_ahbqrc.setVisibility(View.GONE);
                break;
            case 4:
                zjy_tj.setTextColor(getResources().getColor(R.color.black));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));
                zjy_nld.setTextColor(getResources().getColor(R.color.black));
                zjy_bq.setTextColor(getResources().getColor(R.color.text_orange));
                images_xx1.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx2.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx4.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx2));
                bq_view.setVisibility(View.VISIBLE);
                zjy_sx_view.setVisibility(View.GONE);
                zjy_tuijianrc.setVisibility(View.GONE);
                zjy_dizhirc.setVisibility(View.GONE);
                zjy_nldrc.setVisibility(View.GONE);
                zjy_ahbqrc.setVisibility(View.VISIBLE);
                break;
        }
    }

    public JiaoYuFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init calls below run in a fixed order. initView fills the view fields. initCommon
        // and initDrowView attach listeners and create the adapters. initDrowValue then calls
        // tjlistAdapter.updateData and starts the requests whose callbacks use the adapters.
        _this = inflater.inflate(R.layout.fragment_jiao_yu, container, false);
        //获取用户id
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The id is read from App only when the stored preference is positive; a missing
        // preference returns -1, which keeps userId at 0.
        if (pref.getLong("id", -1) > 0) {
            userId = App.init().getCurrentUser().getId();
        }
        initView();
        initCommon();
        initDrowView();
        initDrowValue();
        return _this;
    }
    //初始化试图
    private void initView(){
        zjy_search = (TextView)_this.findViewById(R.id.zjy_search);
        back = (ImageView)_this.findViewById(R.id.back);
        search_id = (EditText)_this.findViewById(R.id.search_id);
        line1 = (RelativeLayout)_this.findViewById(R.id.line1);
        line2 = (RelativeLayout)_this.findViewById(R.id.line2);
        zjy_ss = (ImageView)_this.findViewById(R.id.zjy_ss);
        zjy_tj=(TextView)_this.findViewById(R.id.zjy_tj);
        zjy_dizhi=(TextView)_this.findViewById(R.id.zjy_dizhi);
        zjy_nld=(TextView)_this.findViewById(R.id.zjy_nld);
        zjy_bq=(TextView)_this.findViewById(R.id.zjy_bq);
        tj_btn=(RelativeLayout)_this.findViewById(R.id.tj_btn);
        jd_btn=(RelativeLayout)_this.findViewById(R.id.jd_btn);
        diqu_btn=(RelativeLayout)_this.findViewById(R.id.diqu_btn);
        bq_btn=(RelativeLayout)_this.findViewById(R.id.bq_btn);
        zjy_rc=(RecyclerView)_this.findViewById(R.id.zjy_rc);
        zjy_sw=(SwipeRefreshLayout)_this.findViewById(R.id.zjy_sw);
        zjy_dizhirc = (LinearLayout)_this.findViewById(R.id.zjy_dizhirc);
        zjy_sx_view = (RelativeLayout)_this.findViewById(R.id.zjy_sx_view);
        bq_view = (RelativeLayout)_this.findViewById(R.id.bq_view);
        guanbei = _this.findViewById(R.id.guanbei);
        quxiao = (TextView)_this.findViewById(R.id.quxiao);
        wancheng = (TextView)_this.findViewById(R.id.wancheng);
        //drowitem的改变
        zjy_tuijianrc=(RecyclerView)_this.findViewById(R.id.zjy_tuijianrc);
        zjy_dizhirc_l=(RecyclerView)_this.findViewById(R.id.zjy_dizhirc_l);
        zjy_dizhirc_r=(RecyclerView)_this.findViewById(R.id.zjy_dizhirc_r);
        zjy_nldrc=(RecyclerView)_this.findViewById(R.id.zjy_nldrc);
        zjy_ahbqrc=(RecyclerView)_this.findViewById(R.id.zjy_ahbqrc);
        //筛选按钮
        images_xx1 = (ImageView)_this.findViewById(R.id.images_xx1);
        images_xx2 = (ImageView)_this.findViewById(R.id.images_xx2);
        images_xx3 = (ImageView)_this.findViewById(R.id.images_xx3);
        images_xx4 = (ImageView)_this.findViewById(R.id.images_xx4);
    }
    /**
     * 列表填充数据
     */
    @SuppressLint("NewApi")
    private void initCommon(){
        // All header, search and panel buttons share donClickListener, which chooses its action by
        // the id of the clicked view.
        tj_btn.setOnClickListener(donClickListener);
        jd_btn.setOnClickListener(donClickListener);
        diqu_btn.setOnClickListener(donClickListener);
        bq_btn.setOnClickListener(donClickListener);
        zjy_ss.setOnClickListener(donClickListener);
        back.setOnClickListener(donClickListener);
        zjy_search.setOnClickListener(donClickListener);
        guanbei.setOnClickListener(donClickListener);
        wancheng.setOnClickListener(donClickListener);
        quxiao.setOnClickListener(donClickListener);
        organizationList = new ArrayList<>();
        LinearLayoutManager linear=new LinearLayoutManager(getActivity());
        linear.setOrientation(LinearLayoutManager.VERTICAL);
        zjy_rc.setLayoutManager(linear);
        // Binds one Organization to each row and tags the row with it, so the shared onClick
        // listener can read it back and open its detail page.
        adapter = SlimAdapter.create().register(R.layout.zjy_item, new SlimInjector<Organization>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(Organization organization, IViewInjector iViewInjector) {
                iViewInjector.text(R.id.zjy_item_title,organization.getName())
                        .text(R.id.zjy_item_content,organization.getContent())
                        .text(R.id.zjy_item_dizhi,organization.getAddress())
                        .text(R.id.zjy_item_lll,organization.getVolume());
                iViewInjector.tag(R.id.rv_jgitem, organization);
                iViewInjector.clicked(R.id.rv_jgitem, onClick);
                TextView jigou_number =(TextView)iViewInjector.findViewById(R.id.zjy_item_xxs);
                ImageView star = (ImageView) iViewInjector.findViewById(R.id.zjy_item_xx);
                ImageView icon_vip = (ImageView)iViewInjector.findViewById(R.id.zjy_vip);
                // A VIP flag of 0 hides the icon; any other flag shows it again on a recycled row.
                if(organization.getIsVip()==0){
                    icon_vip.setVisibility(View.GONE);//设置是否显示vip图标
                }else{
                    icon_vip.setVisibility(View.VISIBLE);
                }
                // The empty-star image is set first, so a recycled row whose rating falls outside
                // every branch below does not keep the previous row's stars.
                star.setBackground(getResources().getDrawable(R.mipmap.star001));
                String star1 = organization.getStar(); //设置评星
                // A missing, empty or "null" rating counts as 0; any other text that is not a
                // number makes Double.parseDouble throw.
                if (star1 == null || star1.equals("")|| star1.equals("null")) {
                    star1 = "0";
                }
                Double istar = Double.parseDouble(star1);
                // Maps the rating to eleven images: whole numbers 0 to 5 get star001, star003 and
                // so on up to star011, and each open interval between them gets the image in
                // between. For example 3.5 gives star008 and 4 gives star009. A value below 0 or
                // above 5 keeps star001.
                if(istar == 0){
                    star.setBackground(getResources().getDrawable(R.mipmap.star001));
                }else if(istar>0&&istar<1){
                    star.setBackground(getResources().getDrawable(R.mipmap.star002));
                }else if(istar == 1){
                    star.setBackground(getResources().getDrawable(R.mipmap.star003));
                }else if(istar >1&&istar<2){
                    star.setBackground(getResources().getDrawable(R.mipmap.star004));
                }else if(istar == 2){
                    star.setBackground(getResources().getDrawable(R.mipmap.star005));
                }else if(istar >2&&istar <3){
                    star.setBackground(getResources().getDrawable(R.mipmap.star006));
                }else if(istar == 3){
                    star.setBackground(getResources().getDrawable(R.mipmap.star007));
                }else if(istar>3&&istar<4){
                    star.setBackground(getResources().getDrawable(R.mipmap.star008));
                }else if(istar == 4){
                    star.setBackground(getResources().getDrawable(R.mipmap.star009));
                }else if(istar>4&&istar<5){
                    star.setBackground(getResources().getDrawable(R.mipmap.star010));
                }else if(istar == 5){
                    star.setBackground(getResources().getDrawable(R.mipmap.star011));
                }
                jigou_number.setText(organization.getStar()); //评分

                // The image URL is the server resource prefix followed by the organization's path.
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + organization.getPath())
                        .into((ImageView) iViewInjector.findViewById(R.id.zjy_item_image));
            }
        }).attachTo(zjy_rc);
        // Looks up the same view that initView already stored in zjy_sw.
        zjy_sw = (SwipeRefreshLayout)_this.findViewById(R.id.zjy_sw);
        zjy_sw.setProgressViewOffset(true, 50, 200);
        zjy_sw.setSize(SwipeRefreshLayout.LARGE);
        zjy_sw.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh resets sort, area, grade, category and name to their defaults and
        // empties both tag lists, so no tag ids are added to categoryIds. It then reloads from
        // page 1.
        zjy_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //初始化数据到全部
                page=1;areaIds="";categoryIds="";type=1;gradeId=0;organizationcategoryId=-1;organizationName="";
                zjy_tj.setText("浏览量");
                zjy_dizhi.setText("地区");
                zjy_nld.setText("阶段");
                zjy_bq.setText("标签");
                zjy_tj.setTextColor(getResources().getColor(R.color.black));
                zjy_dizhi.setTextColor(getResources().getColor(R.color.black));
                zjy_nld.setTextColor(getResources().getColor(R.color.black));
                zjy_bq.setTextColor(getResources().getColor(R.color.black));
                images_xx1.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx2.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx3.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                images_xx4.setImageDrawable(getResources().getDrawable(R.mipmap.xxxxx));
                lables = new ArrayList<>();
                lablelist = new ArrayList<>();
                lablesAdapter.updateData(lables);
                initData();
                // The spinner is hidden right after initData sends its request, without waiting
                // for the reply.
                zjy_sw.setRefreshing(false);
            }
        });

        // Attaches the listener that loads further pages as the list is scrolled.
        zjy_rc.addOnScrollListener(onScrollListener);
    }
    //筛选条件初始化
    private void initDrowValue(){
        // Fixed sort options with ids 1, 0, 2 and 4; the default type of 1 matches the first
        // entry.
        tjlist = new ArrayList<>();
        Tuijian tuijian1 = new Tuijian();
        tuijian1.setId(1);
        tuijian1.setName("浏览量");
        tjlist.add(tuijian1);
        Tuijian tuijian2 = new Tuijian();
        tuijian2.setId(0);
        tuijian2.setName("推荐");
        tjlist.add(tuijian2);
        Tuijian tuijian4 = new Tuijian();
        tuijian4.setId(2);
        tuijian4.setName("星级");
        tjlist.add(tuijian4);
        Tuijian tuijian5 = new Tuijian();
        tuijian5.setId(4);
        tuijian5.setName("我的关注");
        tjlist.add(tuijian5);
        tjlistAdapter.updateData(tjlist);

        dizhileft = new ArrayList<>();
        dizhiRight = new ArrayList<>();
        gradeList = new ArrayList<>();
        lables = new ArrayList<>();
        lablelist = new ArrayList<>();
        // initarea(0) fills the left area list. initGread(0,0) fills the grade list and, when it
        // succeeds, calls initData, which makes the first list request.
        initarea(0);//初始化地区数据
        initGread(0,0);//初始化机构分类和标签的数据
    }
    //筛选条件初始化
    private void initDrowView(){
        // Tapping the panel's backdrop reaches donClickListener, which hides the panel.
        zjy_sx_view.setOnClickListener(donClickListener);
        LinearLayoutManager tj=new LinearLayoutManager(getActivity());
        LinearLayoutManager dili=new LinearLayoutManager(getActivity());
        LinearLayoutManager dirir=new LinearLayoutManager(getActivity());
        LinearLayoutManager nld=new LinearLayoutManager(getActivity());
        // Tags are shown three to a row.
        GridLayoutManager bq = new GridLayoutManager(getActivity(),3);
        zjy_tuijianrc.setLayoutManager(tj);
        zjy_dizhirc_l.setLayoutManager(dili);
        zjy_dizhirc_r.setLayoutManager(dirir);
        zjy_nldrc.setLayoutManager(nld);
        zjy_ahbqrc.setLayoutManager(bq);
        // Rows of the sort panel show a check mark and orange text when getIsSelect() is 1.
        tjlistAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Tuijian>() {
            @Override
            public void onInject(final Tuijian tuijian, IViewInjector iViewInjector) {
                TextView duihao = (TextView)iViewInjector.findViewById(R.id.duihao);
                if(tuijian.getIsSelect()==1){
                    duihao.setVisibility(View.VISIBLE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.text_orange));
                }else{
                    duihao.setVisibility(View.GONE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.main_bottom));
                }
                iViewInjector.text(R.id.item_tuijian,tuijian.getName())
                        .tag(R.id.item_tj_btn,tuijian)
                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tuijian tuijians = (Tuijian)view.getTag();
                                // Without a logged-in user, the follow option only shows the login
                                // prompt and returns, leaving type as it was and without reloading.
                                if(tuijians.getId()==4){
                                    if(App.init().getCurrentUser() ==null|| App.init().getCurrentUser().getId()<=0){
                                        final AlertViewConfig alertView = AlertViewConfig.init(getActivity(),_this,getActivity());
                                        alertView.alertWindow();
                                        return;
                                    }else{
                                        // Choosing the follow option first clears the area,
                                        // category, organization category and name filters and
                                        // resets the header captions.
                                        page = 1;areaIds="";categoryIds="";organizationcategoryId=0; organizationName="";
                                        zjy_tj.setText("浏览量");
                                        zjy_dizhi.setText("地区");
                                        zjy_nld.setText("阶段");
                                        zjy_bq.setText("标签");
                                    }
                                }
                                // After the new type is stored, the loop marks only the matching
                                // tjlist entry as selected. The panel is not redrawn here; tj_btn
                                // calls updateData when it opens the panel again.
                                type=tuijians.getId();
                                zjy_tj.setText(tuijians.getName());
                                for(int i=0;i<tjlist.size();i++){
                                    if(tjlist.get(i).getId()==type){
                                        tjlist.get(i).setIsSelect(1);
                                    }else{
                                        tjlist.get(i).setIsSelect(0);
                                    }
                                }
                                zjy_sx_view.setVisibility(View.GONE);
                                page=1;
                                initData();
                            }
                        });
            }
        }).attachTo(zjy_tuijianrc);
        // Left area list: the entry with id -1 means all areas. Any other entry loads its child
        // areas into the right list.
        dizhileftAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
            @Override
            public void onInject(final Area area, IViewInjector iViewInjector) {
                if(area.getIsselect()==1){
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.text_orange));
                }else{
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.main_bottom));
                }
                iViewInjector.text(R.id.item_tuijian,area.getName())
                        .tag(R.id.item_tj_btn,area)
                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Area areas = (Area)view.getTag();
                                if(areas.getId()==-1){
                                    // Choosing all areas clears the area filter, closes the panel
                                    // and reloads at once. The loop marks any right-list entry
                                    // whose id is -1 and unmarks the rest.
                                    areaIds="";araeName="全部";zjy_dizhi.setText(araeName);zjy_sx_view.setVisibility(View.GONE);
                                    for(int i=0;i<dizhiRight.size();i++){
                                        if(dizhiRight.get(i).getId()==areas.getId()){
                                            dizhiRight.get(i).setIsselect(1);
                                        }else{
                                            dizhiRight.get(i).setIsselect(0);
                                        }
                                    }
                                    page=1;
                                    initData();
                                }else{
                                    // A real parent area only loads its children (asynchronously)
                                    // and remembers its id and name for the right list. The
                                    // organization list is not reloaded until a child is picked.
                                    // Only the left list is redrawn here to move the highlight.
                                    initarea(areas.getId());
                                    areaId=areas.getId();araeName=areas.getName();
                                    zjy_dizhi.setText(areas.getName());
                                    for(int i=0;i<dizhileft.size();i++){
                                        if(dizhileft.get(i).getId()==areaId){
                                            dizhileft.get(i).setIsselect(1);
                                        }else{
                                            dizhileft.get(i).setIsselect(0);
                                        }
                                    }
                                    dizhileftAdapter.updateData(dizhileft);
                                }
                            }
                        });
            }
        }).attachTo(zjy_dizhirc_l);
        // Right area list: each row shows a check mark when selected and applies the chosen
        // parent-child pair as the area filter.
        dizhiRightAdapter = SlimAdapter.create().register(R.layout.drow_item_tj, new SlimInjector<Area>() {
            @Override
            public void onInject(final Area area, IViewInjector iViewInjector) {
                TextView duihao = (TextView)iViewInjector.findViewById(R.id.duihao);
                if(area.getIsselect()==1){
                    duihao.setVisibility(View.VISIBLE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.text_orange));
                }else{
                    duihao.setVisibility(View.GONE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.main_bottom));
                }
                iViewInjector.text(R.id.item_tuijian,area.getName())
                        .tag(R.id.item_tj_btn,area)
                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Area areas = (Area)view.getTag();
                                // The area filter is "parent,child", for example parent 12 and
                                // child 34 give "12,34". The caption joins the parent's name and
                                // the picked child's with no separator.
                                areaIds=areaId+","+areas.getId();
                                zjy_dizhi.setText(araeName+areas.getName());zjy_sx_view.setVisibility(View.GONE);
                                for(int i=0;i<dizhiRight.size();i++){
                                    if(dizhiRight.get(i).getId()==areas.getId()){
                                        dizhiRight.get(i).setIsselect(1);
                                    }else{
                                        dizhiRight.get(i).setIsselect(0);
                                    }
                                }
                                page=1;
                                initData();
                            }
                        });
            }
        }).attachTo(zjy_dizhirc_r);
        // Grade panel rows show the grade's icon, loaded from the server resource prefix plus its
        // path, next to its name and check mark.
        gradeListAdapter = SlimAdapter.create().register(R.layout.drow_item_fl, new SlimInjector<Lable>() {
            @Override
            public void onInject(final Lable lab, IViewInjector iViewInjector) {
                TextView duihao = (TextView)iViewInjector.findViewById(R.id.duihao);
                if(lab.getIsselect()==1){
                    duihao.setVisibility(View.VISIBLE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.text_orange));
                }else{
                    duihao.setVisibility(View.GONE);
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.main_bottom));
                }
                Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + lab.getPath())
                        .into((ImageView) iViewInjector.findViewById(R.id.img));

                iViewInjector.text(R.id.item_tuijian,lab.getName())
                        .tag(R.id.item_tj_btn,lab)
                        .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Lable tag = (Lable)view.getTag();
                                zjy_nld.setText(tag.getName());
                                zjy_sx_view.setVisibility(View.GONE);
                                // gradeId changes only if the tapped id is found in gradeList;
                                // every other entry is unmarked.
                                for(int i=0;i<gradeList.size();i++){
                                    if(gradeList.get(i).getId() == tag.getId()){
                                        gradeList.get(i).setIsselect(1);
                                        gradeId = tag.getId();
                                    }else{
                                        gradeList.get(i).setIsselect(0);
                                    }
                                }
                                page=1;
                                // Loads the tags under the chosen grade into the tag grid. That
                                // request's success calls initData, so the organization list
                                // reloads only once the tag request succeeds.
                                initGread(tag.getId(),2);
                            }
                        });
            }
        }).attachTo(zjy_nldrc);
        // Tag grid: a selected tag has white text on the blue button background, and an unselected
        // one black text on the rounded outlined background.
        lablesAdapter = SlimAdapter.create().register(R.layout.drow_item_lb, new SlimInjector<Lable>() {
            @Override
            public void onInject(final Lable label, IViewInjector iViewInjector) {
                if(label.getIsselect()==1){
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.white));
                    iViewInjector.background(R.id.item_lab,getResources().getDrawable(R.drawable.button_style_blue));
                }else{
                    iViewInjector.textColor(R.id.item_tuijian,getResources().getColor(R.color.black));
                    iViewInjector.background(R.id.item_lab,getResources().getDrawable(R.drawable.bg_yuanjiao_lanbian));
                }
                iViewInjector.text(R.id.item_tuijian,label.getName())
                        .tag(R.id.item_lab,label)
                        .clicked(R.id.item_lab, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Lable tag = (Lable)view.getTag();
                                // Flips the selection of the entry with the tapped id in lablelist
                                // without reloading; the choice applies only when the done button
                                // copies the list into lables.
                                for(int i=0;i<lablelist.size();i++){
                                    if(lablelist.get(i).getId() == tag.getId()){
                                        if(lablelist.get(i).getIsselect()==1){
                                            lablelist.get(i).setIsselect(0);
                                        }else{
                                            lablelist.get(i).setIsselect(1);
                                        }
                                    }
                                }
                                page=1;
                                lablesAdapter.updateData(lablelist);
                            }
                        });
            }
        }).attachTo(zjy_ahbqrc);
        zjy_tuijianrc.setAdapter(tjlistAdapter);
        zjy_dizhirc_l.setAdapter(dizhileftAdapter);
        zjy_dizhirc_r.setAdapter(dizhiRightAdapter);
        zjy_nldrc.setAdapter(gradeListAdapter);
        zjy_ahbqrc.setAdapter(lablesAdapter);
    }
    /**
     * One listener for the panel backdrop, the search row, the four filter headers and the tag
     * panel's cancel and done buttons.
     */
    private View.OnClickListener donClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.zjy_sx_view:
                    view.setVisibility(View.GONE);
                    break;
                case R.id.zjy_ss:
                    // The search icon swaps the header row for the search row; back swaps them
                    // again and clears the text, which initData reads as the name filter.
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    break;
                case R.id.back:
                    line2.setVisibility(View.GONE);
                    line1.setVisibility(View.VISIBLE);
                    search_id.setText("");
                    break;
                case R.id.zjy_search:
                    // A search resets the area, category and sort filters and sets is_search, so
                    // initData starts a new query and a new organizationList.
                    page = 1;areaIds=",";categoryIds="";type=0;is_search=1;organizationcategoryId=0;organizationList=null;
                    //隐藏键盘
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when a view has focus; the search runs either way.
                    if (getActivity().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    break;
                case R.id.tj_btn:
                    // Opening a panel redraws its list so any selection marks changed since the
                    // last draw are shown; the tag panel is not redrawn here.
                    showSxView(1);
                    tjlistAdapter.updateData(tjlist);
                    break;
                case R.id.diqu_btn:
                    showSxView(2);
                    dizhiRightAdapter.updateData(dizhiRight);
                    break;
                case R.id.jd_btn:
                    showSxView(3);
                    gradeListAdapter.updateData(gradeList);
                    break;
                case R.id.bq_btn:
                    showSxView(4);
                    break;
                case R.id.quxiao:
                    // Cancel only hides the tag panel and leaves lables as it was.
                    bq_view.setVisibility(View.GONE);
                    break;
                case R.id.wancheng:
                    // Confirms the tag choice by pointing lables at the toggled list, then
                    // reloads from page 1.
                    lables = lablelist;
                    bq_view.setVisibility(View.GONE);
                    page=1;
                    initData();
                    break;
            }
        }
    };
    /**
     * Opens the detail activity for the tapped row, passing the id of the Organization stored as
     * the row's tag.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.rv_jgitem:
                    Organization organization = (Organization)view.getTag();
                    Intent intent = new Intent(getActivity(), JigouDetailActivity.class);
                    intent.putExtra("id",organization.getId());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Loads the next page when the last item of a non-empty list is fully visible and no list
     * request is still pending.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            lm.findFirstCompletelyVisibleItemPosition();

            // 滑到底部时加载下一页
            if (!loading && lm.getItemCount() > 0 && lm.findLastCompletelyVisibleItemPosition() == lm
                    .getItemCount() - 1) {
                // Because initData sets loading to true before it returns, further scroll events
                // during that request do not raise page again.
                page++;
                initData();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Fetches the child areas of pId=id. A positive id fills the right list. Otherwise the reply
     * fills the left list, with an "all" entry of id -1 put first. Errors are ignored and leave
     * both lists as they were.
     */
    private void initarea(final int id){
        String url = "mobile/jiaoyu/getAreaById?pId="+id;
        MainClient<Area> client = new MainClient<>(getActivity());
        client.getByAsyn(url, null, new ObjectCallBack<Area>() {
            @Override
            public void onSuccess(HttpResult<Area> result) {
                if(id > 0){
                    dizhiRight = result.getList();
                    dizhiRightAdapter.updateData(dizhiRight);
                }else{
                    dizhileft = result.getList();
                    Area area = new Area();
                    area.setId(-1);
                    area.setIsselect(0);
                    area.setName("全部");
                    area.setPid(0);
                    dizhileft.add(0,area);
                    dizhileftAdapter.updateData(dizhileft);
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

    /**
     * Fetches categories under pId. A types of 0 fills the grade list; any other value replaces
     * both tag lists and redraws the grid. Each success then calls initData; an error changes
     * nothing and loads no list.
     */
    private void initGread(int pId,final int types){
        String url = "mobile/organization/getOrganizationCategoryfl?pId="+pId+"&type="+types;
        MainClient<Lable> client = new MainClient<>(getActivity());
        client.getByAsyn(url, null, new ObjectCallBack<Lable>() {
            @Override
            public void onSuccess(HttpResult<Lable> result) {
                if(types==0){
                    gradeList = result.getList();
                    gradeListAdapter.updateData(gradeList);
                }else{
                    lables = result.getList();
                    lablelist = result.getList();
                    lablesAdapter.updateData(lables);
                }
                initData();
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
     * Only resets the page number; nothing is reloaded until initData runs again.
     */
    public void setPage(){  this.page = 1;

    }

    /**
     * Needs the view to exist, since search_id is set in initView; the name takes effect at the
     * next initData, which reads the field.
     */
    public void setOrganizationName(String name){
        this.search_id.setText(name);
    }

    public interface onMeClick{
        void onShowFramant(int j);
    }
    /**
     * Builds the list URL from the current filter fields, sends it, and merges the reply into
     * organizationList. On page 1 or during a search the list starts empty.
     */
    public void initData(){
        if(page<=1)
            organizationList = new ArrayList<>();
        if(is_search == 1){
            organizationList = new ArrayList<>();
        }
        // Page 1 or a search starts a new query, and replies to earlier queries are dropped.
        if(page<=1 || is_search == 1)
            query++;

        // categoryIds starts with gradeId and adds each selected tag id from lables. For example
        // gradeId 5 with tags 7 and 9 selected gives "5,7,9"; gradeId 0 with no tags gives "0".
        categoryIds = ""+gradeId;
        for(int j=0;j<lables.size();j++){
            if(lables.get(j).getIsselect()==1){
                categoryIds = categoryIds+","+lables.get(j).getId();
            }
        }
        // Read from the search field on every request, so the typed text also filters paging and
        // refreshes.
        organizationName = ""+search_id.getText();
        // The name is sent URL-encoded (a space as %20), and the location is always sent as 0,0.
        String url ="mobile/jiaoyu/getJiaoYuList?page="+page+"&limit="+10
                +"&areaIds="+areaIds+"&categoryIds="+categoryIds+"&type="+type+"&organizationcategoryId="+organizationcategoryId+
                "&name="+Config.encode(organizationName)+"&userId="+ userId+"&lat="+ 0+"&lng="+0;
        // Logs the full request URL at error level under the tag "url".
        Log.e("url", url);
        MainClient<Organization> mainClient = new MainClient<>(getActivity());
        loading = true;
        // Records which query this request belongs to, for the check in onSuccess.
        final int sent = query;
        mainClient.getByAsyn(url, null, new ObjectCallBack<Organization>() {

            @Override
            public void onSuccess(HttpResult<Organization> result) {
                // A stale reply also returns before loading is cleared; loading is then cleared by
                // the current query's reply.
                if (sent != query) return;
                loading = false;
                List<Organization> list = result.getList();
                // Later pages are appended only when the reply has items, so a null or empty page
                // leaves the list unchanged. Page 1 replaces the list with the reply's list.
                if(page > 1){
                    if(list!=null&&list.size()>0){
                        for(Organization organization : list) {
                            organizationList.add(organization);
                        }
                        adapter.updateData(organizationList);
                    }
                }else {
                    organizationList = list;
                    adapter.updateData(organizationList);
                }
                // Cleared only on the current query's success, so after an error is_search stays 1
                // and the next request starts a new query as well.
                is_search=0;
            }

            @Override
            public void onError(String message) {
                // Clearing loading on error lets the next scroll to the bottom try again.
                loading = false;
            }

            @Override
            public void onLoading() {

            }
        });
    }
}
