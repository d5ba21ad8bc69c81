// Stand-in for the JPush core SDK: the connection manager that the dispatcher routes actions to; with no push
// server it keeps the context, numbers the requests and logs what it is handed.
package cn.jiguang.c.b;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.d.d;

public class e {

    private static final e INSTANCE = new e();
    private Context mContext;
    private int mSerial;

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context) {
        mContext = context;
    }

    public void f() {
        d.c("JCore", "no push server to connect to");
    }

    public synchronized int b() {
        return ++mSerial;
    }

    public void a(Bundle bundle) {
        d.c("JCore", "a: " + bundle);
    }

    public void b(Bundle bundle) {
        d.c("JCore", "b: " + bundle);
    }

    public void a(String action, Bundle bundle, String key) {
        d.c("JCore", action + ": " + bundle);
    }

    public void a(String action, Bundle bundle) {
        d.c("JCore", action + ": " + bundle);
    }

    public static void a(byte[] data, String action, int type) {
        d.c("JCore", action + " type " + type + ", " + (data == null ? 0 : data.length) + " bytes");
    }
}
