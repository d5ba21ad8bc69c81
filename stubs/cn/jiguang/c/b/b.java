// Stand-in for the JPush core SDK: the core's service mode; 0 means the service is not running in this process.
package cn.jiguang.c.b;

public class b {

    public static int a_3;

    public static boolean c() {
        return a_3 != 0;
    }
}
