/*
 * Holds the hot search words in the order the reply lists them; the list is null when the reply
 * has none.
 */
package com.briretia.weichat.bean;

import java.util.List;

/**
 * Reply of HOMEHOTSEARCH: the hot search words.
 */
public class HomeHotSearchBean {
    private List<String> hotWords;

    public List<String> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
    }
}
