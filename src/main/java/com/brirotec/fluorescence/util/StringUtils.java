/*
 * Turns raw bytes into readable hex text.
 */
package com.brirotec.fluorescence.util;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * Bytes as upper-case hex pairs separated by spaces, so {0x01, 0x2C} gives "01 2C".
     */
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF passes the byte as 0 to 255, so -1 prints FF.
            builder.append(String.format("%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }
}
