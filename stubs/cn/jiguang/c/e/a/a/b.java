// Stand-in for the JPush core SDK: the packet coder; with no push server the data goes out as it came in.
package cn.jiguang.c.e.a.a;

public class b {

    public static byte[] a(byte[] data, int mode) {
        return data;
    }
}
