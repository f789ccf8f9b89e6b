/*
 * Holds only the returned site code; a reply without one leaves code null.
 */
package com.briretia.weichat.bean.area;

/**
 * The reply to setting the hometown: the code of the service site that now serves the user.
 */
public class SetHomeTown {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
