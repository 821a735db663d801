/*
 * Paged list of shop coupons of type 3, ten per request, with pull-to-refresh and loading at the
 * end of a scroll. page, couponList and isLoading are shared by the refresh listener, the scroll
 * listener and the reply callbacks. A refresh resets page to 1 and swaps in a new list. A scroll
 * that stops at the end raises page when no request is pending. Each reply is applied only if
 * couponList is still the list it was requested for. An item's button opens CouponDetailActivity
 * with the coupon id from its tag.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class CouponListActivity extends BaseActivity {

    private ImageView back;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private List<Coupon> couponList;
    private SwipeRefreshLayout couponlist_sw;
    /**
     * Page of the latest request; each scroll to the end raises it and a failed reply puts it
     * back.
     */
    private int page = 1;
    private boolean isPaying = false;
    /**
     * Set when any request starts and cleared only by a reply for the current list, so a dropped
     * reply cannot unblock scrolling while a newer request is pending.
     */
    private boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        initView();
        initCommon();
        initCouponList();
    }

    private void initCouponList() {
        // For page 2 this requests shop/getShopCoupon?page=2&limit=10&type=3.
        String url = "shop/getShopCoupon?page=" + page + "&limit=10&type=3";
        MainClient getByAsyn = new MainClient<>(this);
        isLoading = true;
        // A reply for a list that a refresh has since replaced is dropped.
        final List<Coupon> list = couponList;
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<Coupon>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Coupon> result) {
                if (list != couponList) {
                    return;
                }
                isLoading = false;
                if (result.getStatus() != 200) {
                    // Undoes the raise from the scroll; page 1 never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    showToast(result.getMsg());
                    return;
                }
                // New items go after those already shown, in the server's order.
                for (int i = 0; i < result.getList().size(); i++) {
                    couponList.add(result.getList().get(i));
                }
                // The adapter is given the whole accumulated list each time, not just the new
                // page.
                adapter.updateData(couponList);
            }

            @Override
            public void onError(String msg) {
                if (list != couponList) {
                    return;
                }
                isLoading = false;
                // The page raised at the scroll is put back, so the next stop asks again.
                if (page > 1) {
                    page--;
                }
                showToast("网络错误");
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        recyclerView = (RecyclerView) findViewById(R.id.coupon_list);
        couponlist_sw = (SwipeRefreshLayout) findViewById(R.id.couponlist_sw);
        // Must exist before the first initCouponList captures it for the staleness check.
        couponList = new ArrayList<>();
    }
    private void initCommon() {
        back.setOnClickListener(onClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = SlimAdapter.create()
                .register(R.layout.shop_item, new SlimInjector<Coupon>() {
                    @Override
                    public void onInject(Coupon data, IViewInjector injector) {
                        injector.text(R.id.name, data.getName());
                        injector.text(R.id.content, ""+data.getCouponPrice());
                        Picasso.with(CouponListActivity.this)
                                .load(Config.SERVER_RESOURCE + data.getPath())
                                .into((ImageView) injector.findViewById(R.id.image));

                        // The coupon id rides on the button's tag so the shared click listener can
                        // read it back.
                        injector.tag(R.id.shop_btn,data.getId());
                        injector.clicked(R.id.shop_btn,onClickListener);
                    }
                })
                .attachTo(recyclerView);

        couponlist_sw.setProgressViewOffset(true,50,200);
        couponlist_sw.setSize(SwipeRefreshLayout.LARGE);
        couponlist_sw.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        couponlist_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new list object makes replies to earlier requests fail the identity check.
                // The spinner is stopped right away rather than on the reply.
                page = 1;
                couponList = new ArrayList<>();
                initCouponList();
                couponlist_sw.setRefreshing(false);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll that stops at the end of the list requests the next page, unless one
                // is still pending; an empty page still advances the counter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !isLoading) {
                    page++;
                    initCouponList();
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.shop_btn:
                    // The tag goes through its text form into a Long, e.g. tag 42 becomes "42" and
                    // then 42L.
                    String postID = v.getTag()+"";
                    Intent intent = new Intent(CouponListActivity.this,CouponDetailActivity.class);
                    intent.putExtra("id",Long.valueOf(postID));
                    startActivity(intent);
                    break;
            }
        }
    };
}
