/*
 * Null-tolerant emptiness check for any collection: a null collection counts as empty.
 */
package com.torlanex.android.qiujieda.utils;

import java.util.Collection;

public class ListUtils {

    private ListUtils() {
    }

    /** True for null or a list without elements. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.size() == 0;
    }
}
