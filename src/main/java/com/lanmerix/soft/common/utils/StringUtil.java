package com.lanmerix.soft.common.utils;

public class StringUtil {

    /**
     * Writes value in decimal, padded on the left with pad up to width characters; for example
     * (5, 2, "0") gives "05". A longer number is returned whole.
     */
    public String FormateNumber(int value, int width, String pad) {
        StringBuilder builder = new StringBuilder(String.valueOf(value));
        while (builder.length() < width) {
            builder.insert(0, pad);
        }
        return builder.toString();
    }
}
