/*
 * Escapes chat text so it can be shown through HTML rendering.
 */
package com.briretia.weichat.util;

/**
 * Text helpers for chat previews.
 */
public class StringUtils {
    /** The text with the HTML specials escaped, so a preview shows them as typed; null gives "". */
    public static String replaceSpecialChar(String str) {
        if (str == null) {
            return "";
        }
        // & is replaced first, so the entities made for < and > are not escaped a second time.
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
