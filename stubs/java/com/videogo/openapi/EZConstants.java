/*
 * Stand-in for the EZ Open SDK's constants (com.videogo): the enums the app names.
 */
package com.videogo.openapi;

public class EZConstants {
    public enum EZWiFiConfigMode {EZWiFiConfigSmart}

    public enum EZWifiConfigStatus {DEVICE_WIFI_CONNECTING, DEVICE_WIFI_CONNECTED, DEVICE_PLATFORM_REGISTED}

    /** The open API's direction numbers: 0 up, 1 down, 2 left, 3 right. */
    public enum EZPTZCommand {EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandLeft, EZPTZCommandRight}

    public enum EZPTZAction {EZPTZActionSTART, EZPTZActionSTOP}
}
