package com.solrelin.health.api;

import com.bridarix.PWYApp;

/**
 * The app's Application class, named in the manifest.
 */
public class WYApp extends PWYApp {

    public static WYApp getInstance() {
        return (WYApp) PWYApp.getInstance();
    }
}
