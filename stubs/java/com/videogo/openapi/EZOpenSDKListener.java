/*
 * Stand-in for the EZ Open SDK's listeners (com.videogo).
 */
package com.videogo.openapi;

public class EZOpenSDKListener {
    public enum EZStreamDownloadError {ERROR_EZSTREAM_DOWNLOAD_STOPPED}

    public interface EZStartConfigWifiCallback {
        void onStartConfigWifiCallback(String deviceSerial, EZConstants.EZWifiConfigStatus status);
    }

    public interface EZStreamDownloadCallback {
        void onSuccess(String filepath);

        void onError(EZStreamDownloadError error);
    }
}
