/*
 * Maps an upload reply's video list, each item carrying the stored file's address.
 */
package com.briretia.weichat.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The upload's reply for videos: each stored file with its URL.
 */
public class ImagesBean {
    private List<VideosBean> videos;

    public List<VideosBean> getVideos() { return videos; }
    public void setVideos(List<VideosBean> videos) { this.videos = videos; }

    public static class VideosBean {
        /**
         * Pinning oUrl on the field and both accessors keeps the JSON key fixed whatever the
         * accessor names suggest.
         */
        @JSONField(name = "oUrl")
        private String oUrl;

        @JSONField(name = "oUrl")
        public String getOUrl() { return oUrl; }
        @JSONField(name = "oUrl")
        public void setOUrl(String oUrl) { this.oUrl = oUrl; }
    }
}
