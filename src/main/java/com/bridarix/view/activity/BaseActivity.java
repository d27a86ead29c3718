package com.bridarix.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridarix.R;

/**
 * Base of the app's screens: the context ct, the user-info loaded flag, and the action bar of
 * view_action_bar, whose left button finishes the screen.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    public Context ct;
    protected boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ct = this;
    }

    /**
     * Sets the title and, when resId is not -1, the right button's image.
     */
    protected void initActionBar(String title, int resId) {
        ((TextView) findViewById(R.id.action_bar_tv_title)).setText(title);
        findViewById(R.id.action_bar_layout_left).setOnClickListener(this);
        View right = findViewById(R.id.action_bar_layout_right);
        if (resId != -1) {
            ((ImageView) findViewById(R.id.action_bar_iv_right)).setImageResource(resId);
            right.setOnClickListener(this);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_layout_left) {
            finish();
        }
    }
}
