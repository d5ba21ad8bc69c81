// Stand-in for the SMS verification-code service behind SMSUtil: it "sends" a random 4-digit
// code to a phone by recording it, and checks the code that is typed back.
package com.priribex.car.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmsService {

    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Random sRandom = new Random();

    public static synchronized String send(String phone) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        sCodes.put(phone, code);
        return code;
    }

    public static synchronized boolean verify(String phone, String code) {
        return code != null && code.equals(sCodes.get(phone));
    }

    /** The code last sent to this phone (what the user would read in the SMS), or null. */
    public static synchronized String lastCode(String phone) {
        return sCodes.get(phone);
    }
}
