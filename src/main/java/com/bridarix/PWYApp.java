package com.bridarix;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application base of the shared library: one instance per process, and the app-wide flag that
 * tells whether the user info has been loaded.
 */
public class PWYApp extends Application {
    private static PWYApp instance;
    private boolean loading;
    /** Fetal-heart uploads by recording start time: 1 while its upload runs, else 0. */
    private final Map<Long, Integer> tjxMap = new ConcurrentHashMap<Long, Integer>();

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

    public int getTjxMap(long startTime) {
        Integer v = tjxMap.get(startTime);
        return v == null ? 0 : v;
    }

    public void putTjxMap(long startTime, int status) {
        tjxMap.put(startTime, status);
    }
}
