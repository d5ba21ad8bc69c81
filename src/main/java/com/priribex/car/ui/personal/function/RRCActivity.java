/*
 * Hosts a fixed mobile web page in an ObservableWebView and keeps navigation inside it where
 * possible. onCreate binds the views, configures the WebView, loads the page and then registers
 * the back and scroll listeners. Links whose scheme is not http(s) and file downloads are passed
 * to other apps through ACTION_VIEW intents. Both the on-screen back icon and the hardware back
 * key step back through the page history first and close the screen only when no history remains.
 * onDestroy detaches and destroys the WebView.
 */
package com.priribex.car.ui.personal.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.view.ObservableWebView;

public class RRCActivity extends BaseActivity implements View.OnClickListener,ObservableWebView.OnScrollChangedCallback {
    private static final String TAG = "RRCActivity";
    private RelativeLayout mRootLayout;
    private ImageView mBack;
    private ObservableWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_fun_rrc);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mWebView.setOnScrollChangedCallback(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // JavaScript, automatic window opening, image loading and pinch zoom are all enabled
        // before the first load, so the starting page gets these settings.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.requestFocus();
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Serves cached resources even when they are stale and goes to the network only when
        // nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl("https://m.renrenche.com/?fr=1090");
        mWebView.setWebViewClient(new MyWebViewClient());
        // Downloads are not saved by the WebView. The listener below hands them to another app.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());//设置下载
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_rrc_left);
        mWebView = (ObservableWebView) findViewById(R.id.wv_rrc_web);
        mRootLayout = (RelativeLayout) findViewById(R.id.rl_rrc_rootLayout);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // The download URL is opened with ACTION_VIEW, so whatever app handles that URL takes
            // over the download.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-http links are handed to an external app
            if (!url.startsWith("http")) {
                // startActivity throws when no installed app handles the scheme. The exception is
                // caught and logged, and the WebView still reports the URL as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                // http and https links load in this same WebView. Returning true tells the WebView
                // the load was already started here.
                view.loadUrl(url);
                return true;
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page steps back in history. Errors on images or other
            // sub-resources leave the current page in place.
            if (request.isForMainFrame()) {
                view.goBack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rrc_left:
                // The back icon walks page history first. The screen closes only when the WebView
                // has nothing to go back to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    JumpUtil.newInstance().finishRightTrans(RRCActivity.this);
                }
                break;
        }
    }

    @Override
    public void onScroll(int dx, int dy) {
        //当webView滚动
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当webView后退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                JumpUtil.newInstance().finishRightTrans(RRCActivity.this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent layout before destroy is called, so the view tree
        // no longer holds a destroyed view.
        mRootLayout.removeView(mWebView);
        mWebView.destroy();
    }
}
