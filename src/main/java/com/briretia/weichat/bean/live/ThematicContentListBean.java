/*
 * Holds a topic's entries as a list of BodiesBean. Only the entries are Serializable, not this
 * wrapper, so a single entry can go where Java serialization is needed but the wrapper object
 * cannot.
 */
package com.briretia.weichat.bean.live;

import java.io.Serializable;
import java.util.List;

/**
 * The entries of one topic, in their order (sort).
 */
public class ThematicContentListBean {
    private List<BodiesBean> bodies;

    public List<BodiesBean> getBodies() { return bodies; }
    public void setBodies(List<BodiesBean> bodies) { this.bodies = bodies; }

    /**
     * One entry: a picture or video URL with its text; sendStatus "2" marks a video still being sent.
     */
    public static class BodiesBean implements Serializable {
        private String url;
        private String text;
        /**
         * A value taken from the data; the list is not sorted by it here, so its order is the
         * order received.
         */
        private int sort;
        /**
         * A String, so test it with "2".equals(sendStatus), not with == or as a number.
         */
        private String sendStatus;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public int getSort() { return sort; }
        public void setSort(int sort) { this.sort = sort; }
        public String getSendStatus() { return sendStatus; }
        public void setSendStatus(String sendStatus) { this.sendStatus = sendStatus; }
    }
}
