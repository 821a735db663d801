/*
 * Shows one knowledge-base article passed in as the "data" News extra: title, view count, author
 * and time in text views, and the body as HTML in a WebView. After showing it, the screen asks the
 * server to bump the article's view count and ignores the reply. The count on screen therefore
 * stays the value that came in with the extra.
 */
package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class ZhishikuInfoActivity extends BaseActivity {
    private TextView zsklist_title, zhishiku_yd, zhishiku_zz, zhishiku_time;
    private WebView zhishiku_content;
    private News news;//用于详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhishiku_info);
        initView();//组件初始化
        // initCommon must run before initNum, which reads news to build its URL.
        initCommon();//公共
        initNum();//数量加加
    }

    private void initView() {
        zsklist_title = (TextView) findViewById(R.id.zsklist_title);
        zhishiku_yd = (TextView) findViewById(R.id.zhishiku_yd);
        zhishiku_zz = (TextView) findViewById(R.id.zhishiku_zz);
        zhishiku_time = (TextView) findViewById(R.id.zhishiku_time);
        zhishiku_content = (WebView) findViewById(R.id.zhishiku_content);
    }

    private void initCommon() {
        news = (News) getIntent().getParcelableExtra("data");
        zsklist_title.setText(news.getTitle() + "");
        zhishiku_yd.setText(news.getVolume() + "");
        zhishiku_zz.setText(news.getAuthor() + "");
        zhishiku_time.setText(news.getCtime() + "");
        // A null base URL with text/html and utf-8 renders the content string directly; appending
        // "" shows the text "null" if the content is missing.
        zhishiku_content.loadDataWithBaseURL(null, news.getContent() + "", "text/html", "utf-8", null);
    }

    private void initNum() {
        final String url = "mobile/article/changeArticleVolume?id=" + news.getId();
        // The reply type has no effect here, because every callback is empty.
        new MainClient<Organization>(this).getByAsyn(url, null, new ObjectCallBack<Organization>() {
            @Override
            public void onSuccess(HttpResult<Organization> result) {

            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    public void back(View v) {
        finish();
    }
}
