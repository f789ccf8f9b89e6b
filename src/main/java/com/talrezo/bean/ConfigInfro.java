/*
 * Serializable, fully public setup record for a device: its id and password, Wi-Fi name, password
 * and encryption, supported setup modes, and type and version numbers, with -1 marking unset ints.
 */
package com.talrezo.bean;

import java.io.Serializable;

public class ConfigInfro implements Serializable {
    final static public int Action_SetAP = 1;
    final static public int Action_UpdateDiviceState = 2;
    public int nextAction;
    public int position = -1;
    public String DeviceId;
    public String DevicePwd;
    public String wifiName;
    public String wifiPassWord;
    public int srcId;
    public int wifiencrypt = -1;
    public String dv_type = "";
    public boolean isSupportAP = false, isSupportSound = false, isSupportQR = false;
    public int Type_Major = -1, Type_Sub = -1, Version_Hardware = -1;
}
