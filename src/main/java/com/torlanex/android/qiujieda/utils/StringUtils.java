/*
 * Null-tolerant string helpers for emptiness, equality and display text.
 */
package com.torlanex.android.qiujieda.utils;

public class StringUtils {

    private StringUtils() {
    }

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEquals(String actual, String expected) {
        // A null actual equals only a null expected; otherwise String.equals treats a null
        // expected as unequal.
        return actual == null ? expected == null : actual.equals(expected);
    }

    /** The text itself, or "" for null, so it can go straight into a TextView. */
    public static String getContentText(String str) {
        return str == null ? "" : str;
    }
}
