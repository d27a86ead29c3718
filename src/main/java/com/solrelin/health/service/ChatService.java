package com.solrelin.health.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The consultation message service that WYCache holds.
 */
public class ChatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
