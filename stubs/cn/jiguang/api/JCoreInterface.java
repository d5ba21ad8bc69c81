// Stand-in for the JPush core SDK: its start-up check; there is nothing to start here, so it only needs a context.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    public static boolean init(Context context, boolean force) {
        return context != null;
    }
}
