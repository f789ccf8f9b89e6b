/*
 * Stand-in for Baidu's geocoder, a server (the SDK is not served): looks the city and address up
 * in the data file stubs/geocoder/addresses.json ({province, city, district, street, address,
 * latitude, longitude} rows; BdLocationHelper reads the names of a position from it too) and
 * answers on the main thread afterwards, as the server's reply would; an unknown place answers
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GeoCoder {
    public static final File DATA = new File("stubs/geocoder/addresses.json");

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (Object o : places()) {
            JSONObject place = (JSONObject) o;
            if (place.getString("city").equals(option.city) && place.getString("address").equals(option.address)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.location = new LatLng(place.getDoubleValue("latitude"), place.getDoubleValue("longitude"));
            }
        }
        OnGetGeoCoderResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    public static JSONArray places() {
        try {
            return JSON.parseArray(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new JSONArray();
        }
    }
}
