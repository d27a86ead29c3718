// Stand-in for the push service SDK (JPush): the answer to an alias request; code 0 is success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
