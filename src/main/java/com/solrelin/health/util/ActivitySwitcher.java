package com.solrelin.health.util;

import android.content.Context;
import android.content.Intent;

import com.solrelin.health.model.User;
import com.solrelin.health.view.activity.WebActivity;

/**
 * Opens the app's screens.
 */
public class ActivitySwitcher {
    private static final ActivitySwitcher INSTANCE = new ActivitySwitcher();

    public static ActivitySwitcher getINSTANCE() {
        return INSTANCE;
    }

    public void gotoActivity(Context ct, Class<?> cls) {
        ct.startActivity(new Intent(ct, cls));
    }

    /**
     * Hands the user on as the "user" extra.
     */
    public void gotoActivity(Context ct, Class<?> cls, User user) {
        Intent intent = new Intent(ct, cls);
        intent.putExtra("user", user);
        ct.startActivity(intent);
    }

    /**
     * Opens a fetal monitoring report: "reportId" and "time" (the recording's start, -1 when not
     * known).
     */
    public void gotoTaijianReportDetailActivity(Context ct, String reportId, long time, Class<?> cls) {
        Intent intent = new Intent(ct, cls);
        intent.putExtra("reportId", reportId);
        intent.putExtra("time", time);
        ct.startActivity(intent);
    }

    /**
     * Hands a record's id on as the "id" extra.
     */
    public void gotoActivity(Context ct, Class<?> cls, String id) {
        Intent intent = new Intent(ct, cls);
        intent.putExtra("id", id);
        ct.startActivity(intent);
    }

    /**
     * Opens the web screen on the address, with the title in its action bar.
     */
    public void gotoWebActivity(Context ct, String title, String url) {
        Intent intent = new Intent(ct, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ct.startActivity(intent);
    }
}
