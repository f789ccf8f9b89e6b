package com.utils;

import org.json.JSONObject;

/**
 * A receiver of a camera's command replies: each reply's command, its parsed fields and its bytes.
 */
public abstract class CmdCallBack {
    public void CmdResponse(int cmd, JSONObject json, byte[] bytes) {
    }
}
