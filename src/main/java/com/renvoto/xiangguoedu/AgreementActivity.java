/*
 * Shows one protocol document fetched from the server. onCreate reads the "id" extra, binds the
 * views, then requests mobile/me/getProtocolById with that id. The asynchronous reply fills the
 * title, the creation time and an HTML body. The loading and error callbacks do nothing, so a
 * failed request leaves the screen unfilled.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Protocol;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class AgreementActivity extends BaseActivity {

    private TextView zsklist_title,zhishiku_yd,zhishiku_zz,zhishiku_time;
    private WebView zhishiku_content;
    /**
     * Stays 0 when the starting intent has no "id" extra, and that 0 is still sent, as in
     * ...getProtocolById?id=0.
     */
    long id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Intent intent = getIntent();
        id = intent.getLongExtra("id",0);
        initView();
        initView();
        // Runs after initView because the success callback writes into the views initView binds.
        initData();
    }

    private void initView() {
        zsklist_title = (TextView) findViewById(R.id.zsklist_title);
        zhishiku_yd = (TextView) findViewById(R.id.zhishiku_yd);
        zhishiku_zz = (TextView) findViewById(R.id.zhishiku_zz);
        zhishiku_time = (TextView) findViewById(R.id.zhishiku_time);
        zhishiku_content = (WebView) findViewById(R.id.zhishiku_content);
    }

    private void initData() {
        String url = "mobile/me/getProtocolById?id=" + id;
        MainClient getByAsyn = new MainClient<>(this);
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<Protocol>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<Protocol> result) {
                    Protocol protocol = result.getData();
                    // Prefixing "" turns a null name or time into the text "null" rather than
                    // handing null to setText.
                    zsklist_title.setText(""+protocol.getName());
                    zhishiku_time.setText(""+protocol.getCreateTime());
                    // The body is rendered from the string itself with no base URL, so relative
                    // links in it have nothing to resolve against.
                    zhishiku_content.loadDataWithBaseURL (null, ""+protocol.getContent(), "text/html",  "utf-8", null);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Public with a single View parameter so it can act as a click handler; it simply closes the
     * screen.
     */
    public void back(View view) {
        finish();
    }
}
