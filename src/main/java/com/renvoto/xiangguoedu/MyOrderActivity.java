/*
 * Shows the signed-in user's shop order list as a web page inside a WebView, loaded from the
 * server with the user's id in the query string. The page's scripts can call back into the app
 * through a bridge object registered as "Interface" to read the current user id or to open native
 * product and coupon detail screens. Link navigation is kept inside the same WebView, and the back
 * arrow closes the activity.
 */
package com.renvoto.xiangguoedu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.util.Config;

public class MyOrderActivity extends BaseActivity {
    private WebView shop_web;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // shop_web must be assigned before initWebView runs, because that method configures it and
        // starts the first load.
        shop_web = (WebView) findViewById(R.id.order_web);
        initWebView();
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(onClickListener);
        WebSettings webSettings = shop_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存源
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); //设置插件
        webSettings.setDomStorageEnabled(true);    //设置是否使用及DOM存储
        webSettings.setAllowContentAccess(true);    //设置允许访问本地内容
        webSettings.setAllowFileAccessFromFileURLs(true);//设置允许通过文件url加载的Javascript可以访问其他的源
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置允许js弹出窗口
        // On API 26 and later each URL passed here is loaded into this same WebView by hand and
        // reported as handled; on older versions returning false lets the WebView load it itself,
        // so both paths keep navigation inside the page.
        shop_web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webView.loadUrl(s);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with a bad certificate is not
                // shown at all.
                handler.cancel();
            }

            @Override   //页面每次要加载网络资源的通知
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }
        });
        // The bridge is registered before loadUrl so the page's scripts can reach it from the
        // first load; only its methods marked @JavascriptInterface are exposed.
        shop_web.addJavascriptInterface(new Interface(), "Interface");
        // Returning true consumes the long press, which suppresses the WebView's default
        // long-press handling such as text selection.
        shop_web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // The progress hook and both dialog helpers are empty, so no loading indicator is shown.
        shop_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            private void openDialog(int newProgress) {
            }

            private void closeDialog() {

            }
        });
        // Reads App.init().user directly, so a user object must already be set here. For example,
        // an id of 42 produces "education/shop/order/list?userId=42" after the server URL.
        shop_web.loadUrl(Config.SERVER_URL + "education/shop/order/list?userId=" + App.init().user.getId());
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            }
        }
    };

    /**
     * These methods are called from page JavaScript on a WebView background thread, not on the UI
     * thread.
     */
    class Interface {
        @JavascriptInterface
        public long getUserId() {
            if (App.init().getCurrentUser() != null) {
                return App.init().getCurrentUser().getId();
            } else {
                return -1;
            }
        }

        @JavascriptInterface
        public void toProduct(String id) {
            Intent intent = new Intent(MyOrderActivity.this, ShopDetailActivity.class);
            intent.putExtra("id", Long.valueOf(id));
            startActivity(intent);
        }

        @JavascriptInterface
        public void toCoupon(String id) {
            Intent intent = new Intent(MyOrderActivity.this, CouponDetailActivity.class);
            intent.putExtra("id", Long.valueOf(id));
            startActivity(intent);
        }
    }


    /**
     * On the back key this steps back through the WebView history and returns false while there is
     * history to go back to. It returns true once no history is left, and for any other key.
     */
    public boolean backOnclick(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shop_web.canGoBack()) {
                shop_web.goBack();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
