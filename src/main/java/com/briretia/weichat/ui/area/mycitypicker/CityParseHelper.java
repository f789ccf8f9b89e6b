/*
 * Loads the area tree that ships with the app once initData is called. The whole asset is read
 * into memory and decoded as UTF-8. fastjson then maps the top-level JSON array onto ProvinceBean,
 * and the nested lists fill in cities, districts and streets through their setters.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the area data that ships with the app (assets/area.json: provinces, each with its cities,
 * districts and streets) into the picker's beans.
 */
public class CityParseHelper {
    private static final String AREA_FILE = "area.json";

    /**
     * Stays empty until initData succeeds, so reading it earlier gives no provinces rather than
     * null.
     */
    private ArrayList<ProvinceBean> provinceBeanArrayList = new ArrayList<>();

    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return provinceBeanArrayList;
    }

    public void initData(Context context) {
        try (InputStream in = context.getAssets().open(AREA_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; the 8192-byte buffer only sets the chunk
            // size, not a limit on the file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Copied into an ArrayList because parseArray returns a plain List and the field's
            // type is ArrayList.
            provinceBeanArrayList = new ArrayList<>(JSON.parseArray(
                    new String(out.toByteArray(), StandardCharsets.UTF_8), ProvinceBean.class));
        } catch (Exception e) {
            // Any failure to open, read or parse leaves an empty list instead of throwing, so the
            // picker shows no provinces rather than crashing.
            provinceBeanArrayList = new ArrayList<>();
        }
    }
}
