/*
 * Wraps one isDelet string. Since this is the only constructor, every instance must be created
 * with a value.
 */
package com.briretia.weichat.bean.message;

public class EventMessageTapyBean {

    public EventMessageTapyBean(String isDelet) {
        this.isDelet = isDelet;
    }

    String isDelet;

    public String getIsDelet() {
        return isDelet;
    }

    public void setIsDelet(String isDelet) {
        this.isDelet = isDelet;
    }
}
