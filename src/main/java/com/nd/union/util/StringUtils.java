/*
 * Small string helpers for building and reading request text. They cover byte and Base64
 * conversion, random strings, a sorted parameter string for signing, IPv4 formatting and pulling
 * one parameter out of a query string.
 */
package com.nd.union.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
    public static char[] asCharArray(byte[] bs)
    {
        char[] cs = new char[bs.length];
        for (int i = 0; i != cs.length; i++)
        {
            // Each byte becomes the char with the same unsigned value, so -1 becomes char 255; no
            // charset decoding takes place.
            cs[i] = (char) (bs[i] & 0xff);
        }
        return cs;
    }

    public static boolean equalsIgnoreCase(String s1, String s2)
    {
        // Two nulls count as equal, while a null and a non-null never do.
        if (s1 == null)
        {
            return (s2 == null);
        }

        return s1.equalsIgnoreCase(s2);
    }

    public static String fromByteArray(byte[] bs)
    {
        return new String(asCharArray(bs));
    }
    
    /**
     * base64编码
     */
    public static String Base64Encode(String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return "";
        }
        // Base64.DEFAULT wraps long output into lines and ends it with a newline; null or empty
        // input gives "".
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }
    
    /**
     * base64解码
     */
    public static String Base64Decode(String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return "";
        }
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(s, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * 根据长度生成由数字和字母混合的随机字符串
     *
     * @param length 需要生成字符串的长度
     * @return 生成好的随机字符串
     */
    public static String generateUUID(int length) {
        char[] s = new char[length];
        for (int i = 0; i < length; i++) {
            // Each position picks a digit, a lowercase or an uppercase letter with equal chance,
            // then a random char in that group. A length of 0 gives "", and a negative length
            // throws.
            int charType = (int) (Math.random() * 3);
            if (charType == 0) {
                s[i] = (char) (Math.random() * 10 + '0');// 产生0-9的数字
            } else if (charType == 1) {
                s[i] = (char) (Math.random() * 26 + 'a');// 产生a-z的字母
            } else {
                s[i] = (char) (Math.random() * 26 + 'A');// 产生A-Z的字母
            }
        }
        return new String(s);
    }

    public static String getSignParam(Map<String, String> originalParameters, boolean canContainsKey, String... arraySort) {
        StringBuilder sign = new StringBuilder();
        if (null != originalParameters && !originalParameters.isEmpty()) {
            // Keys are sorted in String order. Any key matching an arraySort entry, ignoring case,
            // is left out, and so is any key with a null value.
            ArrayList<String> keys = new ArrayList<String>(originalParameters.keySet());
            int index = 0;
            Collections.sort(keys);
            for (index = 0; index < keys.size(); index++) {
                String key = keys.get(index);
                if (null == arraySort) {
                    arraySort = new String[0];
                }
                boolean bExist = false;
                for (String temp : arraySort) {
                    if (equalsIgnoreCase(temp, key)) {
                        bExist = true;
                        break;
                    }
                }
                if (!bExist) {
                    Object sValue = originalParameters.get(key);
                    if (null != sValue) {
                        // With canContainsKey the output is key=value pairs; without it the values
                        // are joined with no separator. Example: {b=2, a=1, sign=x} through the
                        // two-argument overload gives "a=1&b=2", or "12".
                        if (canContainsKey) {
                            if (0 != index) {
                                sign.append("&");
                            }
                            sign.append(key).append("=").append(sValue);

                        } else {
                            sign.append(sValue);
                        }
                    }
                }
            }
        }
        return sign.toString();
    }

    public static String getSignParam(Map<String, String> originalParameters, boolean canContainsKey) {
        // Leaves out only the "sign" key.
        return getSignParam(originalParameters, canContainsKey, "sign");
    }

    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * 正则表达式匹配
     *
     * @param s_match      匹配的字符串
     * @param s_matchChild 选匹配字串-目前为抓取的参数名
     * @return 匹配到的参数值，未匹配时返回空字符串
     */
    public static String match(String s_match, String s_matchChild) {
        String result = "";
        // The lookbehind requires the name to start the string or follow "?" or "&". The value is
        // one run of word characters, so "a=1&b=xy-z" with "b" gives "xy".
        Pattern pt = Pattern.compile("(?<![^?&])" + s_matchChild + "=(\\w+)");
        Matcher mc = pt.matcher(s_match);
        if (mc.find()) {
            // Removing "name=" from the whole match leaves only the value.
            result = mc.group().replace(s_matchChild + "=", "");
        }
        return result;
    }

}
