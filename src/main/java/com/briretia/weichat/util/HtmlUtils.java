/*
 * Renders chat HTML into a styled CharSequence, trimmed if asked.
 */
package com.briretia.weichat.util;

import android.text.Html;
import android.text.TextUtils;

/**
 * Chat text as styled text.
 */
public class HtmlUtils {
    /**
     * The HTML text as styled text; with cut, only its first 200 characters are shown.
     */
    public static CharSequence transform200SpanString(String text, boolean cut) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // CRLF breaks become <br/> first, because HTML rendering would otherwise fold them into
        // spaces.
        CharSequence spanned = Html.fromHtml(text.replace("\r\n", "<br/>"));
        if (cut && spanned.length() > 200) {
            // The cut counts rendered characters, not HTML source, so tags never split.
            return spanned.subSequence(0, 200);
        }
        return spanned;
    }
}
