/*
 * Passes videoPicSize to the TcpCallBack constructor and adds no behaviour.
 */
package me.lake.librestreaming.bean;

import me.lake.librestreaming.utils.TcpCallBack;

public class Camera extends TcpCallBack {
    private String TAG = "Camera";

    public Camera(int videoPicSize) {
        super(videoPicSize);
    }


}
