// Stand-in for the push service SDK (JPush): records the alias it is given and the notifications reported opened, and answers success.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {
	private static volatile String alias;
	private static final List<String> opened = new ArrayList<>();

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static synchronized void reportNotificationOpened(Context context, String msgId) {
		opened.add(msgId);
	}

	/** The alias last set, or null before any. */
	public static String alias() {
		return alias;
	}

	/** The ids of the notifications reported opened, oldest first. */
	public static synchronized List<String> opened() {
		return new ArrayList<>(opened);
	}
}
