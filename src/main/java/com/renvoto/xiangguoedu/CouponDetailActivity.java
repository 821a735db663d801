/*
 * Shows one coupon and leads to ordering it. onCreate reads the "id" extra, binds views and
 * listeners, then requests mobile/coupon/getCouponById. A reply with status 200 stores the coupon
 * and fills the name, description, price and HTML content; any other status shows the server's
 * message. The buy control hands the loaded coupon to ShopOrderActivity.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class CouponDetailActivity extends BaseActivity {
    private ImageView back,coupon_image;
    private SliderLayout mDemoSlider;
    private TextView ck_ljgm,coupon_name,coupon_descript,coupon_price;
    private WebView coupon_content;
    /**
     * 0 when the intent has no "id" extra; it is still sent in the request.
     */
    private long id = 0;
    /**
     * Shared by the load callback, which sets it, and the click listener, which reads it.
     */
    private Coupon coupon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        Intent intent = getIntent();
        id = intent.getLongExtra("id",0);
        // Views must be bound before listeners are attached and before the reply fills them.
        initView();
        initCommon();
        initValue();
    }

    private void initView() {
        ck_ljgm = (TextView) findViewById(R.id.ck_ljgm);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_descript = (TextView) findViewById(R.id.coupon_descript);
        coupon_price = (TextView) findViewById(R.id.coupon_price);
        coupon_content = (WebView) findViewById(R.id.coupon_content);
        back = (ImageView) findViewById(R.id.back);
        coupon_image = (ImageView) findViewById(R.id.coupon_image);

    }

    private void initCommon() {
        back.setOnClickListener(onClickListener);
        ck_ljgm.setOnClickListener(onClickListener);
    }

    private void initValue() {
        String url = "mobile/coupon/getCouponById?id="+id;
        MainClient getByAsyn = new MainClient<>(this);
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<Coupon>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Coupon> result) {
                // coupon stays null until this returns, and when the coupon is not found.
                if (result.getStatus() != 200) {
                    showToast(result.getMsg());
                    return;
                }
                coupon = result.getData();
                initCoupon();
            }

            // A network failure leaves coupon null, so the buy control keeps doing nothing.
            @Override
            public void onError(String msg) {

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
                case R.id.ck_ljgm:
                    // Nothing to buy before the coupon has loaded.
                    if (coupon == null) {
                        break;
                    }
                    Intent intent = new Intent(CouponDetailActivity.this,ShopOrderActivity.class);
                    // The order screen starts at quantity 1.
                    coupon.setNumber(1);
                    // The same coupon object, now with number 1, is the extra the order screen
                    // receives under "coupon".
                    intent.putExtra("coupon",coupon);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void initCoupon() {
        coupon_name.setText(coupon.getName());
        coupon_descript.setText(coupon.getDescript());
        // Concatenation passes a String, so setText shows the price as text.
        coupon_price.setText(""+coupon.getCouponPrice());
        // Rendered from the string with no base URL, like the other detail screens.
        coupon_content.loadDataWithBaseURL (null, coupon.getContent(), "text/html",  "UTF-8", null);
    }
}
