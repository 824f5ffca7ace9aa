package com.lanrato.riversdk.core.webveiew;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebView pool.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private final List<WebView> pool = new ArrayList<>();

    public static a_2 b() {
        return INSTANCE;
    }

    /**
     * trimMemory: destroys the pooled WebViews and drops them.
     */
    public synchronized void d() {
        for (WebView webView : pool) {
            webView.destroy();
        }
        pool.clear();
    }
}
