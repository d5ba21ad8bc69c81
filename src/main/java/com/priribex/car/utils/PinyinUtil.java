/*
 * Converts text to uppercase pinyin without tones, one character at a time, using pinyin4j.
 */
package com.priribex.car.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * 汉字转为不带声调的大写拼音，其他字符保留（字母转大写），如"张三a" → "ZHANGSANA"
     */
    public static String getPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as V, so 绿 becomes "LV".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // Characters with several readings use the first one. Non-Chinese characters get
                // null and are kept, uppercased.
                sb.append(pinyins == null || pinyins.length == 0 ? String.valueOf(c).toUpperCase() : pinyins[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error the character is kept as is, not uppercased.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
