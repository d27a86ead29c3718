package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.os.Handler;

import com.selbetor.pw.R;

/**
 * The launcher: shows the welcome picture, then WelcomeRunnable opens the guide.
 */
public class WelcomeActivity extends WYBaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler.postDelayed(new WelcomeRunnable(this), 2000);
    }
}
