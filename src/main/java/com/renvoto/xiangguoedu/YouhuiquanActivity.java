/*
 * Shows the signed-in user's coupons in a two-column grid and opens a detail screen for the coupon
 * whose details view is tapped. onCreate first looks up the views, then builds the adapter with a
 * single binding routine, then starts the network fetch. The fetched list replaces the list field
 * and is handed to the adapter, which draws each coupon according to its type code. Each type
 * fills the same item layout with its own title, amount and footer text, and hides the currency
 * prefix, the unit suffix or both.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class YouhuiquanActivity extends BaseActivity {

    /**
     * Starts as an empty list in initCommon and is later replaced wholesale by the fetched list,
     * which is the same list the adapter receives.
     */
    private List<Coupon> list;
    private ImageView back;
    private RecyclerView yhq_rc;
    private SlimAdapter adapter;

    /**
     * Used only by the back button; any other view id falls through the switch and does nothing.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhuiquan);
        // The order matters: initCommon wires the views that initView looks up, and initData's
        // callback calls adapter.updateData, so the adapter must exist before the fetch starts.
        initView();
        initCommon();
        initData();
    }

    private void initView() {
        yhq_rc= (RecyclerView) findViewById(R.id.yhq_rc);
        back= (ImageView) findViewById(R.id.back);
    }

    private void initCommon() {
        back.setOnClickListener(onClickListener);
        list=new ArrayList<>();
        // Two columns scrolling vertically; the staggered layout lets items of different heights
        // pack without aligning into rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        yhq_rc.setLayoutManager(layoutManager);
        // The injector runs each time an item is bound, including when a recycled view is rebound.
        // register ties it to the yhq_item layout, and attachTo sets the adapter on the grid.
        adapter=SlimAdapter.create().register(R.layout.yhq_item, new SlimInjector<Coupon>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onInject(Coupon data, IViewInjector injector) {
                final TextView yuan= (TextView) injector.findViewById(R.id.yhq_yuan);
                final TextView z= (TextView) injector.findViewById(R.id.yhq_z);
                // recycled item views may still have these hidden from an earlier binding
                yuan.setVisibility(View.VISIBLE);
                z.setVisibility(View.VISIBLE);

                //type 优惠券type(0:折扣券、1:满减卷、2:课程抢购券、3:现金抵用券、4:试听卷
                if(data.getType()==0){
                    // Type 0 example: a discount of 8.5 shows "8.5" followed by the 折 suffix, and
                    // the ￥ prefix is hidden afterwards. The description and the background are
                    // set the same way in every branch.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,"课程折扣券")
                            .text(R.id.yhq_zhe,data.getDiscount()+"").text(R.id.yhq_z,"折").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"有效期至："+data.geteTime()).background(R.id.item_lab1,R.mipmap.yhq2);
                    // The coupon is stored as the view's tag just before the listener is set, so a
                    // click reads back the coupon most recently bound to this recycled view. The
                    // listener does not rely on a captured variable. Every branch sends typeId 1
                    // together with the coupon.
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    yuan.setVisibility(View.GONE);
                }else if(data.getType()==1){
                    // Type 1 example: allowPrice 100 and deratePrice 20 give the title 满100可用 and
                    // a large 20 after the ￥ prefix. The unit suffix is hidden once the click is
                    // wired.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,"满"+data.getAllowPrice()+"可用")
                            .text(R.id.yhq_zhe,data.getDeratePrice()+"").text(R.id.yhq_yuan,"￥").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"有效期至："+data.geteTime()).background(R.id.item_lab1,R.mipmap.yhq2);
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    z.setVisibility(View.GONE);
                }else if(data.getType()==2){
                    // Type 2 shows the coupon price followed by a purchase suffix. The footer
                    // shows the remaining count instead of an expiry date, and the ￥ prefix is
                    // hidden.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,"课程抢购券")
                            .text(R.id.yhq_zhe,data.getCouponPrice()+"").text(R.id.yhq_z,"元抢购").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"抢购券").background(R.id.item_lab1,R.mipmap.yhq2);
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    yuan.setVisibility(View.GONE);
                }else if(data.getType()==3){
                    // Type 3 shows the cash price after the ￥ prefix, like type 1, but with a
                    // fixed title. The suffix is hidden.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,"现金抵用券")
                            .text(R.id.yhq_zhe,data.getPrice()+"").text(R.id.yhq_yuan,"￥").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"有效期至："+data.geteTime()).background(R.id.item_lab1,R.mipmap.yhq2);
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    z.setVisibility(View.GONE);
                }else if(data.getType()==4){
                    // Type 4 uses the coupon's own name as the title and a fixed trial label in
                    // place of an amount. For that reason both the prefix and the suffix are
                    // hidden, and the footer shows the remaining count.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,data.getName())
                            .text(R.id.yhq_zhe,"试听").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"试听券").background(R.id.item_lab1,R.mipmap.yhq2);
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    yuan.setVisibility(View.GONE);
                    z.setVisibility(View.GONE);
                }else if(data.getType()==5){
                    // Type 5 is bound exactly as type 4 is. A type code outside 0 to 5 matches no
                    // branch, so nothing is bound or wired for that item beyond the visibility
                    // reset above.
                    injector.tag(R.id.item_lab1,data).text(R.id.yhq_name,data.getName())
                            .text(R.id.yhq_zhe,"试听").text(R.id.yhq_nr,data.getDescript())
                            .text(R.id.yhq_yxq,"剩余"+data.getNumber()+"试听券").background(R.id.item_lab1,R.mipmap.yhq2);
                    injector.tag(R.id.yhq_ckxq,data).clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon= (Coupon) v.getTag();
                            Intent intent=new Intent(YouhuiquanActivity.this,YhqDetailActivity.class);
                            intent.putExtra("typeId",1);
                            intent.putExtra("coupon",coupon);
                            startActivity(intent);
                        }
                    });
                    yuan.setVisibility(View.GONE);
                    z.setVisibility(View.GONE);
                }
            }
        }).attachTo(yhq_rc);
    }

    private void initData() {
        // The request path carries the current user's id as its only query parameter.
        String url="mobile/me/getUserCouponByUserId?userId="+App.init().user.getId();
        new MainClient<Coupon>(this).getByAsyn(url, null, new ObjectCallBack<Coupon>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Coupon> result) {
                // The field is pointed at the returned list rather than filled, and updateData
                // replaces the adapter's items with that list. onError and onLoading do nothing,
                // so after a failed request the grid keeps whatever it showed before.
                list=result.getList();
                adapter.updateData(list);
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
