package com.solrelin.health.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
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

    /**
     * Registers a receiver for the app's own broadcasts: not exported, as targeting API 34 asks.
     */
    public static void registerReceiver(Context ct, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ct.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ct.registerReceiver(receiver, filter);
        }
    }
}
