// Stand-in for the JPush core SDK: the core's worker thread.
package cn.jiguang.c.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {

    private static final d INSTANCE = new d();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static d a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
