// Stand-in for the JPush core SDK: the id of the push connection; 0 while none is open (always, here).
package cn.jiguang.c.b;

import java.util.concurrent.atomic.AtomicLong;

public class g {

    public static final AtomicLong a_3 = new AtomicLong();
}
