/*
 * Tests text against one or more digits; null or empty text gives false.
 */
package com.briretia.weichat.util;

/**
 * Checks on text.
 */
public class RegexUtils {
    /** Whether the text is made of digits only. */
    public static boolean checkDigit(String text) {
        return text != null && text.matches("\\d+");
    }
}
