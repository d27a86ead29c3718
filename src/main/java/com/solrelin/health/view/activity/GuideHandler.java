/*
 * Moves the guide pager forward one page for each message it dispatches. It stops at the last page
 * of the activity's view list, so it never runs past the end.
 */
package com.solrelin.health.view.activity;

import android.os.Handler;
import android.os.Message;

class GuideHandler extends Handler {
    final GuideActivity activity;

    GuideHandler(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        int currentItem = this.activity.mPager.getCurrentItem();
        if (currentItem != this.activity.viewlist.size() - 1) {
            this.activity.mPager.setCurrentItem(currentItem + 1);
        }
        super.dispatchMessage(msg);
    }
}
