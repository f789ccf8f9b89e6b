/*
 * The token is sent as the access_token parameter of the server requests.
 */
package com.briretia.weichat.ui.base;

/**
 * The signed-in account's session.
 */
public class UserStatus {
    public String accessToken;

    public UserStatus(String accessToken) {
        this.accessToken = accessToken;
    }
}
