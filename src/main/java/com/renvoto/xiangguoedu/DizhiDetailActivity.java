/*
 * Edits one delivery address: a new one when the "id" extra is missing or 0, otherwise the one
 * loaded from the server by that id, whose name, phone and street fill the three text fields. A
 * two-level area picker sets the area ids. Tapping the area label loads the top-level areas (pId
 * 0) into the left list and shows the overlay. Tapping a left row loads its child areas into the
 * right list. Tapping a right row completes the pick and hides the overlay. Saving copies the
 * fields into the held Address and posts it; on status 200 the screen returns RESULT_OK, which the
 * list screen takes as a cue to reload.
 */
package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Address;
import com.renvoto.xiangguoedu.model.Area;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class DizhiDetailActivity extends BaseActivity {

    //    地址选择控件
    private SwipeRefreshLayout zjy_sw;
    private LinearLayout zjy_dizhirc;
    private TextView dizhi_shi;
    private RelativeLayout zjy_sx_view;
    private RecyclerView zjy_dizhirc_l;
    private RecyclerView zjy_dizhirc_r;

    //    地址充当数据
    private List<Area> dizhileft;
    private List<Area> dizhiRight;

    //    地址适配器
    private SlimAdapter dizhileftAdapter;
    private SlimAdapter dizhiRightAdapter;

    //    区域的获取
    private int shi = 0;
    /**
     * Ids of the picked left and right areas; 0 means nothing was picked on that side this
     * session.
     */
    private int qu = 0;
    /**
     * Name of the picked left area, kept so a right pick can show "left + right" as one label.
     */
    private String leftAreaName;
    private String araeName;

    private EditText dizhi_lxr;
    private EditText dizhi_sjh;
    private EditText dizhi_address;
    private TextView fp_btn;
    private ImageView back;
    private Address address;
    /**
     * Taken from the "id" extra; any value above 0 switches the screen into edit mode.
     */
    private long addressId = 0;

//    点击事件

    private View.OnClickListener donClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                // Each tap re-requests the top-level list with pId 0, so the left side is always
                // fresh when the picker opens.
                case R.id.dizhi_shi:
//                    获取左边地址
                    initarea(0);
//                选择收货地址的时候获取
                    zjy_sx_view.setVisibility(View.VISIBLE);
                    zjy_dizhirc.setVisibility(View.VISIBLE);
                    break;
                case R.id.fp_btn:
                    saveAddress();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dizhi_detail);
        // initView must run first, because initCommon attaches listeners to the views that
        // initView looks up.
        initView();
        initCommon();
        addressId = getIntent().getLongExtra("id",0);
        if (addressId>0){
            initAddress();
        }
    }


    private void initView(){
        // A blank Address exists from the start, so saving works even when nothing was loaded or
        // the load failed.
        address = new Address();
        zjy_sw = findViewById(R.id.zjy_sw);
        zjy_dizhirc = findViewById(R.id.zjy_dizhirc);
        dizhi_shi = findViewById(R.id.dizhi_shi);
        zjy_sx_view = findViewById(R.id.zjy_sx_view);
        zjy_dizhirc_l = findViewById(R.id.zjy_dizhirc_l);
        zjy_dizhirc_r = findViewById(R.id.zjy_dizhirc_r);
        dizhi_lxr = findViewById(R.id.dizhi_lxr);
        dizhi_sjh = findViewById(R.id.dizhi_sjh);
        dizhi_address = findViewById(R.id.dizhi_address);
        fp_btn= findViewById(R.id.fp_btn);
        back= findViewById(R.id.back);
    }

    //编辑地址 进去先调取数据
    private void initAddress(){
        // Fetches the single address being edited; the reply replaces the blank Address held by
        // the screen.
        String url = "shop/order/getAddressById?id="+addressId;
        MainClient<Address> client = new MainClient<Address>(this);
        client.getByAsyn(url, null, new ObjectCallBack<Address>() {
            @Override
            public void onSuccess(HttpResult<Address> result) {
                // The picker label is not refilled here; the loaded address keeps its areas
                // unless the user picks again.
                if(result.getStatus()==200){
                    // The whole loaded object becomes the one that is saved later, so fields this
                    // screen never edits are posted back exactly as they were loaded.
                    address = result.getData();
                    dizhi_lxr.setText(address.getRealName());
                    dizhi_sjh.setText(address.getPhone());
                    dizhi_address.setText(address.getAddress());
                }else {
                    Toast.makeText(DizhiDetailActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(DizhiDetailActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });
    }

    private  void saveAddress(){
        address.setAddress(dizhi_address.getText()+"");
        // Area ids are only overwritten once a left row has been picked; otherwise a loaded
        // address posts its own area ids unchanged. qu is whatever the last right pick set, or 0
        // if there was none.
        if (shi > 0) {
            address.setAreaId(shi);
            address.setChildAreaId(qu);
        }
        address.setPhone(dizhi_sjh.getText()+"");
        address.setRealName(dizhi_lxr.getText()+"");
        // The address is always tied to the user the app currently holds, whatever user id a
        // loaded record carried.
        address.setUserId(App.init().user.getId());
        MainClient<Address> client = new MainClient<>(this);
        client.postByAsyn("shop/order/saveAddress", address, new ObjectCallBack<Address>() {
            @Override
            public void onSuccess(HttpResult<Address> result) {
                if(result.getStatus()==200){
                    // RESULT_OK is set only on a successful save, so the caller reloads only when
                    // something was stored.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    Toast.makeText(DizhiDetailActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(DizhiDetailActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initCommon(){
//        设置点击事件

        back.setOnClickListener(donClickListener);
        fp_btn.setOnClickListener(donClickListener);
        dizhi_shi.setOnClickListener(donClickListener);
        zjy_sx_view.setOnClickListener(donClickListener);
//        设置地址的RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Each list gets its own LinearLayoutManager, since one manager cannot serve two
        // RecyclerViews.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        zjy_dizhirc_l.setLayoutManager(layoutManager);
        zjy_dizhirc_r.setLayoutManager(layoutManager2);
//        左边列表适配器
        dizhileftAdapter = SlimAdapter.create()
                .register(R.layout.drow_item_tj, new SlimInjector<Area>() {
                    @Override
                    public void onInject(Area data, IViewInjector injector) {
                        injector.text(R.id.item_tuijian,data.getName())
                                .tag(R.id.item_tj_btn,data)
                                .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The Area was stored as the row button's tag during
                                        // binding, so the click reads back the exact item shown in
                                        // that row.
                                        Area area = (Area) v.getTag();
                                        // Loads this area's children into the right list. The
                                        // request carries the id itself, so setting shi just after
                                        // it does not affect the reply.
                                        initarea(area.getId());
                                        shi = area.getId();
                                        leftAreaName = area.getName();
                                        // The label first shows the left name alone; a right pick
                                        // then turns it into "left + right", for example a left
                                        // pick of "A" followed by a right pick of "B" shows "AB".
                                        araeName = area.getName();
                                        dizhi_shi.setText(area.getName());
                                    }
                                });
                    }
                }).attachTo(zjy_dizhirc_l);
//        右边列表适配器
        dizhiRightAdapter = SlimAdapter.create()
                .register(R.layout.drow_item_tj, new SlimInjector<Area>() {
                    @Override
                    public void onInject(Area data, IViewInjector injector) {
                        injector.text(R.id.item_tuijian,data.getName())
                                .tag(R.id.item_tj_btn,data)
                                .clicked(R.id.item_tj_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Area area = (Area) v.getTag();
                                        qu = area.getId();
                                        araeName = leftAreaName+area.getName();
                                        dizhi_shi.setText(araeName);
                                        // Only the overlay is hidden here; the picker container
                                        // made visible on open keeps its state.
                                        zjy_sx_view.setVisibility(View.GONE);
                                    }
                                });
                    }
                }).attachTo(zjy_dizhirc_r);

        zjy_dizhirc_l.setAdapter(dizhileftAdapter);
        zjy_dizhirc_r.setAdapter(dizhiRightAdapter);


    }


//    获取地址数据 id为0时取左边，否则取右边
    private void initarea(final int id){
        // pId 0 asks for top-level areas; any other value asks for the children of that area.
        String url = "mobile/jiaoyu/getAreaById?pId="+id;
        MainClient<Area> client = new MainClient<Area>(this);
        client.getByAsyn(url, null, new ObjectCallBack<Area>() {
            @Override
            public void onSuccess(HttpResult<Area> result) {
                // The id sent decides which side is filled. For example, initarea(0) fills the
                // left list, and initarea(12) fills the right list with the children of area 12.
                if(id>0){
                    dizhiRight = result.getList();
                    dizhiRightAdapter.updateData(dizhiRight);
                }else {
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

}
