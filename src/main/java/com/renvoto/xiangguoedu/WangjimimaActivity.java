/*
 * Runs a password screen that resets or changes a password using a phone number and an SMS code.
 * The int extra "type" picks the title, and two buttons drive two requests. The code button checks
 * the phone length, asks the server to send a code, and on status 200 locks itself behind a
 * 60-second countdown. The reset button runs checkInput, then posts the new password, phone and
 * code, and opens LoginActivity on status 200. Fields password, phone and yzm keep the values from
 * the most recent request.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

public class WangjimimaActivity extends BaseActivity {
    private TextView mima_title, wjmm_yzm_btn, chongzhi;
    private EditText wjmm_sjh, wjmm_mm, wjmm_qrmm, wjmm_yzm;
    private String password, yzm, phone, qrmm;
    /**
     * Title selector read from the intent: 1 and 2 set the two titles in initCommon, and any other
     * value keeps the title from the layout.
     */
    private int type = 0;
    private ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangjimima);
        Intent intent = getIntent();
        // Falls back to 0 when the caller passes no "type" extra, so the title is left unchanged.
        type = intent.getIntExtra("type", 0);
        initView();
        initCommon();
    }

    private void initView() {
        mima_title = (TextView) findViewById(R.id.mima_title);
        wjmm_sjh = (EditText) findViewById(R.id.wjmm_sjh);
        wjmm_yzm = (EditText) findViewById(R.id.wjmm_yzm);
        wjmm_mm = (EditText) findViewById(R.id.wjmm_mm);
        wjmm_qrmm = (EditText) findViewById(R.id.wjmm_qrmm);
        wjmm_yzm_btn = (TextView) findViewById(R.id.wjmm_yzm_btn);
        chongzhi = (TextView) findViewById(R.id.chongzhi);
        back = (ImageView) findViewById(R.id.back);
    }

    private void initCommon() {
        if (type == 1) {
            mima_title.setText("忘记密码");
        } else if (type == 2) {
            mima_title.setText("修改密码");
        }
        wjmm_yzm_btn.setOnClickListener(onClickListener);
        chongzhi.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the code button, the reset button and back, and it dispatches on the
     * clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.wjmm_yzm_btn://获取验证码
                    DataYzm();
                    break;
                case R.id.chongzhi://重置密码
                    Data();
                    break;
                case R.id.back://返回
                    finish();
                    break;
            }
        }
    };

    //短信验证码
    private void DataYzm() {
        // Prefixing "" turns the Editable into a String. Only exactly 11 characters passes, and
        // the content is not checked for digits, so a 10-character entry stops here with a toast.
        phone = "" + wjmm_sjh.getText();
        if (phone.length() != 11) {
            showToast("请填写正确手机号");
            return;
        }
        String URl = "mobile/me/sendMessage?phone=" + phone;

        // The body is null and every parameter travels in the query string. Of the reply, only the
        // status and the message are read.
        new MainClient<>(this).postByAsyn(URl, null, new ObjectCallBack<User>() {


            @Override
            public void onSuccess(HttpResult<User> UserHttpResult) {
                if (UserHttpResult.getStatus() == 200) {

                    // Clears any code typed for an earlier request, so only the new SMS code is
                    // entered.
                    wjmm_yzm.setText("");

                    // 60000 ms in total, ticking every 1000 ms. The label shows millis / 1000, so
                    // a tick at 59990 ms left reads "(59)". onFinish unlocks the button and
                    // changes its text.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millis) {
                            // 不可点击
                            wjmm_yzm_btn.setClickable(false);// 设置不可点击
                            wjmm_yzm_btn.setText("已发送" + "(" + millis / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            wjmm_yzm_btn.setClickable(true);// 重新获得点击
                            wjmm_yzm_btn.setText("重新获取验证码");
                        }
                    }.start();
                } else {
                    Toast.makeText(WangjimimaActivity.this, UserHttpResult.getMsg(), Toast.LENGTH_SHORT).show();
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
     * Checks the fields in a fixed order and stops at the first failure, so only one toast shows.
     * No trimming is done, so a password of spaces counts as filled.
     */
    public boolean checkInput() {
        if (wjmm_mm.getText() == null || ("" + wjmm_mm.getText()).equals("")) {
            showToast("请输入密码");
            return false;
        } else if (wjmm_sjh.getText() == null || ("" + wjmm_sjh.getText()).equals("")) {
            showToast("请输入手机号");
            return false;
        } else if (wjmm_qrmm.getText() == null || ("" + wjmm_qrmm.getText()).equals("")) {
            showToast("请输入确认密码");
            return false;
        } else if (!("" + wjmm_mm.getText()).equals("" + wjmm_qrmm.getText())) {
            showToast("两次密码不同");
            return false;
        } else if (wjmm_yzm.getText() == null || ("" + wjmm_yzm.getText()).equals("")) {
            showToast("请输入验证码");
            return false;
        } else {
            return true;
        }
    }

    private void Data() {
        if (checkInput()) {
            password = wjmm_mm.getText().toString();
            phone = wjmm_sjh.getText().toString();
            yzm = wjmm_yzm.getText().toString();
            // Password and code go through Config.encode before they are put in the query, and the
            // phone is appended as typed.
            String URl = "mobile/me/changePassWord?password=" + Config.encode(password) + "&phone=" + phone + "&code=" + Config.encode(yzm);
            new MainClient<>(WangjimimaActivity.this).postByAsyn(URl, null, new ObjectCallBack<User>() {


                @Override
                public void onSuccess(HttpResult<User> UserHttpResult) {
                    if (UserHttpResult.getStatus() == 200) {
                        Toast.makeText(WangjimimaActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
                        // Opens the login screen after a reset succeeds. This screen is not
                        // finished, so it stays on the back stack.
                        Intent intent = new Intent(WangjimimaActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WangjimimaActivity.this, UserHttpResult.getMsg(), Toast.LENGTH_SHORT).show();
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
}
