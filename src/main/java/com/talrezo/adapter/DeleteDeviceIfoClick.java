/*
 * Callback that receives a postion string for deleting device info.
 */
package com.talrezo.adapter;

public interface DeleteDeviceIfoClick {
    void deleteDeviceInfo(String postion);

}
