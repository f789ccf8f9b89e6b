/*
 * A plain bean with getters and setters for the reply's two fields. If they are never set,
 * resultCode is 0 and resultMsg is null, and toString prints them as they are.
 */
package com.briretia.weichat.volley;

/**
 * The backend's plain reply: resultCode and resultMsg.
 */
public class Result {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getResultMsg() { return resultMsg; }
    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }

    @Override
    public String toString() {
        return "Result{resultCode=" + resultCode + ", resultMsg=" + resultMsg + "}";
    }
}
