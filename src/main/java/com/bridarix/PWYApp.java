package com.bridarix;

import android.app.Application;

/**
 * Application base of the shared library: one instance per process, and the app-wide flag that
 * tells whether the user info has been loaded.
 */
public class PWYApp extends Application {
    private static PWYApp instance;
    private boolean loading;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static PWYApp getInstance() {
        return instance;
    }

    public boolean getLoading() {
        return loading;
    }

    public void putLoading(boolean loading) {
        this.loading = loading;
    }
}
