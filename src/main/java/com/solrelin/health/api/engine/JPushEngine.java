package com.solrelin.health.api.engine;

import android.content.Context;

import com.bridarix.common.PubConstant;
import com.bridarix.util.TextUtil;
import com.solrelin.health.cache.WYSp;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * The push service: binds this device to the user's alias and reports opened notifications.
 */
public class JPushEngine {
	private static final JPushEngine INSTANCE = new JPushEngine();

	public static JPushEngine getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the alias ("" unbinds it). "jpush.successed" is stored when a non-empty alias is
	 * accepted, and cleared on unbinding so the next sign-in sets it again.
	 */
	public void setAlias(Context ct, final String alias) {
		JPushInterface.setAlias(ct.getApplicationContext(), alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String a, Set<String> tags) {
				WYSp.putBoolean(PubConstant.IS_ALIAS_SUCCESSED, code == 0 && !TextUtil.isEmpty(alias));
			}
		});
	}

	public void reportNotificationOpened(Context ct, String msgId) {
		JPushInterface.reportNotificationOpened(ct.getApplicationContext(), msgId);
	}
}
