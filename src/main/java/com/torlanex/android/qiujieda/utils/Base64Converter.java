/*
 * Encodes bytes as single-line Base64 text for request data.
 */
package com.torlanex.android.qiujieda.utils;

import android.util.Base64;

public class Base64Converter {

    private Base64Converter() {
    }

    /** Base64 text of the bytes on one line, as the server expects it inside JSON. */
    public static String toBase64String(byte[] data) {
        // NO_WRAP drops the line breaks the DEFAULT flag inserts every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
