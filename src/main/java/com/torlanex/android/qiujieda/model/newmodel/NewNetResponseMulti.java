/*
 * Generic wrapper for list answers; reaching the list takes getPayload().getItems(), and either
 * call may return null.
 */
package com.torlanex.android.qiujieda.model.newmodel;

import java.util.List;

/**
 * Answer {result, message, payload: {items: [...]}} whose payload holds a list of T.
 */
public class NewNetResponseMulti<T> {
    private int result;
    private String message;
    private Items<T> payload;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Items<T> getPayload() {
        return payload;
    }

    /**
     * Static, so it can exist without an outer instance; its T is its own parameter, tied to the
     * outer one only through the payload field's type.
     */
    public static class Items<T> {
        private List<T> items;

        public List<T> getItems() {
            return items;
        }
    }
}
