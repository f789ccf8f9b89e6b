/*
 * Callback interface whose single method receives one string.
 */
package com.talrezo.adapter;

public interface TopDeviceIfoClick {
    void topDeviceInfo(String s);

}
