// Stand-in for the JPush core SDK: a setting of the core that the dispatcher hands on (unset here).
package cn.jiguang.c;

public class a_2 {

    public static String f;
}
