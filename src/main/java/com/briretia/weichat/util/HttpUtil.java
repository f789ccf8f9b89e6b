package com.briretia.weichat.util;

import java.util.regex.Pattern;

/**
 * Tells a web address from other text.
 */
public class HttpUtil {
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    public static boolean isURL(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }
}
