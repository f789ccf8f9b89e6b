/*
 * Callback for a finished download, given the path where the file was saved.
 */
package com.briretia.weichat.util;

/**
 * Told where a downloaded update was saved.
 */
public interface AppDownLoadedListener {
    void onDownloaded(String path);
}
