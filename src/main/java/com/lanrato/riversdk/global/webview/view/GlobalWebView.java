/*
 * A WebView that hands the three constructor forms straight to SDKWebView and changes only URL
 * loading, so callers get the parent's behaviour with rewritten addresses.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.UrlRewriter;

import java.util.Map;

/**
 * Both loadUrl overloads pass the URL through UrlRewriter.rewrite before SDKWebView sees it.
 */
public class GlobalWebView extends SDKWebView {
    public static final String TAG = "GlobalWebView";

    public GlobalWebView(MutableContextWrapper context) {
        super(context);
    }

    public GlobalWebView(MutableContextWrapper context, ProgressBar progressBar) {
        super(context, progressBar);
    }

    /**
     * The Dialog is passed to the parent constructor that accepts a Dialog as its loading
     * indicator.
     */
    public GlobalWebView(MutableContextWrapper context, Dialog progressBar) {
        super(context, progressBar);
    }

    @Override
    public void loadUrl(String url) {
        // The singleton is fetched on every call, so each load uses whatever rewriter state exists
        // at that moment.
        super.loadUrl(UrlRewriter.getInstance().rewrite(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Only the URL is rewritten; the header map goes to the parent unchanged.
        super.loadUrl(UrlRewriter.getInstance().rewrite(url), additionalHttpHeaders);
    }
}
