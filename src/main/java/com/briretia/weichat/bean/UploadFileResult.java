/*
 * Maps the upload reply in two levels. The top level holds status and counts. Data then splits the
 * stored files into images and others, each a Sources entry carrying only its originalUrl. Reading
 * a url goes through getData(), then a list, then each entry, and any level may be null when the
 * reply left it out.
 */
package com.briretia.weichat.bean;

import java.util.List;

/**
 * The upload server's reply: how many files arrived and their urls.
 */
public class UploadFileResult {
    /**
     * resultCode and resultMsg are the reply status, kept apart from the success and total counts.
     */
    private int resultCode;
    private String resultMsg;
    private int success;
    private int total;
    private Data data;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getResultMsg() { return resultMsg; }
    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }
    public int getSuccess() { return success; }
    public void setSuccess(int success) { this.success = success; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    /**
     * Data and Sources are static nested, so a binder can create them without an UploadFileResult
     * instance.
     */
    public static class Data {
        private List<Sources> images;
        private List<Sources> others;

        public List<Sources> getImages() { return images; }
        public void setImages(List<Sources> images) { this.images = images; }
        public List<Sources> getOthers() { return others; }
        public void setOthers(List<Sources> others) { this.others = others; }
    }

    public static class Sources {
        private String originalUrl;

        public String getOriginalUrl() { return originalUrl; }
        public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }
    }
}
