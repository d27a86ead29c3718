package com.solrelin.health.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AndroidUtils {

    /**
     * The settings the app's pages need: scripts and DOM storage on.
     */
    public static void setWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
