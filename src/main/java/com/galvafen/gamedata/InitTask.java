/*
 * Copies the app id and key from GalvaFenGameData's ConfigParams, and the channel and device
 * values from DeviceUtils2, into ConfigStore under data_key_* keys, then queues the install event
 * and starts the report schedule. ReportJob's toParams and toTimelyParams read these keys, falling
 * back to their defaults when a key is unset.
 */
package com.galvafen.gamedata;

import com.galvafen.gamedata.lifecycle.ReportManager;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.sdk.common.task.ExceptionTask;
import com.galvafen.sdk.common.utils.DeviceUtils2;

/**
 * Last init step: stores the app and device values the report jobs read (data_key_*), queues the
 * install event and starts the report schedule.
 */
public class InitTask extends ExceptionTask {

    private final GalvaFenGameData gameData;

    public InitTask(GalvaFenGameData gameData, String name, boolean requestUI) {
        super(name, requestUI);
        this.gameData = gameData;
    }

    @Override
    public void IgnoreExceptionRun() {
        ConfigParams configParams = gameData.getConfigParams();
        ConfigStore configStore = ConfigStore.getInstance();
        // A null value removes the key in ConfigStore.put, so a missing id is later read as the
        // job's default, such as "".
        configStore.put("data_key_game_app_id", configParams.getAppId());
        configStore.put("data_key_app_key", configParams.getAppKey());
        configStore.put("data_key_package_id", DeviceUtils2.PACKAGE_ID());
        configStore.put("data_key_channel_master_id", DeviceUtils2.MASTER_ID());
        configStore.put("data_key_channel_id", DeviceUtils2.CHANNEL_ID());
        configStore.put("data_key_mac", DeviceUtils2.getMac());
        configStore.put("data_key_imei", DeviceUtils2.getImei());
        configStore.put("data_key_devices_id", DeviceUtils2.getUniqueId());
        configStore.put("data_key_android_id", DeviceUtils2.getAndroidId());
        configStore.put("data_key_manufacturer", DeviceUtils2.getManufacturer());
        configStore.put("data_key_model", DeviceUtils2.getModel());
        configStore.put("data_key_os_version", DeviceUtils2.getOsVersionCode());
        configStore.put("data_key_app_version_name", DeviceUtils2.getAppVersionName());
        configStore.put("data_key_app_version_code", DeviceUtils2.getAppVersionCode());

        // Queued before the schedule starts, with every data_key_* value above already stored.
        gameData.addInstallEvent();
        // Started last, so a report run never finds these keys still unset.
        ReportManager.getInstance().startScheduling();
    }
}
