// Stand-in for the JPush core SDK: what the core does when the app may not use the network; it logs it.
package cn.jiguang.c.d;

import android.content.Context;

public class f {

    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public void a(Context context) {
        cn.jiguang.d.d.g("JCore", context.getPackageName() + " may not use the network; push is off");
    }
}
