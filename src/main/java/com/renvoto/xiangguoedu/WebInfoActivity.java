package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;

/**
 * Shows the web page at the "url" extra (a home carousel slide's link); back closes it.
 */
public class WebInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the agreement layout, whose WebView carries the id zhishiku_content.
        setContentView(R.layout.activity_agreement);
        WebView web = (WebView) findViewById(R.id.zhishiku_content);
        web.getSettings().setJavaScriptEnabled(true);
        // The page loads inside this WebView, not in a browser.
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    public void back(View view) {
        finish();
    }
}
