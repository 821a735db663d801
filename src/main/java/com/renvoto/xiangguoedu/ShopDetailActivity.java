/*
 * Shows one product's detail page. The product id comes from the launching Intent, and two
 * independent asynchronous requests are then sent: one for the product's fields and HTML content,
 * one for its slider images. Each callback fills its own views in whatever order the replies
 * arrive. One click listener handles back, the quantity stepper and the buy button. The quantity
 * exists only as the text of `num` and is parsed again on every click. Buying needs the detail
 * request to have succeeded, because it sends the loaded Product, with the quantity set on it, to
 * ShopOrderActivity.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Image;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity {

    private TextView ck_ljgm;
    private TextView shop_name;
    private TextView shop_descript;
    private TextView shop_price;
    private WebView product_content;

    private ImageView back;
    private ImageView shop_jia;
    private ImageView shop_jian;
    private TextView num;

    /**
     * Stays null until the detail reply arrives with status 200; the buy button checks it before
     * use.
     */
    private Product product;
    private List<Image> imageList;

    private SliderLayout mDemoSlider;

    /**
     * Defaults to 0 when the Intent has no "id" extra, and both requests are then sent with
     * productId=0.
     */
    private long productId = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_shop_detail);
        // ShopFragment and ShopListActivity put this extra as a Long, which is what getLongExtra
        // reads.
        productId = this.getIntent().getLongExtra("id",0);
        // Views must be bound before listeners are set and before either request starts, because
        // the callbacks write straight into these fields.
        initView();
        initCommon();
        initValue();
        initScollimgData();
    }

    private void initView(){
        ck_ljgm = (TextView) this.findViewById(R.id.ck_ljgm);
        mDemoSlider = (SliderLayout)this.findViewById(R.id.sc_view);
        shop_name = (TextView) this.findViewById(R.id.shop_name);
        shop_descript = (TextView) this.findViewById(R.id.shop_descript);
        shop_price = (TextView) this.findViewById(R.id.shop_price);
        product_content = (WebView) this.findViewById(R.id.product_content);
        back = (ImageView) this.findViewById(R.id.back);
        shop_jia = (ImageView) this.findViewById(R.id.shop_jia);
        shop_jian = (ImageView) this.findViewById(R.id.shop_jian);
        num = (TextView) this.findViewById(R.id.num);
    }

    private void initCommon(){
        back.setOnClickListener(onClickListener);
        ck_ljgm.setOnClickListener(onClickListener);
        shop_jia.setOnClickListener(onClickListener);
        shop_jian.setOnClickListener(onClickListener);
    }

    private void initValue(){
        // For productId 42 the relative path becomes shop/product/getProductDetail?productId=42.
        String url = "shop/product/getProductDetail?productId="
                + productId;
        MainClient<Product> client = new MainClient<>(this);
        client.getByAsyn(url, null,
                new ObjectCallBack<Product>() {

                    @Override
                    public void onSuccess(HttpResult<Product> result) {
                        // Failures are ignored, so on an error the page keeps its empty layout;
                        // a refusal shows the server's message.
                        if (result.getStatus() == 200) {
                            product = result.getData();
                            initProduct();
                        } else {
                            showToast(result.getMsg());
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

    private void initProduct(){
        // Only the views are filled here; the product itself was already stored by the callback
        // that calls this.
        shop_name.setText(product.getName());
        shop_descript.setText(product.getDescript());
        // Appending "" turns the numeric price into text, so setText gets a string rather than a
        // resource id.
        shop_price.setText(product.getPrice() + "");
        // The content is an HTML string rendered directly as UTF-8 text/html, with no base URL for
        // resolving relative links.
        product_content.loadDataWithBaseURL(null, product.getContent(), "text/html", "UTF-8", null);
    }

    private void initScollimgData(){
        String url = "shop/product/getScrollImgList?productId="
                + productId;
        MainClient<Image> client = new MainClient<>(this);
        client.getByAsyn(url, null,
                new ObjectCallBack<Image>() {

                    @Override
                    public void onSuccess(HttpResult<Image> result) {
                        // The status is not checked here, and getList may give null; initImg
                        // handles the null case by skipping the slider setup entirely.
                        imageList = result.getList();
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
     * Adds one slide per image, then configures the slider once. The configuration is skipped when
     * no list arrived.
     */
    private void initImg(){
        if(imageList != null){
            for(Image si:imageList){
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                // Each image URL is Config.SERVER_RESOURCE followed by the relative path the
                // server returned, center-cropped to fill the slide.
                textSliderView.image(Config.SERVER_RESOURCE + si.getPath()).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                // Each slide gets its own empty Bundle.
                textSliderView.bundle(new Bundle());
                mDemoSlider.addSlider(textSliderView);
            }

            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            // The page indicator is a separate view in the activity layout, linked to the slider
            // by its id.
            mDemoSlider.setCustomIndicator((PagerIndicator) this.findViewById(R.id.sc_page));
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            // Slides advance every 5000 ms.
            mDemoSlider.setDuration(5000);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Runs before the switch on every click, back included, so `num` must always hold a
            // plain decimal integer or parseInt throws.
            int number = Integer.parseInt(num.getText() + "");
            switch (id) {
                case R.id.back:
                    ShopDetailActivity.this.finish();
                    break;
                case R.id.shop_jia:
                    // Plus has no upper bound; for example, 3 becomes 4 and is written back to
                    // `num`.
                    number ++;
                    num.setText(number + "");
                    break;
                case R.id.shop_jian:
                    // One is the floor: 2 becomes 1, but a press at 1 leaves the text unchanged.
                    if(number > 1){
                        number --;
                        num.setText(number + "");
                    }
                    break;
                case R.id.ck_ljgm:
                    Intent intent=new Intent(ShopDetailActivity.this,ShopOrderActivity.class);
                    // product stays null until the detail request succeeds, so buying before it
                    // loads does nothing; the chosen quantity is written onto the shared product
                    // object itself.
                    if (product == null) {
                        break;
                    }
                    product.setBuynum(number);

                    ArrayList<Product> product_list=new ArrayList<Product>();
                    product_list.add(product);

                    // The order screen receives the single-item list under "productlist" and the
                    // value 1 under "type".
                    intent.putExtra("type",1);
                    intent.putParcelableArrayListExtra("productlist", product_list);
                    ShopDetailActivity.this.startActivity(intent);
                    break;
            }
        }
    };

}
