/*
 * Shows two guide pages only while the SP_GUIDE_SHOWED flag in PWYSp is unset. The first launch
 * sets the flag before building the pages, and a later launch goes straight to NewLoginActivity.
 * The pager's adapter serves views out of viewlist. One delayed message per later page is queued
 * on GuideHandler, and the button on the last page also leads to sign-in. onDestroy drops the
 * queued messages so none arrive after the activity is gone.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bridarix.cache.PWYSp;
import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.view.activity.newTemp.NewLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages, shown once: GuideHandler advances them, and the last page goes on to sign-in.
 * Once shown, the screen goes straight on.
 */
public class GuideActivity extends WYBaseActivity {
    /**
     * Delay per page in milliseconds: page i is scheduled at PAGE_TIME * i, so the second page
     * comes at 3000 ms.
     */
    private static final long PAGE_TIME = 3000;
    ViewPager mPager;
    List<View> viewlist = new ArrayList<View>();
    private final GuideHandler handler = new GuideHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag is set, no layout is inflated; the return keeps the rest of onCreate from
        // running after finish().
        if (PWYSp.getBoolean(PubConstant.SP_GUIDE_SHOWED, false)) {
            goLogin();
            return;
        }
        // Set before the pages are shown, so leaving in the middle of the guide still counts as
        // shown.
        PWYSp.putBoolean(PubConstant.SP_GUIDE_SHOWED, true);
        setContentView(R.layout.activity_guide);
        mPager = findViewById(R.id.guide_viewpager);
        viewlist.add(View.inflate(ct, R.layout.item_grid_guide_1, null));
        View last = View.inflate(ct, R.layout.item_grid_guide_2, null);
        last.findViewById(R.id.iv_tiyan).setOnClickListener(this);
        viewlist.add(last);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewlist.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewlist.get(position));
                return viewlist.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts at 1 because page 0 is already showing; with two pages, one message is sent, at
        // 3000 ms.
        for (int i = 1; i < viewlist.size(); i++) {
            handler.sendEmptyMessageDelayed(0, PAGE_TIME * i);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_tiyan) {
            goLogin();
        }
    }

    private void goLogin() {
        ActivitySwitcher.getINSTANCE().gotoActivity(this, NewLoginActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and callback of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
