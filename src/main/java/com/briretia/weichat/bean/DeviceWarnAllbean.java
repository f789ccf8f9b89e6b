/*
 * Wraps one alarm list for JSON mapping; warns stays null when the reply carries none, so callers
 * check before iterating.
 */
package com.briretia.weichat.bean;

import java.util.List;

/**
 * The backend's answer to GETDEVICEWARN: the cameras' alarms newer than the times asked for.
 */
public class DeviceWarnAllbean {
    private List<DeviceWarn> warns;

    public List<DeviceWarn> getWarns() {
        return warns;
    }

    public void setWarns(List<DeviceWarn> warns) {
        this.warns = warns;
    }
}
