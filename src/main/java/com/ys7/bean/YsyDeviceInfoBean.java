package com.ys7.bean;

import java.io.Serializable;

/**
 * An EZ device being added, handed from the scan to the Wi-Fi setup: serial, verify code, device
 * type and brand, and the Wi-Fi it is to join.
 */
public class YsyDeviceInfoBean implements Serializable {
    private final String mSerialNoStr;
    private final String mSerialVeryCodeStr;
    private final String deviceType;
    private final String brand;
    public String wifiName;
    public String wifiPassWord;
    public boolean isSupportAP;
    public int wifiencrypt;

    public YsyDeviceInfoBean(String serialNo, String verifyCode, String deviceType, String brand) {
        this.mSerialNoStr = serialNo;
        this.mSerialVeryCodeStr = verifyCode;
        this.deviceType = deviceType;
        this.brand = brand;
    }

    public String getmSerialNoStr() {
        return mSerialNoStr;
    }

    public String getmSerialVeryCodeStr() {
        return mSerialVeryCodeStr;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getBrand() {
        return brand;
    }
}
