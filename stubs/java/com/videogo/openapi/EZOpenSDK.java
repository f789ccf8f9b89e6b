/*
 * Stand-in for the EZ Open SDK (com.videogo), a device/cloud SDK that can't be had here. It asks the
 * EZ open API stand-in (the setting ys_api_url, which runs and tests point at 127.0.0.1) what the
 * real SDK asks the cloud: record files, picture level, pan/tilt, device probe, Wi-Fi setup. The
 * search, probe and level calls block, as the real ones do; the app makes them off the main thread.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZOpenSDK {
    /** The SDK's code for a failed network call. */
    public static final int ERROR_NETWORK = 99991;
    private static EZOpenSDK instance;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String appKey;
    private String accessToken;
    private volatile boolean configuringWifi;

    private EZOpenSDK(String appKey) {
        this.appKey = appKey;
    }

    public static boolean initLib(Application application, String appKey) {
        // Always reports success in this stub, which only keeps the app key; the real initLib
        // returns whether the SDK could be set up.
        instance = new EZOpenSDK(appKey);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The device's record in the cloud: online status and cover picture. */
    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        JSONObject data = call("api/lapp/device/info", "deviceSerial", deviceSerial).getJSONObject("data");
        // Only the serial, online status and cover are filled in here, while the real SDK's device
        // record also carries fields such as the device name.
        EZDeviceInfo info = new EZDeviceInfo();
        info.setDeviceSerial(data.getString("deviceSerial"));
        info.setStatus(data.getIntValue("status"));
        info.setDeviceCover(data.getString("picUrl"));
        return info;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (Calendar[] span : searchRecords(deviceSerial, cameraNo, startTime, endTime, "local")) {
            files.add(new EZDeviceRecordFile(span[0], span[1]));
        }
        return files;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        List<EZCloudRecordFile> files = new ArrayList<>();
        for (Calendar[] span : searchRecords(deviceSerial, cameraNo, startTime, endTime, "cloud")) {
            files.add(new EZCloudRecordFile(span[0], span[1]));
        }
        return files;
    }

    private List<Calendar[]> searchRecords(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime, String recType) throws BaseException {
        JSONArray data = call("api/lapp/video/by/time", "deviceSerial", deviceSerial, "channelNo", String.valueOf(cameraNo),
                "startTime", String.valueOf(startTime.getTimeInMillis()), "endTime", String.valueOf(endTime.getTimeInMillis()),
                "recType", recType).getJSONArray("data");
        List<Calendar[]> spans = new ArrayList<>();
        for (int i = 0; data != null && i < data.size(); i++) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(data.getJSONObject(i).getLongValue("startTime"));
            Calendar stop = Calendar.getInstance();
            stop.setTimeInMillis(data.getJSONObject(i).getLongValue("endTime"));
            spans.add(new Calendar[]{start, stop});
        }
        return spans;
    }

    /** level 0 smooth, 1 balanced, 2 high definition. */
    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        call("api/lapp/device/video/level/set", "deviceSerial", deviceSerial, "channelNo", String.valueOf(cameraNo),
                "videoLevel", String.valueOf(videoLevel));
        return true;
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action, int speed) throws BaseException {
        String path = action == EZConstants.EZPTZAction.EZPTZActionSTART ? "api/lapp/device/ptz/start" : "api/lapp/device/ptz/stop";
        call(path, "deviceSerial", deviceSerial, "channelNo", String.valueOf(cameraNo),
                "direction", String.valueOf(command.ordinal()), "speed", String.valueOf(speed));
        return true;
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        try {
            call("api/lapp/device/search", "deviceSerial", deviceSerial, "model", deviceType);
            return new EZProbeDeviceInfoResult(null);
        } catch (BaseException e) {
            return new EZProbeDeviceInfoResult(e);
        }
    }

    /** Hands the Wi-Fi name and password to the device, then tells its progress on the main thread. */
    public boolean startConfigWifi(Context context, String deviceSerial, String ssid, String password,
                                   EZConstants.EZWiFiConfigMode mode, EZOpenSDKListener.EZStartConfigWifiCallback callback) {
        configuringWifi = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(() -> callback.onStartConfigWifiCallback(deviceSerial, EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTING));
            try {
                call("api/lapp/device/wifi/config", "deviceSerial", deviceSerial, "ssid", ssid, "password", password == null ? "" : password);
            } catch (BaseException e) {
                return;
            }
            if (configuringWifi) {
                main.post(() -> callback.onStartConfigWifiCallback(deviceSerial, EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED));
                main.post(() -> callback.onStartConfigWifiCallback(deviceSerial, EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED));
            }
        }, "ez-wifi").start();
        return true;
    }

    public void stopConfigWiFi() {
        // This only stops a setup still in progress from posting its connected and registered
        // statuses. A request already sent runs on, unlike the real SDK, which stops passing the
        // network details to the device.
        configuringWifi = false;
    }

    /** One open-API call with the access token; an answer other than code 200 throws. */
    JSONObject call(String path, String... params) throws BaseException {
        Map<String, String> form = new TreeMap<>();
        form.put("accessToken", accessToken == null ? "" : accessToken);
        form.put("appKey", appKey == null ? "" : appKey);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.put(params[i], params[i + 1]);
            }
        }
        FormBody.Builder body = new FormBody.Builder();
        form.forEach(body::add);
        String url = MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/" + path);
        JSONObject json;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            json = JSON.parseObject(response.body().string());
        } catch (Exception e) {
            throw new BaseException(ERROR_NETWORK, String.valueOf(e.getMessage()));
        }
        if (json == null || !"200".equals(json.getString("code"))) {
            int code = json == null ? ERROR_NETWORK : json.getIntValue("code");
            throw new BaseException(code, json == null ? "" : json.getString("msg"));
        }
        return json;
    }
}
