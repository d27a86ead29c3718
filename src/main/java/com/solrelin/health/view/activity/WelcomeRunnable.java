/*
 * Opens the guide screen and finishes the welcome activity, so pressing back does not return to
 * it.
 */
package com.solrelin.health.view.activity;

import android.content.Intent;

class WelcomeRunnable implements Runnable {
    final WelcomeActivity activity;

    WelcomeRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startActivity(new Intent(this.activity.ct, GuideActivity.class));
        this.activity.finish();
    }
}
