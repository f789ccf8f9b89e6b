/*
 * Stand-in for the xuan HTTP library's reply: the app backend's {resultCode, resultMsg} and the EZ
 * open API's {code, msg}.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

public class Result {
    private int resultCode;
    private String resultMsg;
    private String code;
    private String msg;

    public void fill(JSONObject json) {
        resultCode = json.getIntValue("resultCode");
        resultMsg = json.getString("resultMsg");
        code = json.getString("code");
        msg = json.getString("msg");
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getCode() {
        return code;
    }

    /** The reply's message: the EZ open API's msg, or else the app backend's resultMsg. */
    public String getMsg() {
        return msg != null ? msg : resultMsg;
    }
}
