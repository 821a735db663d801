/*
 * Builds the shop home tab. Creating the view binds widgets and sets up two 2-column grids, one
 * for recommended products and one for coupons. It then sends four independent async requests, for
 * slider images, categories, the first product page and coupons, and each reply fills its own list
 * and adapter. Recommended products come ten per page. A scroll that comes to rest with exactly
 * page*10 items asks for the next page. Pull-to-refresh resets the page to 1 and swaps in new
 * lists, and initProduct's captured-list check drops replies meant for a replaced list. Category,
 * product and coupon cells keep the item id in a view tag and open list, detail or coupon-detail
 * screens with it as a long "id" extra.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.model.Category;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.model.ScrollImg;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ShopFragment extends Fragment {
    private View _baseView;
    private boolean isPaying = false;

    private RecyclerView sc_tj;
    private RecyclerView sc_yhq;
    private WebView shop_web;
    private SlimAdapter adapter_tj;
    private SlimAdapter adapter_yhq;

    /**
     * The lists start empty in initView, so the size check in the scroll listener and the first
     * adapter update never see null.
     */
    private List<ScrollImg> silist;
    private List<Category> catetorylist;
    private List<Product> productlist;
    private List<Coupon> couponlist;

    private SliderLayout sc_slider;

    private RecyclerView sc_lab;
    private SwipeRefreshLayout shop_sw;
    private SlimAdapter adapter;
    private TextView sg_gengduo;

    /**
     * The 1-based page of recommended products last requested. It is shared by the scroll
     * listener, the refresh listener and initProduct's callbacks, which lower it again when a
     * request fails.
     */
    Integer page = 1;
    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        _baseView = inflater.inflate(R.layout.fragment_shop, container, false);
        // initView must run first because initCommon sets listeners and adapters on the bound
        // views. The requests come last, since their callbacks use those adapters.
        initView();
        initCommon();
        initScollimgData();
        initCategory();
        initProduct();
        initCoupon();
        return _baseView;
    }

    private void initView(){
        silist = new ArrayList<>();
        catetorylist = new ArrayList<>();
        productlist = new ArrayList<>();
        couponlist = new ArrayList<>();
        sc_tj = (RecyclerView) _baseView.findViewById(R.id.sc_tj);
        shop_web = (WebView) _baseView.findViewById(R.id.shop_web);
        sc_slider = (SliderLayout) _baseView.findViewById(R.id.sc_view);
        sc_lab = (RecyclerView) _baseView.findViewById(R.id.sc_lab);
        shop_sw  = (SwipeRefreshLayout) _baseView.findViewById(R.id.shop_sw);
        sc_yhq = (RecyclerView) _baseView.findViewById(R.id.sc_yhq);
        sg_gengduo = (TextView) _baseView.findViewById(R.id.sg_gengduo);
    }
    private void initCommon(){

        sg_gengduo.setOnClickListener(onClickListener);

        // Two cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        sc_tj.setLayoutManager(layoutManager);
        adapter_tj = SlimAdapter.create()
                .register(R.layout.shop_tj_item, new SlimInjector<Product>() {
                    @Override
                    public void onInject(final Product data, IViewInjector injector) {
                        injector.text(R.id.name, data.getName()).text(R.id.content, data.getPrice() + "");
                        // Picasso loads each cell's image asynchronously from the resource prefix
                        // plus the product's relative path.
                        Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.image));

                        // The product id stored as the button's tag is read back in
                        // onClickListener. For example, id 15 becomes tag 15, then the string
                        // "15", then 15L.
                        injector.tag(R.id.shop_btn,data.getId()).clicked(R.id.shop_btn,onClickListener);
                    }
                })
                .attachTo(sc_tj);

        GridLayoutManager layoutManager_yhq = new GridLayoutManager(getActivity(), 2);
        sc_yhq.setLayoutManager(layoutManager_yhq);
        adapter_yhq = SlimAdapter.create()
                .register(R.layout.shop_tj_item, new SlimInjector<Coupon>() {
                    @Override
                    public void onInject(final Coupon data, IViewInjector injector) {
                        injector.text(R.id.name, data.getName()).text(R.id.content, data.getCouponPrice() + "");
                        Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.image));

                        // Coupons reuse the product cell layout, so the same shop_btn id appears.
                        // Their clicks go to onYhqClickListener, because onClickListener's
                        // shop_btn case would open the product detail screen.
                        injector.tag(R.id.shop_btn,data.getId()).clicked(R.id.shop_btn,onYhqClickListener);
                    }
                })
                .attachTo(sc_yhq);

        // The spinner is shown from offset 50 to 200 and scaled in as it appears.
        shop_sw.setProgressViewOffset(true, 50, 200);
        shop_sw.setSize(SwipeRefreshLayout.LARGE);
        shop_sw.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        shop_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // New list objects make any pending initProduct reply fail its list != productlist
                // check, so stale pages are not appended. The grid keeps showing the old items
                // until the new first page arrives.
                productlist = new ArrayList<>();
                couponlist = new ArrayList<>();
                initProduct();
                initCoupon();
                // The spinner is hidden at once and does not wait for the replies.
                shop_sw.setRefreshing(false);
            }
        });
        sc_tj.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // only a full last page means more items may follow
                    if(page * 10 == productlist.size()){
                        // After page 2 returns 10 items, page*10 = 20 equals the size of 20, so
                        // page 3 is asked for. While that request is pending the check is 30
                        // against 20, so a further stop asks for nothing. If page 3 brings 4
                        // items, the check is 30 against 24 and paging stops.
                        page++;
                        initProduct();
                    }
                }
            }

        });
    }

    /**
     * Requests the current value of page and appends the result to productlist. The adapter is
     * refreshed only on a 200 reply.
     */
    private void initProduct(){
        String url = "shop/getTuiJianProductList?page="
                + page;
        MainClient<Product> productClient = new MainClient<>(getActivity());
        // A reply for a list that a refresh has since replaced is dropped.
        final List<Product> list = productlist;
        productClient.getByAsyn(url, null,
                new ObjectCallBack<Product>() {

                    @Override
                    public void onSuccess(HttpResult<Product> result) {
                        if (list != productlist) {
                            return;
                        }
                        // On a refused request, page is lowered so the next idle scroll asks for
                        // the same page again, and the server's message is shown.
                        if (result.getStatus() != 200) {
                            if (page > 1) {
                                page--;
                            }
                            Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Items are appended in reply order onto the same list object the adapter
                        // already holds.
                        for (int i = 0; i < result.getList().size(); i++){
                            productlist.add(result.getList().get(i));
                        }
                        adapter_tj.updateData(productlist);
                    }

                    @Override
                    public void onError(String message) {
                        // A null activity means the fragment is detached, and the Toast would have
                        // no context.
                        if (list != productlist || getActivity() == null) {
                            return;
                        }
                        // The page raised at the idle scroll is put back, so the next one asks again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoading() {

                    }
                });
    }

    /**
     * Always asks for the first 10 coupons of type 3, with no paging.
     */
    private void initCoupon(){
        String url = "shop/getShopCoupon?page=1&limit=10&type=3";
        MainClient<Coupon> couponClient = new MainClient<>(getActivity());
        couponClient.getByAsyn(url, null,
                new ObjectCallBack<Coupon>() {

                    @Override
                    public void onSuccess(HttpResult<Coupon> result) {
                        // Replaces the list with whatever the reply holds; the status is not
                        // checked.
                        couponlist = result.getList();
                        adapter_yhq.updateData(couponlist);
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onLoading() {

                    }
                });
    }

    private void initCategory(){
        String url = "shop/getCategoryList";
        MainClient<Category> categoryClient = new MainClient<>(getActivity());
        categoryClient.getByAsyn(url, null,
                new ObjectCallBack<Category>() {

                    @Override
                    public void onSuccess(HttpResult<Category> result) {
                        // The category grid is built only once categories arrive, so
                        // initQuickButtons creates and attaches its adapter here.
                        catetorylist = result.getList();
                        initQuickButtons();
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
     * Shared by the category cells, the product buttons and the "more" link. Each id-carrying case
     * turns the tag back into a long.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            String tag;
            Intent intent;
            switch (id) {
                case R.id.rl_container:
                    tag = view.getTag() + "";
                    intent = new Intent(getActivity(), ShopListActivity.class);
                    // ShopListActivity reads this extra as its categoryId.
                    intent.putExtra("id",Long.valueOf(tag));
                    startActivity(intent);
                    break;
                case R.id.shop_btn:
                    tag = view.getTag() + "";
                    intent = new Intent(getActivity(), ShopDetailActivity.class);
                    // ShopDetailActivity reads this extra as its productId.
                    intent.putExtra("id",Long.valueOf(tag));
                    startActivity(intent);
                    break;
                case R.id.sg_gengduo:
                    intent = new Intent(getActivity(), CouponListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Only handles the coupon cells' shop_btn, opening the coupon detail screen with the coupon id
     * as a long extra.
     */
    View.OnClickListener onYhqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            String tag;
            Intent intent;
            switch (id) {
                case R.id.shop_btn:
                    tag = view.getTag() + "";
                    intent = new Intent(getActivity(), CouponDetailActivity.class);
                    intent.putExtra("id",Long.valueOf(tag));
                    startActivity(intent);
                    break;
            }
        }
    };



    /**
     * Builds a new four-column adapter on each call and fills it with the current category list.
     */
    public void initQuickButtons() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        sc_lab.setLayoutManager(layoutManager);
        adapter = SlimAdapter.create()
                .register(R.layout.item_home_quick, new SlimInjector<Category>() {
                    @Override
                    public void onInject(final Category data, IViewInjector injector) {
                        injector.text(R.id.tv_name, data.getName());
                        Picasso.with(getActivity()).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.iv_icon));

                        // The category id is kept as the tag on the cell container, and
                        // onClickListener's rl_container case reads it.
                        injector.tag(R.id.rl_container,data.getId()).clicked(R.id.rl_container,onClickListener);
                    }
                })
                .attachTo(sc_lab);
        adapter.updateData(catetorylist);
    }

    private void initScollimgData(){
        String url = "shop/getScrollImgList";
        MainClient<ScrollImg> scrollImgClient = new MainClient<>(getActivity());
        scrollImgClient.getByAsyn(url, null,
                new ObjectCallBack<ScrollImg>() {

                    @Override
                    public void onSuccess(HttpResult<ScrollImg> result) {
                        // A null view means the view was destroyed before the reply came back, so
                        // the slider is not touched.
                        if (getView() == null) {
                            return;
                        }
                        silist = result.getList();
                        initImg();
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
     * Appends one center-cropped slide per image to the slider in this view, then sets a 5000 ms
     * auto-advance. Nothing happens when the reply held no list.
     */
    private void initImg(){
        if(silist != null){
            for(ScrollImg si:silist){
                DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                textSliderView.image(Config.SERVER_RESOURCE + si.getPath()).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                textSliderView.bundle(new Bundle());
                sc_slider.addSlider(textSliderView);
            }

            sc_slider.setPresetTransformer(SliderLayout.Transformer.Default);
            sc_slider.setCustomIndicator((PagerIndicator) getActivity().findViewById(R.id.sc_page));
            sc_slider.setCustomAnimation(new DescriptionAnimation());
            sc_slider.setDuration(5000);
        }
    }

    /**
     * Pressing back steps the WebView back one page and returns false. Any other key, or back with
     * no WebView history, returns true, which the host uses to decide what to do.
     */
    public boolean backOnclick(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shop_web.canGoBack()) {
                shop_web.goBack();
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

}
