/*
 * Generic wrapper for one-object answers; because T is erased at run time, whatever fills it must
 * be told the full type, such as NewNetResponseSingle<CustomerInfoItem>.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * Answer {result, message, payload} whose payload is one object of type T.
 */
public class NewNetResponseSingle<T> {
    private int result;
    private String message;
    private T payload;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getPayload() {
        return payload;
    }
}
