/*
 * Shows one coupon passed in as the Parcelable extra "coupon" and lets a logged-in user claim it.
 * initCommon fills the labels by coupon type, where 0 to 5 each have a layout and other types set
 * no text. It then asks the server about this coupon for this user. The save button gets a click
 * listener only when typeId is not 1, the coupon's userStatus is not 1 and that check returns a
 * status other than 200. Otherwise the button is greyed and does nothing. Saving posts a
 * UserCoupon and closes the screen on status 200.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.Course;
import com.renvoto.xiangguoedu.model.UserCoupon;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class YhqDetailActivity extends BaseActivity {
    private TextView yhqxx_yxq, yhqxx_yhje, yhqxx_qian, yhqxx_name, yhqxx_content, yhqxx_zhe, yhqxx_time, save;
    private Coupon coupon;
    /**
     * Intent flag that defaults to 0. A value of 1 greys the save button without looking at the
     * server reply.
     */
    private int typeId = 0;
    /**
     * User id from the inherited preferences, 0 when absent. It goes into the check URL and gates
     * saving.
     */
    private long id = 0;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhq_detail);
        Intent intent = getIntent();
        // initCommon dereferences coupon at once, so callers must pass the "coupon" extra.
        coupon = intent.getParcelableExtra("coupon");
        typeId = intent.getIntExtra("typeId", 0);
        id = pref.getLong("id", 0);
        initView();
        initCommon();
    }

    private void initView() {
        yhqxx_yxq = (TextView) findViewById(R.id.yhqxx_yxq);
        yhqxx_zhe = (TextView) findViewById(R.id.yhqxx_zhe);
        yhqxx_qian = (TextView) findViewById(R.id.yhqxx_qian);
        yhqxx_yhje = (TextView) findViewById(R.id.yhqxx_yhje);
        yhqxx_name = (TextView) findViewById(R.id.yhqxx_name);
        yhqxx_content = (TextView) findViewById(R.id.yhqxx_content);
        yhqxx_time = (TextView) findViewById(R.id.yhqxx_time);
        back = (ImageView) findViewById(R.id.back);
        save = (TextView) findViewById(R.id.save);
    }

    private void initCommon() {
        // Types 0, 2 and 3 hide yhqxx_qian and show a unit in yhqxx_zhe. Type 1 hides yhqxx_zhe,
        // and types 4 and 5 hide both.
        if (coupon.getType() == 0) {//课程折扣券
            yhqxx_qian.setVisibility(View.GONE);
            yhqxx_zhe.setText("折");
            yhqxx_name.setText("课程折扣券");
            yhqxx_yhje.setText("" + coupon.getDiscount());
            yhqxx_content.setText(coupon.getDescript());
            yhqxx_yxq.setText("有效期至");
            yhqxx_time.setText(coupon.geteTime());
        } else if (coupon.getType() == 1) {//满减券
            yhqxx_zhe.setVisibility(View.GONE);
            yhqxx_zhe.setText("￥");
            yhqxx_name.setText("满" + coupon.getAllowPrice() + "可用");
            yhqxx_content.setText(coupon.getDescript());
            yhqxx_yhje.setText("" + coupon.getDeratePrice());
            yhqxx_yxq.setText("有效期至");
            yhqxx_time.setText(coupon.geteTime());
        } else if (coupon.getType() == 2) {//抢购券

            yhqxx_qian.setVisibility(View.GONE);
            yhqxx_zhe.setText("元抢购");
            yhqxx_name.setText("课程抢购券");
            yhqxx_yhje.setText("" + coupon.getCouponPrice());
            yhqxx_content.setText(coupon.getDescript());
            // Instead of an expiry date, the flash-sale coupon shows its remaining count in the
            // validity slot.
            yhqxx_yxq.setText("剩余数量");
            yhqxx_time.setText("剩余" + coupon.getNumber() + "抢购券");
        } else if (coupon.getType() == 3) {//抵用券
            yhqxx_qian.setVisibility(View.GONE);
            yhqxx_zhe.setText("￥");
            yhqxx_name.setText("现金抵用券");
            yhqxx_yhje.setText("" + coupon.getPrice());
            yhqxx_content.setText(coupon.getDescript());
            yhqxx_yxq.setText("有效期至");
            yhqxx_time.setText(coupon.geteTime());
        } else if (coupon.getType() == 4) {//试听券
            yhqxx_zhe.setVisibility(View.GONE);
            yhqxx_qian.setVisibility(View.GONE);
            yhqxx_zhe.setText("￥");
            yhqxx_name.setText(coupon.getName());
            yhqxx_yhje.setText("试听");
            yhqxx_yxq.setText("剩余数量");
            yhqxx_time.setText("剩余" + coupon.getNumber() + "试听券");
            yhqxx_content.setText(coupon.getDescript());
        } else if (coupon.getType() == 5) {//试听券
            yhqxx_zhe.setVisibility(View.GONE);
            yhqxx_qian.setVisibility(View.GONE);
            yhqxx_zhe.setText("￥");
            yhqxx_name.setText(coupon.getName());
            yhqxx_content.setText(coupon.getDescript());
            yhqxx_yhje.setText("试听");
            yhqxx_yxq.setText("剩余数量");
            yhqxx_time.setText("剩余" + coupon.getNumber() + "试听券");
        }
        // Runs the ownership check after the labels are set. Back is wired here, while save is
        // wired only inside the check's callback.
        initCouponByUser();

        back.setOnClickListener(onClick);
    }

    private void initCouponByUser() {
        String Url2 = "mobile/jiaoyu/checkYhqInfo?cid=" + coupon.getId() + "&uid=" + id;
        new MainClient<String>(this).getByAsyn(Url2, null, new ObjectCallBack<String>() {

            @Override
            public void onSuccess(HttpResult<String> tHttpResult) {

                // Decides in order: typeId 1, then userStatus 1, then server status 200, each
                // giving the grey button. Only when all three fail is the listener attached.
                if (typeId == 1) {
                    save.setBackground(getResources().getDrawable(R.drawable.button_yhq_hui));
                } else {
                    if (coupon.getUserStatus() == 1) {
                        save.setBackground(getResources().getDrawable(R.drawable.button_yhq_hui));
                    } else {
                        if (tHttpResult.getStatus() == 200) {
                            save.setBackground(getResources().getDrawable(R.drawable.button_yhq_hui));
                        } else {
                            save.setOnClickListener(onClick);
                        }
                    }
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

    /**
     * Handles course items, save and back. A course item must carry its Course as the view tag,
     * whose id is passed to KechengDetailActivity.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rv_keitem:
                    Course k = (Course) v.getTag();
                    intent = new Intent(YhqDetailActivity.this, KechengDetailActivity.class);
                    intent.putExtra("id", k.getId());
                    startActivity(intent);
                    break;
                case R.id.save://保存优惠券
                    // A stored id of 0 or less means nobody is logged in, so the request is
                    // skipped and a toast shows.
                    if (id > 0) {
                        initData();
                    } else {
                        showToast("请登录");
                    }

                    break;

                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    /**
     * 领取优惠券
     */

    private void initData() {
        // The user id comes from App's current user rather than the id field, and the record id is
        // sent as 0.
        UserCoupon uc = new UserCoupon();
        uc.setCouponId(coupon.getId());
        uc.setUserId(App.init().getCurrentUser().getId());
        uc.setId(0);
        new MainClient<UserCoupon>(this).postByAsyn("mobile/me/saveUserCoupon", uc, new ObjectCallBack<UserCoupon>() {

            @Override
            public void onSuccess(HttpResult<UserCoupon> UserCouponHttpResult) {

                if (UserCouponHttpResult.getStatus() == 200) {
                    Toast.makeText(YhqDetailActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                    // Closes the screen after a successful claim. Any other status only shows the
                    // server message.
                    finish();
                } else {
                    Toast.makeText(YhqDetailActivity.this, UserCouponHttpResult.getMsg(), Toast.LENGTH_SHORT).show();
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
