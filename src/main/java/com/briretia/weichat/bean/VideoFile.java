/*
 * Holds only the chosen video's path; a bean that was never set has a null path.
 */
package com.briretia.weichat.bean;

/**
 * A local video picked by LocalVideoActivity.
 */
public class VideoFile {
    private String filePath;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
