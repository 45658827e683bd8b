package com.q1.sdk.internal;

import android.util.Base64;

/**
 * The encoding of the passwords that the requests carry and the account history keeps (Base64).
 */
public final class ByteCodec {
    public static String encodeBytes(byte[] data) {
        // NO_WRAP keeps the output on one line, with no line breaks inside a request field or
        // table cell.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeString(String text) {
        // getBytes uses the default charset, which is UTF-8 on Android.
        return encodeBytes(text.getBytes());
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }
}
