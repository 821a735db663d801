/*
 * Shows a banner item in a web view. The ScrollImg parcelable passed as "data" supplies the title
 * and a URL that the web view loads directly, with no request of the screen's own. It reuses the
 * agreement layout, so the other text views are bound but left unfilled.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.ScrollImg;

public class BannerActivity extends BaseActivity {
    private TextView zsklist_title,zhishiku_yd,zhishiku_zz,zhishiku_time;
    private WebView zhishiku_content;
    long id = 0;
    private ScrollImg scrollImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Intent intent = getIntent();
        // Must come before initView, which reads scrollImg at once.
        scrollImg = intent.getParcelableExtra("data");
        initView();
    }

    private void initView() {
        zsklist_title = (TextView) findViewById(R.id.zsklist_title);
        zhishiku_yd = (TextView) findViewById(R.id.zhishiku_yd);
        zhishiku_zz = (TextView) findViewById(R.id.zhishiku_zz);
        zhishiku_time = (TextView) findViewById(R.id.zhishiku_time);
        zhishiku_content = (WebView) findViewById(R.id.zhishiku_content);
        zsklist_title.setText(""+scrollImg.getName());
        // The page is fetched from its own URL rather than rendered from an HTML string.
        zhishiku_content.loadUrl(scrollImg.getUrl());
    }
    public void back(View view) {
        finish();
    }
}
