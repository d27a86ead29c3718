/*
 * Builds the three tab fragments once, adds each to its own container in one transaction, and then
 * switches tabs by hiding and showing those containers rather than replacing fragments. fragments
 * is filled at the PubConstant FRAGMENT_*_ITEM positions, and fragments[i] goes into layouts[i],
 * so those constants must follow the order of tabs and layouts. The home tab is selected first,
 * and ChatService is started when WYCache holds none.
 */
package com.solrelin.health.view.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.service.ChatService;
import com.solrelin.health.view.fragment.HomeFragment;
import com.solrelin.health.view.fragment.MoreFragment;
import com.solrelin.health.view.fragment.NewsFragment;

/**
 * The main screen: the tab bar and one container per tab.
 */
public class MainActivity extends WYBaseActivity {
    private final int[] tabs = {R.id.rl_news, R.id.rl_home, R.id.rl_more};
    private final int[] layouts = {R.id.tempNewLayout, R.id.tempHomeLayout, R.id.tempMoreLayout};
    /**
     * Three slots, one per tab; an item constant outside 0 to 2 would throw here.
     */
    private final Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        final NewsFragment newsFragment = new NewsFragment();
        fragments[PubConstant.FRAGMENT_NEWS_ITEM] = newsFragment;
        fragments[PubConstant.FRAGMENT_HOME_ITEM] = new HomeFragment();
        fragments[PubConstant.FRAGMENT_MORE_ITEM] = new MoreFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(layouts[i], fragments[i]);
            findViewById(tabs[i]).setOnClickListener(this);
        }
        ft.commit();
        final View newsLayout = findViewById(R.id.tempNewLayout);
        // Posted so it runs after layout, when the container has a height; getHeight() called
        // directly in onCreate would return 0.
        newsLayout.post(new Runnable() {
            @Override
            public void run() {
                newsFragment.setFragmentHeight(newsLayout.getHeight());
            }
        });
        selectTab(PubConstant.FRAGMENT_HOME_ITEM);
        // Signed in: the doctors' replies are watched from now on.
        if (WYCache.getInstance().chatService == null) {
            startService(new Intent(this, ChatService.class));
        }
    }

    /**
     * Shows the tab's container and marks its button.
     */
    public void selectTab(int item) {
        // Every container is set on each call, so only the chosen one stays visible.
        for (int i = 0; i < tabs.length; i++) {
            findViewById(layouts[i]).setVisibility(i == item ? View.VISIBLE : View.GONE);
            findViewById(tabs[i]).setSelected(i == item);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only tab buttons match here; any other click changes nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (v.getId() == tabs[i]) {
                selectTab(i);
            }
        }
    }
}
