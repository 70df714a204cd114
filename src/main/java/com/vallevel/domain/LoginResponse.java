package com.vallevel.domain;

/**
 * The cloud login reply (same JSON as LoginData); getUser is the name the registration screen
 * reads it by.
 */
public class LoginResponse extends LoginData {

    public UserInfo getUser() {
        return getUserInfo();
    }
}
