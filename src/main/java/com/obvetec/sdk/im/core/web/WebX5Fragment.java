/*
 * Shows a URL in an X5 WebView inside a title-bar fragment and exposes a JavaScript bridge named
 * AndroidJs to the page. initViews finds the views, clears the cache, installs settings, clients
 * and bridge, then reads the URL and title from the arguments and loads the page on the UI thread.
 * The chrome client drives the progress bar and shows full-screen video as a window overlay, while
 * the view client records the current URL and load state. The page can get the user token (only
 * when its host matches the configured server host), open a new web activity, set the title,
 * change orientation, or send a message on action_h5_msg, which registered fragments pass back
 * into their own page through receiveWebBroadcast.
 */
package com.obvetec.sdk.im.core.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.module.select.SelectArgument;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

public class WebX5Fragment extends BaseTitleBarFragment {

    private final static String TAG = "WebX5Fragment";

    public final static String EXTRA_OPEN_URL = "EXTRA_OPEN_URL";
    public final static String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";
    /**
     * Intent extra key used both when sending the page message and when reading it back in the
     * receiver.
     */
    private final static String H5_MSG_CONTENT = "H5_MSG_CONTENT";

    /**
     * mLoadUrl holds the URL after reload has normalised it, not necessarily the raw argument.
     */
    protected String mLoadUrl, mTitle;
    private ProgressBar mProgressBar;
    protected WebView mWebView;
    /**
     * Cached in initWebViewSettings; the full-screen callbacks add and remove the video view
     * through it.
     */
    private WindowManager windowManager;
    /**
     * The view currently shown full screen, or null when no custom view is up; onHideCustomView
     * removes exactly this view.
     */
    private View fullScreenLayer;

    /**
     * When set before initViews, initArgument returns early and nothing is read from the arguments
     * or loaded.
     */
    protected SelectArgument selectArgument;
    /**
     * Set at each page start; getToken compares this page's host with the server host.
     */
    protected String mCurrentUrl;
    /**
     * False from onPageStarted until onPageFinished.
     */
    protected boolean isLoadSuccess;   //页面是否加载完成

    /**
     * Builds the fragment with URL and title arguments for embedding it directly rather than
     * launching an activity.
     */
    public static WebX5Fragment getInstance(String url, String title) {
        WebX5Fragment fragment = new WebX5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OPEN_URL, url);
        bundle.putString(EXTRA_WEB_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts through CommonFragmentActivity; orientation requests from the page take effect only
     * if the hosting activity is a WebX5Activity.
     */
    public static void redirectTo(Activity activity, String url, String title) {
        Bundle mBundle = new Bundle();
        mBundle.putString(EXTRA_OPEN_URL, url);
        mBundle.putString(EXTRA_WEB_TITLE, title);
        CommonFragmentActivity.startFragment(activity, WebX5Fragment.class, mBundle, false);
    }

    /**
     * Opens the URL with an empty title in a new WebX5Activity, where the orientation bridge
     * works; subclasses may override.
     */
    protected void doOpenNewWebView(String url) {
        WebX5Activity.redirectTo(requireActivity(), url, "");
    }

    protected void doOpenNewWebView(String url, String title) {
        WebX5Activity.redirectTo(requireActivity(), url, title);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_fragment_webview;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
        // The receiver is registered once the view exists, so loadUrl in onReceive has a WebView
        // to call.
        initBroadListener();
    }

    @Override
    protected void initViews() {
        mWebView = mCacheView.findViewById(R.id.webview_x5);
        mProgressBar = mCacheView.findViewById(R.id.progressBar);
        // Passing true also clears disk-cached files, so each view creation starts from an empty
        // cache.
        mWebView.clearCache(true);
        initWebViewSettings();
        // Runs after the settings, clients and bridge are installed, so the first load already
        // uses them.
        initArgument();
        AndroidBug5497Workaround.assistActivity(requireActivity());
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards lifecycle calls that may come before initViews has assigned the view.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the WebView destroyed before the fragment itself is torn
        // down.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // Kept for onShowCustomView, which adds the video view to this activity's window.
        windowManager = requireActivity().getWindowManager();
        WebSettings webSetting = mWebView.getSettings();
        //允许访问文件
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true);
        //扩大比例的缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //不允许开启多窗口模式
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        //设置js为true
        webSetting.setJavaScriptEnabled(true);

        //支持地理位置
        webSetting.setGeolocationEnabled(true);

        //https页面可加载http图片音视频，不加载http脚本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //加载网络图片,续页时可以显示并加载
        webSetting.setBlockNetworkImage(false);
        // Long.MAX_VALUE places no practical cap on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        //插件按需启用
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //允许js自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The database and the application cache share one directory under the app files dir,
        // ending in /omc_sdk.
        String databasePath = getContext().getFilesDir().getAbsolutePath() + "/omc_sdk";
        webSetting.setDomStorageEnabled(true);
        // 开启数据库
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(databasePath);
        webSetting.setAppCachePath(databasePath);
        //开启Application缓存
        webSetting.setAppCacheEnabled(true);
        //设置编码格式为utf-8
        webSetting.setDefaultTextEncodingName("utf-8");
        //自动加载图片
        webSetting.setLoadsImagesAutomatically(true);

        //给android与h5制造一座桥，通过js使用
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "AndroidJs");
        mWebView.setOnLongClickListener(new WebViewLongClickListener(mWebView));
        // Both clients must be set before initArgument starts the load, or the first page's
        // progress and start callbacks would be missed.
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
    }

    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            //对 console的输出进行接收打印 调试用
            LogUtils.i(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the console message as handled after logging it.
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LogUtils.i(TAG, "onProgressChanged newProgress:" + newProgress);
            // For example 35 makes the bar visible if hidden and sets it to 35, while 100 hides it
            // until the next load reports less.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }

        //全屏视频播放
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // The video view is added straight to the activity window with TYPE_APPLICATION
            // params, covering the page; the callback argument is not kept.
            windowManager.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION));
            fullScreen(view);
            fullScreenLayer = view;
        }

        //恢复窗口
        @Override
        public void onHideCustomView() {
            // Relies on onShowCustomView having stored fullScreenLayer; the view is removed
            // synchronously and the field cleared.
            windowManager.removeViewImmediate(fullScreenLayer);
            fullScreenLayer = null;
        }
    };

    protected WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.i(TAG, "shouldOverrideUrlLoading:" + url);
            // Only logs; the super result keeps default URL handling.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Each navigation updates mCurrentUrl, so a later getToken checks the host of the
            // newest page.
            mCurrentUrl = url;
            isLoadSuccess = false;
            getActivity();
            LogUtils.i(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The error callbacks below only log, so this flag is still set after a failed load
            // finishes.
            isLoadSuccess = true;
            LogUtils.i(TAG, "onPageFinished:" + url);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            LogUtils.e(TAG, "onReceivedHttpError:" + webResourceResponse.getStatusCode());
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtils.e(TAG, "onReceivedError:" + errorCode + " description=" + description);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // The description is converted with toString before logging.
            LogUtils.e(TAG, "onReceivedError:" + webResourceError.getErrorCode() + " description=" + webResourceError.getDescription().toString());
        }
    };

    //定义一个JS调Android的接口，将这个JAVA对象映射到JS就可以让JS调用了
    public final class InJavaScriptLocalObj {

        /**
         * The page passes its HTML here; it is only logged at debug level.
         */
        @JavascriptInterface
        public void showSource(String html) {
            relsoveHtmlContent(html);
        }

        //获取token
        @JavascriptInterface
        public String getToken() {
            // Only pages of the app's own server get the token.
            String pageHost = mCurrentUrl == null ? null : Uri.parse(mCurrentUrl).getHost();
            // Only hosts are compared, ignoring case, so scheme, port and path do not matter; a
            // page with no host, or none loaded yet, gets null.
            if (pageHost == null || !pageHost.equalsIgnoreCase(Uri.parse(IMSdkManager.getConfiguration().getUserProvider().getHttpHostUrl()).getHost())) {
                return null;
            }
            String token = IMSdkManager.getInstance().getLocalUserRepository().getToken();
            // The log records only whether a token exists, never its value.
            LogUtils.i(TAG, "getToken ==> hasToken = " + !TextUtils.isEmpty(token));
            return token;
        }

        //H5新开页面
        @JavascriptInterface
        public void openNewWebView(String url, String title) {
            LogUtils.i(TAG, "openNewWebView ==> url = " + url + ", title = " + title);
            // Goes through the overridable hook, which by default starts a new WebX5Activity.
            doOpenNewWebView(url, title);
        }

        //设置标题
        @JavascriptInterface
        public void webSetTitle(String title) {
            LogUtils.i(TAG, "setTitle ==> title = " + title);
            // setWebTitle posts the title change to the UI thread, so it can be called from the
            // bridge.
            setWebTitle(title);
        }

        @JavascriptInterface
        public void sendWebBroadcast(String msgContent) {
            LogUtils.i(TAG, "sendWebBroadcast ==> h5Msg = " + msgContent);
            // The message goes out as an app broadcast rather than straight into this page.
            sendH5MsgBroadcast(msgContent);
        }

        @JavascriptInterface
        public void setWindowOrientation(int orientationType) {
            LogUtils.i(TAG, "setWindowOrientation ==> orientationType = " + orientationType);
            //根据传入的ORIENTATION决定WebView是否竖屏 常量解释 0-横屏 1-竖屏
            trySetActivityOrientation(orientationType);
        }

    }

    /**
     * Reads the URL and title from the arguments, sets the title, and loads only a non-empty URL.
     */
    private void initArgument() {
        if (selectArgument != null) {
            return;
        }
        // With no arguments the page stays blank and the title is not refreshed.
        if (getArguments() == null) {
            return;
        }
        mLoadUrl = getArguments().getString(EXTRA_OPEN_URL);
        mTitle = getArguments().getString(EXTRA_WEB_TITLE);
        refreshTitle();
        // An empty URL is skipped here because reload would otherwise finish the activity.
        if (!TextUtils.isEmpty(mLoadUrl)) {
            reload(mLoadUrl);
        }
    }

    private void fullScreen(View view) {
        // Hides the status and navigation bars and dims system UI while keeping the layout stable,
        // for full-screen video.
        int option = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(option);
    }

    //打印网页内容
    private void relsoveHtmlContent(final String html) {
        LogUtils.d(TAG, "网页内容:" + html);
    }

    /**
     * 注册广播
     */
    private void initBroadListener() {
        // This fragment registers for the same action it sends, so a page's own message can come
        // back to it through receiveWebBroadcast.
        AppBroadcastManager.registerBroadcast(this, "action_h5_msg", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String content = intent.getStringExtra(H5_MSG_CONTENT);
                // 转义为js字符串字面量，并防止javascript:地址中的百分号被解码
                String jsArgument = JSONObject.quote(content).replace("%", "%25");
                mWebView.loadUrl("javascript:receiveWebBroadcast(" + jsArgument + ")");
            }
        });
    }

    /**
     * 发送广播
     */
    private void sendH5MsgBroadcast(String msg) {
        // Sent with the application context, so it does not depend on this fragment's activity.
        AppBroadcastManager.sendBroadcast(IMSdkManager.getApp(), new Intent("action_h5_msg").putExtra(H5_MSG_CONTENT, msg));
    }

    /**
     * 处理横竖屏
     */
    private void trySetActivityOrientation(int orientationType) {
        // requireActivity throws if the fragment is detached when the page calls in.
        FragmentActivity activity = requireActivity();
        if (!(activity instanceof WebX5Activity)) {
            return;
        }
        // 0 locks landscape, 1 locks portrait, and any other value such as 2 unlocks rotation.
        switch (orientationType) {
            case 0:  //横屏
                ((WebX5Activity) activity).setScreenOrientationPortrait(false);
                break;
            case 1: //竖屏
                ((WebX5Activity) activity).setScreenOrientationPortrait(true);
                break;
            default:
                ((WebX5Activity) activity).unLockScreenOrientation();
                break;
        }
    }

    public void refreshTitle() {
        setTitleText(mTitle);
    }

    public void reload(String url) {
        //地址为空,则退出本Fragment
        mLoadUrl = url;
        // An empty or null URL closes the host activity instead of loading.
        if (TextUtils.isEmpty(url)) {
            getActivity().finish();
            return;
        }
        if (!mLoadUrl.toLowerCase().startsWith("http") && !mLoadUrl.contains("://")) {
            mLoadUrl = "http://" + mLoadUrl;
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The load is posted to the UI thread; with no activity attached, mLoadUrl is updated
            // but nothing loads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mLoadUrl is read when the runnable runs, so a later reload before then
                    // changes which URL loads.
                    mWebView.loadUrl(mLoadUrl);
                }
            });
        }
    }

    public void setWebTitle(String webTitle) {
        mTitle = webTitle;
        Activity activity = getActivity();
        if (activity != null) {
            // Posting the refresh lets the bridge call this off the UI thread; with no activity
            // the new title is stored but not shown.
            activity.runOnUiThread(this::refreshTitle);
        }
    }

    @Override
    protected String getTitleBarText() {
        return "WebView";
    }
}
