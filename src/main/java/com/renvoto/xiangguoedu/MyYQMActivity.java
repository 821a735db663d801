/*
 * Shows the current user's bar code in a single text view, and back closes the screen; it reads
 * getCurrentUser directly, so a signed-in user is required.
 */
package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;

public class MyYQMActivity extends BaseActivity {
    private TextView yqm_yqm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yqm);
        yqm_yqm = (TextView) findViewById(R.id.yqm_yqm);

        initTxt();
    }

    private void initTxt() {
        yqm_yqm.setText(App.init().getCurrentUser().getBarCode());
    }

    public void back(View v) {
        finish();
    }
}
