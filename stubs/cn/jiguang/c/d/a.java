// Stand-in for the JPush core SDK: the sender of a request over the push connection; there is none, so it logs.
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public static void a(Context context, String action, long connection, Bundle bundle, int serial) {
        cn.jiguang.d.d.g("JCore", "request " + serial + " (" + action + ") not sent: no push connection");
    }
}
