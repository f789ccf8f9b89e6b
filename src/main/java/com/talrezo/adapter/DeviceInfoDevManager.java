/*
 * Process-wide registry of DeviceInfo objects keyed by device id, reached through a lazily created
 * singleton.
 */
package com.talrezo.adapter;

import com.talrezo.bean.DeviceInfo;

import java.util.HashMap;

public class DeviceInfoDevManager  {

    public  volatile static DeviceInfoDevManager instance;
    public HashMap<String,DeviceInfo> deviceList = new HashMap<>();

    /**
     * Double-checked locking on the volatile instance creates one manager even when threads race
     * on first access.
     */
    public static DeviceInfoDevManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoDevManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoDevManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the first DeviceInfo added for an id and ignores later ones with the same id.
     */
    public  void addDevice(DeviceInfo deviceInfo){
        if (!deviceList.containsKey(deviceInfo.deviceId)){
            deviceList.put(deviceInfo.deviceId,deviceInfo);
        }
    }

    public DeviceInfo getDevice(String deviceId){
        if (deviceList.containsKey(deviceId)){
            return deviceList.get(deviceId);
        }else return  null;
    }
}
