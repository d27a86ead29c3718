/*
 * Shows the contact screen and fills its version label with the app's version name from
 * CommonUtil.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bridarix.view.activity.BaseActivity;
import com.selbetor.pw.R;
import com.solrelin.health.util.CommonUtil;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initActionBar("联系我们", -1);
		((TextView) findViewById(R.id.tv_version)).setText("当前版本：" + CommonUtil.getVersionName(this));
	}
}
