/*
 * Displays a payment page whose address comes from the starting intent, inside a
 * JavaScript-enabled WebView. The page can close the screen through a bridge object. Every exit
 * path goes through the overridden finish, which may first open the package-purchase screen with
 * the order id.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseActivity;

public class AliPayActivity extends VolleyBaseActivity {
    private ImageButton btnBack;
    private WebView webview;
    private String url;
    private boolean buyPackage = false;
    private int chargeOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipay_layout);

        // A missing "orderId" leaves chargeOrderId at 0, and a missing "buyPackage" means finish
        // only closes the screen.
        url = getIntent().getStringExtra("alipay_url");
        buyPackage = getIntent().getBooleanExtra("buyPackage", false);
        chargeOrderId = getIntent().getIntExtra("orderId", 0);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        webview = (WebView) findViewById(R.id.content);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The page reaches the bridge as window.myInterfaceName. It is registered before loadUrl
        // so it exists when the page's scripts run.
        webview.addJavascriptInterface(new WebAppInterface(activity), "myInterfaceName");
        webview.loadUrl(url);
    }

    @Override
    public void response(String response, int requestType) {

    }

    @Override
    public void repeatRequest(int requestType) {

    }

    @Override
    public void beforeLogin() {

    }

    /**
     * Both the back button and the page's closeMyself call end up here. For a package purchase,
     * PackagePurchaseActivity is started with the order id and pay_way 1902 before this screen
     * closes.
     */
    @Override
    public void finish() {
        if (buyPackage) {
            Intent intent = new Intent(activity, PackagePurchaseActivity.class);
            intent.putExtra("orderId", chargeOrderId);
            intent.putExtra("pay_way", 1902);
            startActivity(intent);
        }
        super.finish();
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closeMyself() {
            setResult(RESULT_OK);
            finish();
        }
    }
}
