package com.galvafen.bq.entity;

/**
 * A registering or logging-in user, as the tracking plugins see it.
 */
public class TrackingUser {

    private String loginMethod;

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }
}
