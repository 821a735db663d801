/*
 * Builds an order request and an on-screen summary from the intent extras, then posts the order to
 * the server. onCreate reads either a product list (type 1) or a single coupon. It shows the item
 * lines and the total, and fills `order` with product lines or with the coupon id and count. Taps
 * on the address and invoice fields open picker screens for a result, and onActivityResult keeps
 * the returned Address or Vote and shows it. submit adds the user, the address id and the invoice
 * to the same map and posts it, so the request carries the items from onCreate plus whatever was
 * picked later.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Address;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.model.Vote;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order confirmation: the products passed with type 1 ("productlist", each with its buynum) or the
 * coupon passed as "coupon" (with its number), their total, the delivery address picked in
 * DizhiListActivity and the invoice from FapiaoActivity; submitting stores the order.
 */
public class ShopOrderActivity extends BaseActivity {
    /**
     * Request codes for the two pickers; onActivityResult compares them to tell an address result
     * from an invoice result.
     */
    private static final int ADDRESS = 1, VOTE = 2;
    private TextView order_address, order_vote;
    private Address address;
    private Vote vote;
    /**
     * Request body, filled in two stages: item fields in onCreate, then user, address and invoice
     * fields in submit; a second submit overwrites the same keys.
     */
    private Map<String, Object> order = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        order_address = (TextView) findViewById(R.id.order_address);
        order_vote = (TextView) findViewById(R.id.order_vote);
        order_address.setOnClickListener(onClickListener);
        order_vote.setOnClickListener(onClickListener);
        findViewById(R.id.order_submit).setOnClickListener(onClickListener);

        StringBuilder items = new StringBuilder();
        double total = 0;
        // Any type other than 1, including a missing extra (which defaults to 0), takes the coupon
        // branch and reads "coupon" instead.
        if (getIntent().getIntExtra("type", 0) == 1) {
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Product product : getIntent().<Product>getParcelableArrayListExtra("productlist")) {
                items.append(product.getName()).append("　￥").append(product.getPrice())
                        .append(" × ").append(product.getBuynum()).append("\n");
                // Example: price 12.5 with buynum 2 adds 25.0 to the total, and the product also
                // becomes one line map holding its id and count.
                total += product.getPrice() * product.getBuynum();
                Map<String, Object> line = new HashMap<>();
                line.put("productId", product.getId());
                line.put("number", product.getBuynum());
                lines.add(line);
            }
            order.put("productlist", lines);
        } else {
            Coupon coupon = getIntent().getParcelableExtra("coupon");
            // The coupon total is couponPrice times number; for example 30.0 × 3 gives 90.0.
            items.append(coupon.getName()).append("　￥").append(coupon.getCouponPrice())
                    .append(" × ").append(coupon.getNumber());
            total = coupon.getCouponPrice() * coupon.getNumber();
            order.put("couponId", coupon.getId());
            order.put("number", coupon.getNumber());
        }
        ((TextView) findViewById(R.id.order_items)).setText(items.toString().trim());
        ((TextView) findViewById(R.id.order_total)).setText(String.format("合计：￥%.2f", total));
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_address:
                    // Both pickers receive type 1; their answers come back through
                    // onActivityResult under the ADDRESS or VOTE request code.
                    startActivityForResult(new Intent(ShopOrderActivity.this, DizhiListActivity.class).putExtra("type", 1), ADDRESS);
                    break;
                case R.id.order_vote:
                    startActivityForResult(new Intent(ShopOrderActivity.this, FapiaoActivity.class).putExtra("type", 1), VOTE);
                    break;
                case R.id.order_submit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the earlier choice and its text
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ADDRESS) {
            address = data.getParcelableExtra("address");
            order_address.setText(address.getRealName() + "　" + address.getPhone() + "\n" + address.getAddressDetail());
        } else if (requestCode == VOTE) {
            vote = data.getParcelableExtra("vote");
            order_vote.setText("发票：" + vote.getCompanyName());
        }
    }

    private void submit() {
        // Only the address is required; if no invoice was picked, vote is still null when it goes
        // into the map.
        if (address == null) {
            showToast("请选择收货地址");
            return;
        }
        order.put("userId", App.init().user.getId());
        order.put("addressId", address.getId());
        order.put("vote", vote);
        // A reply with status 200 counts as success and closes the screen; any other status shows
        // the server's message and keeps the screen open for another try.
        new MainClient<Object>(this).postByAsyn("shop/order/saveOrder", order, new ObjectCallBack<Object>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<Object> result) {
                if (result.getStatus() == 200) {
                    showToast("下单成功");
                    finish();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                // Transport failures show a fixed message, not the text passed in.
                showToast("网络错误");
            }
        });
    }

    /**
     * Has the public void (View) form that an android:onClick attribute in a layout can name.
     */
    public void back(View view) {
        finish();
    }
}
