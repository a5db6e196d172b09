/*
 * null and the zero-length string both count as empty; whitespace counts as content.
 */
package com.qq.gdt.action.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
