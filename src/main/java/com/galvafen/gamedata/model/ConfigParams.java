/*
 * Holds the app id and key that InitTask copies into ConfigStore as data_key_game_app_id and
 * data_key_app_key.
 */
package com.galvafen.gamedata.model;

/**
 * The app's credentials handed to GalvaFenGameData.init.
 */
public class ConfigParams {

    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
