/*
 * Lists the current user's delivery addresses and manages them. Add and edit open
 * DizhiDetailActivity with request code 101, and the list reloads when it returns RESULT_OK.
 * Delete sends the row's id to the server and reloads the list on status 200. Tapping a row's
 * round image moves the default flag to that row: each changed record is saved on its own, and a
 * failed save flips that record's flag back. When started with "type" 1, tapping a row hands that
 * Address back to the caller in the result intent under "address".
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Address;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class DizhiListActivity extends BaseActivity {

    //    主要控件
    private ImageView back;
    private TextView add_btn;
    private RecyclerView dizhi_rc;
    private SwipeRefreshLayout dizhi_sw;
    /**
     * Last list loaded from the server. The default toggle edits these objects in place and the
     * adapter redraws from them.
     */
    private List<Address> addressList;
    private int page = 1;
    /**
     * From the "type" extra; only 1 makes whole rows selectable for returning an address.
     */
    private int type;
    /**
     * Set from the tapped delete button's tag just before deleteAddress reads it.
     */
    private long addressId;
    private RelativeLayout chooseAddress;
//    适配器
    private SlimAdapter adapter;

    //    点击监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()){
//                返回
                case R.id.back:
                    finish();
                    break;
//                新增地址
                case R.id.add_btn:
                    Intent intent1 = new Intent(DizhiListActivity.this,DizhiDetailActivity.class);
                    // An id of 0 leaves the detail screen's addressId at 0, so it skips loading
                    // and saves a new record.
                    intent1.putExtra("id",0);
                    startActivityForResult(intent1, 101);
                    break;
//                编辑地址
                case R.id.edit_btn:
                    // The tag holds the row's address id, set during binding. It is turned into a
                    // String and parsed back into the long extra the detail screen reads.
                    String id = v.getTag() + "";
                    Intent intent2 = new Intent(DizhiListActivity.this,DizhiDetailActivity.class);
                    intent2.putExtra("id",Long.valueOf(id));
                    startActivityForResult(intent2, 101);
                    break;
//                删除地址
                case R.id.delete_btn:
                    String idDelete = v.getTag() + "";
                    addressId = Long.valueOf(idDelete);
                    deleteAddress();
                    break;
//                选择默认地址
                case R.id.image:
                    String idDef = v.getTag() + "";
                    // Clears whichever row is default and sets the tapped one, saving each change.
                    // For example, with A (id 3, default 1) and B (id 7, default 0), tapping B's
                    // image clears and saves A, then sets and saves B: two posts in all.
                    for (int i = 0; i < addressList.size(); i++) {
                        Address address = addressList.get(i);
                        if(address.getIsDefault()==1){
                            address.setIsDefault(0);
                            saveAddress(address);
                        }
                        if(addressList.get(i).getId()==Long.valueOf(idDef)){
                            if(address.getIsDefault()==0){
                                address.setIsDefault(1);
                                saveAddress(address);
                            }
                        }
                    }
                    // The list is redrawn from the local flags at once, without waiting for the
                    // save replies; a failed save puts its flag back.
                    adapter.updateData(addressList);
                    break;
//                选择地址
                case R.id.chooseAddress:
                    Address address = (Address) v.getTag();
                    // The result goes back inside the launching intent, with the chosen Address
                    // added under "address".
                    intent = getIntent();
                    intent.putExtra("address",address);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    //    生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dizhi_list);
        // Read before initCommon, since the adapter's binding checks it to decide whether rows are
        // clickable.
        type = getIntent().getIntExtra("type",0);
        initView();
        initCommon();
        initAddressList();
    }

    //初始化
    private void initView(){
        back = findViewById(R.id.back);
        add_btn = findViewById(R.id.add_btn);
        dizhi_rc = findViewById(R.id.dizhi_rc);
        dizhi_sw = findViewById(R.id.dizhi_sw);
    }

    //    地址列表获取
    private void initAddressList(){
        // Asks for every address of the current user. A reply whose status is not 200 leaves the
        // shown list unchanged and shows no message.
        String url = "shop/order/getAddressByUserId?userId="+App.init().user.getId();
        MainClient<Address> client = new MainClient<Address>(this);
        client.getByAsyn(url, null, new ObjectCallBack<Address>() {
            @Override
            public void onSuccess(HttpResult<Address> result) {
                if(result.getStatus()==200){
                    addressList = result.getList();
                    adapter.updateData(addressList);
                }
            }
            @Override
            public void onError(String msg) {
                Toast.makeText(DizhiListActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onLoading() {
            }
        });
    }

    //    删除地址
    private void deleteAddress(){
        String url = "shop/order/deleteAddressById?addressId="+addressId;
        MainClient<Address> client = new MainClient<Address>(this);
        client.getByAsyn(url, null, new ObjectCallBack<Address>() {
            @Override
            public void onSuccess(HttpResult<Address> result) {
                if(result.getStatus()==200){
                    // Success reloads the whole list from the server rather than removing the row
                    // locally.
                    initAddressList();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(DizhiListActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });


    }

    //加载基础
    private void initCommon(){
//        点击事件
        back.setOnClickListener(onClickListener);
        add_btn.setOnClickListener(onClickListener);
//        配置列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        dizhi_rc.setLayoutManager(manager);
        adapter = SlimAdapter.create().register(R.layout.dizhi_list_item, new SlimInjector<Address>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(Address data, IViewInjector injector) {
                injector.text(R.id.name, data.getRealName())
                        .text(R.id.addr,data.getAddressDetail())
                        .text(R.id.phone,data.getPhone())
                        .tag(R.id.edit_btn, data.getId())
                        .tag(R.id.delete_btn,data.getId())
                        .tag(R.id.delete_btn,data.getId());
                // Default 0 shows the "choose" icon and any other value shows "choose02". The
                // image's tag then carries the id that the default toggle matches against.
                if(data.getIsDefault()==0){
                    injector.background(R.id.image,R.mipmap.choose);
                }else {
                    injector.background(R.id.image,R.mipmap.choose02);
                }
                injector.tag(R.id.image,data.getId());
//                数据填充完毕 需要绑定事件
                injector.clicked(R.id.edit_btn,onClickListener);
                injector.clicked(R.id.delete_btn,onClickListener);
                injector.clicked(R.id.image,onClickListener);
                // The full Address is always stored as the row's tag, but a click listener is
                // bound only in selection mode (type 1). Outside it, tapping a row does nothing.
                injector.tag(R.id.chooseAddress,data);
                if(type == 1){
                    injector.clicked(R.id.chooseAddress,onClickListener);
                }
            }
        }).attachTo(dizhi_rc);

        // Sets how the pull-to-refresh spinner looks: where it appears, a large size, and four
        // colors it cycles through.
        dizhi_sw.setProgressViewOffset(true,50,200);
        dizhi_sw.setSize(SwipeRefreshLayout.LARGE);
        dizhi_sw.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
        dizhi_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initAddressList();
                // The spinner is stopped at once, before the reload reply arrives, so it does not
                // show whether the request succeeded.
                dizhi_sw.setRefreshing(false);
            }
        });
        dizhi_rc.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Page goes up every time a scroll comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    page++;
                }
            }
        });

    }

//    保存地址
    private void saveAddress(final Address address){
        // Posts one record and is called once per changed row. Each call reverts only its own row,
        // so with two saves in flight, one can fail while the other stays saved.
        MainClient<Address> client = new MainClient<Address>(this);
        client.postByAsyn("shop/order/saveAddress", address, new ObjectCallBack<Address>() {
            @Override
            public void onSuccess(HttpResult<Address> result) {
                // Only failures are reported, and they put the row's flag back; success changes
                // nothing, since the list was already updated locally.
                if(result.getStatus()!=200) {
                    Toast.makeText(DizhiListActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
                    // Flipping restores the value before the toggle: a row just set to 1 goes back
                    // to 0, and one cleared to 0 goes back to 1.
                    address.setIsDefault(address.getIsDefault()==1?0:1);
                    adapter.updateData(addressList);
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(DizhiListActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                address.setIsDefault(address.getIsDefault()==1?0:1);
                adapter.updateData(addressList);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK triggers a reload; the detail screen returns it only after
        // a successful save.
        if(resultCode ==RESULT_OK){
            initAddressList();
        }
    }
}
