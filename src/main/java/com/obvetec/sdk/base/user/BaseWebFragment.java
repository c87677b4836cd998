package com.obvetec.sdk.base.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;

/**
 * Shows one web page (e.g. the bundled user agreement) under a title bar, hosted by
 * CommonFragmentActivity.
 */
public class BaseWebFragment extends BaseTitleBarFragment {

    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    public static final String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";

    protected String mUrl;
    protected String mTitle;
    protected WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mLoadStarted;
    private boolean mLoadFailed;

    public static void startFragment(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_WEB_URL, url);
        bundle.putString(EXTRA_WEB_TITLE, title);
        CommonFragmentActivity.startFragment(activity, BaseWebFragment.class, bundle, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar reads the title while the view is built, so the arguments come first.
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(EXTRA_WEB_URL);
            mTitle = args.getString(EXTRA_WEB_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.sdk_fragment_base_web;
    }

    @Override
    protected String getTitleBarText() {
        return mTitle;
    }

    @Override
    protected void initViews() {
        mWebView = mCacheView.findViewById(R.id.sdk_web_view);
        mProgressBar = mCacheView.findViewById(R.id.sdk_web_progress);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Bundled pages come through file:///android_asset, which needs no file system access.
        settings.setAllowFileAccess(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onMainPageError();
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only Android 5 calls this form; it reports main page errors alone.
                onMainPageError();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title is only used when the caller gave none.
                if (mTitle == null || mTitle.isEmpty()) {
                    setTitleText(title);
                }
            }
        });
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Loads the page on the first resume, and again after a failure (the error view calls this
     * when tapped).
     */
    @Override
    public void onLoadData() {
        if (mWebView == null || mUrl == null) {
            return;
        }
        if (!mLoadStarted || mLoadFailed) {
            mLoadStarted = true;
            mLoadFailed = false;
            showContentView();
            mWebView.loadUrl(mUrl);
        }
    }

    private void onMainPageError() {
        mLoadFailed = true;
        mProgressBar.setVisibility(View.GONE);
        showError();
    }

    /**
     * Back goes through the page history before leaving.
     */
    @Override
    protected void onClickNavigateAction() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onClickNavigateAction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
