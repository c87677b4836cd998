/*
 * Long-press listener for an X5 WebView that asks the view for its hit-test result and returns
 * false, so the long press is not consumed and default handling still runs.
 */
package com.obvetec.sdk.im.core.web;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

public class WebViewLongClickListener implements View.OnLongClickListener {

    private static final String TAG = "WebViewLongClickListener";

    private WebView tdWebView;

    public WebViewLongClickListener(WebView webView) {
        this.tdWebView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        tdWebView.getHitTestResult();
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
