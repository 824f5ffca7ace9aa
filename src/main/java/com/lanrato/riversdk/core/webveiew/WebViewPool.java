/*
 * Holds pooled WebViews in one list on a single shared instance; trimMemory is synchronized on
 * that instance, destroys each view, then empties the list.
 */
package com.lanrato.riversdk.core.webveiew;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebView pool.
 */
public class WebViewPool {

    private static final WebViewPool INSTANCE = new WebViewPool();

    private final List<WebView> pool = new ArrayList<>();

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    /**
     * Destroys the pooled WebViews and drops them.
     */
    public synchronized void trimMemory() {
        for (WebView webView : pool) {
            // Each view is destroyed before clear(), since after clear() this class keeps no
            // reference to it.
            webView.destroy();
        }
        pool.clear();
    }
}
