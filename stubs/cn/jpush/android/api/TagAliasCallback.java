// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
