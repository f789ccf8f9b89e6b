/*
 * Has no fields, and its constructor does nothing.
 */
package com.briretia.weichat.adapter;

public class MessageLogin {

    public MessageLogin() {
    }
}
