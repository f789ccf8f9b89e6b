/*
 * Carries one message string, set and read back through its accessors.
 */
package com.briretia.weichat.bean.area;

public class SetResidence {

    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
