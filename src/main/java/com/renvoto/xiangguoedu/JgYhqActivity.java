/*
 * Lists the coupons of one organization in a two-column staggered grid. onCreate reads the
 * organization id from the launching intent's "id" long extra, builds the views and adapter, then
 * requests mobile/coupon/getOrganCoupon for that id. The reply's list goes to the adapter. Each
 * row is laid out by the coupon's type code, from 0 to 5. Its detail button passes the bound
 * Coupon to YhqDetailActivity as the "coupon" extra. The back image closes the screen.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

public class JgYhqActivity extends BaseActivity {
    private RecyclerView yhq_rc;


    private SlimAdapter adapter;
    private List<Coupon> list;
    private ImageView back;

    /**
     * Set from the intent's "id" extra, and 0 when the extra is missing; a 0 is still sent in the
     * request.
     */
    private long organizationId;
    /**
     * Stays 0 unless the current user has a positive id when initData runs.
     */
    private long userId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhuiquan);

        organizationId = getIntent().getLongExtra("id",0);

        // initView must run first, because initCommon attaches the listener and adapter to the
        // views it finds. initData comes last because its reply is given to the adapter.
        initView();
        initCommon();
        initData();
    }

    private void initView() {
        yhq_rc = (RecyclerView) findViewById(R.id.yhq_rc);
        back = (ImageView) findViewById(R.id.back);
    }
    private void initCommon() {
        back.setOnClickListener(onClickListener);
        // Starts empty and is replaced wholesale by the server's list in initData.
        list = new ArrayList<>();
        // Two vertical spans; a staggered grid lets each column's rows keep their own heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        yhq_rc.setLayoutManager(layoutManager);
        adapter = SlimAdapter.create().register(R.layout.yhq_item, new SlimInjector<Coupon>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onInject(Coupon coupon, IViewInjector iViewInjector) {
                // yhq_yuan is the currency prefix shown before the value, and yhq_z is the unit
                // suffix after it. Both are shown again first, since rows are recycled, and each
                // coupon type then hides whichever one it does not use.
                TextView textView1 = (TextView) iViewInjector.findViewById(R.id.yhq_yuan);
                TextView textView2 = (TextView) iViewInjector.findViewById(R.id.yhq_z);
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);

                // Type 0 is a discount: the discount value with the "折" suffix, and the currency
                // prefix hidden. A type code outside 0 to 5 matches no branch, so it sets no texts
                // or listener and leaves both labels visible, over whatever the recycled row
                // showed.
                if (coupon.getType() == 0) {
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, "课程折扣券")
                            .text(R.id.yhq_zhe, "" + coupon.getDiscount())
                            .text(R.id.yhq_z, "折")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "有效期至：" + coupon.geteTime())
                            .background(R.id.item_lab1, R.mipmap.yhq1);
                    // The listener reads the Coupon back from the button's tag rather than the
                    // coupon parameter. Every branch installs this same listener. putExtra with a
                    // Coupon compiles only if Coupon is Serializable or Parcelable.
                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();

                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });

                    textView1.setVisibility(View.GONE);
                }else if (coupon.getType() == 1){
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, ("满"+coupon.getAllowPrice())+"可用")
                            .text(R.id.yhq_zhe, "" + coupon.getDeratePrice())
                            .text(R.id.yhq_yuan, "￥")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "有效期至："+coupon.geteTime())
                            .background(R.id.item_lab1, R.mipmap.yhq1);

                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();

                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });

                    textView2.setVisibility(View.GONE);
                }else if (coupon.getType() == 2){
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, "课程抢购券")
                            .text(R.id.yhq_zhe, "" + coupon.getCouponPrice())
                            .text(R.id.yhq_z, "元抢购")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "剩余"+coupon.getNumber()+"抢购券")
                            .background(R.id.item_lab1, R.mipmap.yhq1);
                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();
                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });
                    textView1.setVisibility(View.GONE);
                }else if (coupon.getType() == 3){
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, "现金抵用券")
                            .text(R.id.yhq_zhe, "" + coupon.getPrice())
                            .text(R.id.yhq_yuan, "￥")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "有效期至："+coupon.geteTime())
                            .background(R.id.item_lab1, R.mipmap.yhq1);
                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();
                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });
                    textView2.setVisibility(View.GONE);
                }else if (coupon.getType() == 4){
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, coupon.getName())
                            .text(R.id.yhq_zhe, "试听")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "剩余"+coupon.getNumber()+"试听券")
                            .background(R.id.item_lab1, R.mipmap.yhq1);
                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();
                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                }else if (coupon.getType() == 5){
                    iViewInjector.tag(R.id.item_lab1, coupon)
                            .text(R.id.yhq_name, coupon.getName())
                            .text(R.id.yhq_zhe, "试听")
                            .text(R.id.yhq_nr, coupon.getDescript())
                            .text(R.id.yhq_yxq, "剩余"+coupon.getNumber()+"试听券")
                            .background(R.id.item_lab1, R.mipmap.yhq1);
                    iViewInjector.tag(R.id.yhq_ckxq, coupon)
                            .clicked(R.id.yhq_ckxq, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Coupon ss = (Coupon) v.getTag();
                                    Intent intent = new Intent(JgYhqActivity.this, YhqDetailActivity.class);
                                    intent.putExtra("coupon",ss);
                                    startActivity(intent);
                                }
                            });
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                }
            }
        }).attachTo(yhq_rc);
    }
    /**
     * Only the back image uses this listener; the detail buttons get their own listeners per row.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    private void initData() {
        // Requires getCurrentUser() to be non-null; a missing user throws NullPointerException before
        // the request is sent.
        if (App.init().getCurrentUser().getId() > 0) {
            userId = App.init().getCurrentUser().getId();
        }
        // organizationId comes from the intent, so a missing extra sends organId=0.
        String url = "mobile/coupon/getOrganCoupon?organId=" + organizationId;
        new MainClient<Coupon>(this).getByAsyn(url, null, new ObjectCallBack<Coupon>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<Coupon> result) {
                // The reply's list replaces the adapter's data in one step. onLoading and onError
                // do nothing, so a failed request leaves the grid as it was, empty.
                list = result.getList();
                adapter.updateData(list);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

}
