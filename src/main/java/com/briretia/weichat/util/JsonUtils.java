/*
 * Serialises title, url and img into one JSON object string.
 */
package com.briretia.weichat.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the content of a link message: title, url and image.
 */
public class JsonUtils {
    public static String initJsonContent(String title, String url, String img) {
        // true makes an ordered object, so the keys come out as title, url, img.
        JSONObject json = new JSONObject(true);
        json.put("title", title);
        json.put("url", url);
        json.put("img", img);
        return json.toJSONString();
    }
}
