/*
 * Null-tolerant emptiness test and lenient float parsing, with toFloat an alias of parseFloat.
 */
package com.dortano.multicriteriasdk.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The number in the text, 0 when there is none. */
    public static float parseFloat(String text) {
        try {
            // " 3.5 " parses as 3.5 thanks to trim; "abc" and null both give 0.
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }
}
