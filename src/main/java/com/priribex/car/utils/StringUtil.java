/*
 * Static string checks and formatters for phone numbers, MD5 hashes, birthdays, province names and
 * licence plates.
 */
package com.priribex.car.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    //11位数字且以1开头
    public static boolean isMobile(String s) {
        // matches needs the whole string to fit, so surrounding spaces or a leading + fail.
        return s != null && s.matches("1\\d{10}");
    }

    //32位小写十六进制MD5
    public static String getStringMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes; %032x pads them back to 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //只含字母和数字，空字符串也返回true
    public static boolean isLetterOrDigit(String s) {
        return s.matches("[A-Za-z0-9]*");
    }

    public static boolean isLetter(String s) {
        // Unlike isLetterOrDigit, this needs at least one letter, so "" is false.
        return s.matches("[A-Za-z]+");
    }

    //分隔符之前的部分，如("1990-05-01","-") → "1990"；没有分隔符时返回原字符串
    public static String getBeforeString(String s, String separator) {
        int index = s.indexOf(separator);
        // Uses the first separator only, so ("a-b-c","-") gives "a".
        return index < 0 ? s : s.substring(0, index);
    }

    //生日的年龄，如今年2026时"1990-05-01" → "36"；没有四位年份时返回""
    public static String getAge(String birthday) {
        String year = getBeforeString(birthday, "-");
        // Only calendar years are subtracted, so a birthday later this year still counts as a full
        // year.
        return year.matches("\\d{4}") ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year)) : "";
    }

    //省份简称，如"山东省" → "山东"
    public static String getCutOutString(String s) {
        // Removes one suffix, only at the end. "广西壮族自治区" gives "广西", because the leftmost match
        // wins over the shorter "自治区".
        return s.replaceAll("(省|市|壮族自治区|回族自治区|维吾尔自治区|自治区|特别行政区)$", "");
    }

    //车牌号显示格式，如"皖A12345" → "皖A·12345"
    public static String getLicensePlateDispose(String s) {
        // Strings of two characters or fewer are returned unchanged.
        return s.length() > 2 ? s.substring(0, 2) + "·" + s.substring(2) : s;
    }
}
