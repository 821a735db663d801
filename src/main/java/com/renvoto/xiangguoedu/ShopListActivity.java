/*
 * Lists the products of one category, whose id comes from the "id" extra, in a single-column
 * staggered grid that loads pages on demand. initProductList requests the current page and appends
 * it to productlist. isLoading is set before each request and cleared by that list's callbacks,
 * which stops the end-of-list scroll from stacking requests. Pull-to-refresh resets the page and
 * replaces productlist, and replies for the old list are dropped by an identity check. Tapping a
 * product's button opens ShopDetailActivity with its id.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ShopListActivity extends BaseActivity {

    private boolean isPaying = false;
    /**
     * True from the moment a page request is sent until a callback for the current list clears it.
     */
    private boolean isLoading = false;

    private ImageView back;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout shoplist_sw;
    private List<Product> productlist;
    private SlimAdapter adapter;

    /**
     * Defaults to 0 when the launching Intent has no "id" extra.
     */
    private long categoryId = 0;
    /**
     * The 1-based page last requested. Scrolling raises it, refresh resets it, and a failed
     * request lowers it again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_shop_list);
        categoryId = this.getIntent().getLongExtra("id",0);
        // initView creates productlist before initCommon gives it to the adapter and before the
        // first request captures it.
        initView();
        initCommon();
        initProductList();
    }

    private void initProductList(){
        String url = "shop/product/getProductListByCategoryId?categoryId="
                + categoryId + "&type=0&page=" + page;
        MainClient<Product> client = new MainClient<>(this);
        isLoading = true;
        // A reply for a list that a refresh has since replaced is dropped.
        final List<Product> list = productlist;
        client.getByAsyn(url, null,
                new ObjectCallBack<Product>() {

                    @Override
                    public void onSuccess(HttpResult<Product> result) {
                        // A dropped reply leaves isLoading alone. The newer request set it again
                        // when it was sent and will clear it through its own reply.
                        if (list != productlist) {
                            return;
                        }
                        isLoading = false;
                        if (result.getStatus() != 200) {
                            if (page > 1) {
                                page--;
                            }
                            showToast(result.getMsg());
                            return;
                        }
                        // New items are appended in reply order onto the same list the adapter
                        // holds, and then the adapter is refreshed.
                        for(int i = 0 ;i < result.getList().size();i++){
                            productlist.add(result.getList().get(i));
                        }
                        adapter.updateData(productlist);
                    }

                    @Override
                    public void onError(String message) {
                        if (list != productlist) {
                            return;
                        }
                        isLoading = false;
                        // The page raised at the scroll is put back, so the next stop asks again.
                        if (page > 1) {
                            page--;
                        }
                        showToast("网络错误");
                    }

                    @Override
                    public void onLoading() {

                    }
                });
    }

    private void initView(){
        back = (ImageView)this.findViewById(R.id.back);
        recyclerView = (RecyclerView)this.findViewById(R.id.shop_list);
        shoplist_sw = (SwipeRefreshLayout)this.findViewById(R.id.shoplist_sw);
        productlist = new ArrayList<>();
    }

    private void initCommon(){

        back.setOnClickListener(onClickListener);

        // One span in a vertical layout gives a single column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = SlimAdapter.create()
                .register(R.layout.shop_item, new SlimInjector<Product>() {
                    @Override
                    public void onInject(final Product data, IViewInjector injector) {
                        injector.text(R.id.name, data.getName()).text(R.id.content, data.getPrice() + "");
                        Picasso.with(ShopListActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.image));

                        injector.tag(R.id.shop_btn,data.getId()).clicked(R.id.shop_btn,onClickListener);
                    }
                })
                .attachTo(recyclerView);
        // The adapter starts on the empty list, so the grid is valid before the first reply.
        adapter.updateData(productlist);

        shoplist_sw.setProgressViewOffset(true, 50, 200);
        shoplist_sw.setSize(SwipeRefreshLayout.LARGE);
        shoplist_sw.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        shoplist_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This runs even while a request is pending, because the new list makes that older
                // reply fail the identity check.
                page = 1;
                productlist = new ArrayList<>();
                initProductList();
                // The spinner is hidden at once and does not wait for the new first page.
                shoplist_sw.setRefreshing(false);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll that stops at the end of the list asks for the next page, unless one
                // is still pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !isLoading) {
                    // After page 1 loads and a scroll comes to rest with no more room below, page
                    // becomes 2 and is requested. If that request fails, page goes back to 1.
                    page++;
                    initProductList();
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id =view.getId();
            String tag;
            Intent intent;
            switch (id){
                case R.id.back:
                    ShopListActivity.this.finish();
                    break;
                case R.id.shop_btn:
                    // The tag holds the product id set by the injector; it is turned back into a
                    // long for ShopDetailActivity's "id" extra.
                    tag = view.getTag() + "";
                    intent=new Intent(ShopListActivity.this,ShopDetailActivity.class);
                    intent.putExtra("id",Long.valueOf(tag));
                    startActivity(intent);
                    break;
            }
        }
    };
}
