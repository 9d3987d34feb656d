package com.galvafen.gamedata;

import android.app.Activity;

import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.sdk.common.bean.UserExtraData;

import java.util.Map;

/**
 * Public entry points of the game-data SDK; every call queues a record that the report jobs send
 * later.
 */
public interface GameDataApi {

    /**
     * Starts the SDK once: database, report jobs and the init task graph.
     */
    void init(Activity context, ConfigParams configParams);

    /**
     * Queues the tag code as a monitor record (stored as tagCode * 10000).
     */
    void addTag(int tagCode);

    /**
     * Queues the tag code; isSocketLog marks whether the record is shown in the socket log.
     */
    void addTag(int tagCode, boolean isSocketLog);

    /**
     * Queues a monitor record of the given type; monitorCode must not exceed 9999.
     */
    void addTag(MonitorType monitorType, int monitorCode, String monitorDesc);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    @Deprecated
    void addBatchDataEvent(String type, String businessObject);

    @Deprecated
    <T extends BatchEventModel> void addBatchDataEvent(T object);

    /**
     * Queues a game role event (login, level up, ...).
     */
    <T extends UserExtraData> void addGameDataEvent(T object);

    void addError(String errorStr);

    /**
     * Queues an advertising event.
     */
    void addPoster(int type, ADStatus adStatus, String adID, String boardID, String otherServerID, String roleID);

    /**
     * Queues a custom event; cat and act must not be blank.
     */
    void uploadGameInfo(String cat, String act, Map map);

    /**
     * Queues an op-type message for the link-stats socket.
     */
    void wsSend(int opType);

    /**
     * Queues a data message (a JSON object string) for the link-stats socket.
     */
    void wsSend(String message);

    void addUpdateEvent(String nvn);

    /**
     * Server-adjusted epoch time in seconds.
     */
    long now();
}
