// Stand-in for the JPush core SDK: the native send call; there is no push connection, so it only logs.
package cn.jiguang.service;

public class Protocol {

    public static void SendData(long connection, byte[] data, int timeout) {
        cn.jiguang.d.d.g("Protocol", "no push connection, " + (data == null ? 0 : data.length) + " bytes not sent");
    }
}
