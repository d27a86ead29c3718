package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridarix.util.TextUtil;
import com.bridarix.view.activity.BaseActivity;
import com.selbetor.pw.R;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page at the "url" extra, signed in: the stored token goes as "Authorization: Bearer".
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		initActionBar(TextUtil.fomat(getIntent().getStringExtra("title")), -1);
		WebView webView = findViewById(R.id.webview);
		AndroidUtils.setWebViewSetting(webView);
		webView.setWebViewClient(new WebViewClient());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + WYSp.getString("sp.token", ""));
		webView.loadUrl(getIntent().getStringExtra("url"), headers);
	}

	/**
	 * The screen's layout: an action bar and the web view.
	 */
	protected int layoutId() {
		return R.layout.activity_web;
	}
}
