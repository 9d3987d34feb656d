/*
 * Queues analytics records as JSON rows in a local database through one lazily created singleton.
 * init must run first: it keeps the activity weakly, installs the crash handler, initializes the
 * database and report managers, and schedules the startup tasks. Each tracking method builds a
 * map, serializes it with fastjson into a CollectData, and inserts it. The CollectData's data type
 * code marks the kind of record: 5000 for monitor tags and batch events, 6000 for socket logs,
 * 6010 for queued socket messages, and codes in the 1000s for game and app events. onStart and
 * onStop also send a message straight through SocketReporter instead of queueing it.
 */
package com.galvafen.gamedata;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.database.DatabaseManager;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.lifecycle.ReportManager;
import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.gamedata.utils.CatActValidator;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.gamedata.utils.CrashHandler;
import com.galvafen.gamedata.utils.EventDescProvider;
import com.galvafen.gamedata.websocket.ReportMessageBuilder;
import com.galvafen.gamedata.websocket.SocketReporter;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.task.AlphaManager;
import com.galvafen.sdk.common.task.Project;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.MapUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenNativeUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GalvaFenGameData implements GameDataApi {
    /**
     * Created on first use by getInstance and shared by all callers afterwards.
     */
    private static GalvaFenGameData mGalvaFenGameData = null;
    private ConfigParams configParams;
    /**
     * Held weakly so this singleton does not keep a finished activity alive; getContext checks it
     * on every read.
     */
    private WeakReference<Activity> wrActivity;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer one from each creating an
     * instance.
     */
    public static GalvaFenGameData getInstance() {
        if (mGalvaFenGameData == null) {
            synchronized (GalvaFenGameData.class) {
                if (mGalvaFenGameData == null) {
                    mGalvaFenGameData = new GalvaFenGameData();
                }
            }
        }
        return mGalvaFenGameData;
    }

    /**
     * Each task factory passes this instance to the task, so the task can reach the config and
     * context that init stored before the tasks start.
     */
    private Task SyncTimeTask() {
        return new TimeSyncTask(this, "SyncTimeTask");
    }

    private Task NetIpTask() {
        return new NetIpFetchTask(this, "NetIpTask");
    }

    private Task AchieveGpuTask() {
        // The extra true flag is passed only to the GPU task and the init result task.
        return new GpuCheckTask(this, "AchieveGpuTask", true);
    }

    private Task InitResultTask() {
        return new InitTask(this, "InitResultTask", true);
    }

    @Override
    public synchronized void init(Activity context, ConfigParams configParams) {
        if (this.wrActivity != null) {
            return;
        }
        LogUtils.i("GalvaFenGameData init start!");
        // Records tag 1101 as 11010000 through addTag(int, boolean), before the activity and
        // config are stored.
        addTag(1101);
        this.wrActivity = new WeakReference<>(context);
        this.configParams = configParams;
        CrashHandler.getInstance().install();
        DatabaseManager.getInstance().init(context);
        ReportManager.getInstance().init(context);
        //初始化3个异步请求任务的依赖关系（顺序），添加初始化结果回调任务
        Project childProject = new Project.Builder()
                .add(SyncTimeTask())
                .add(AchieveGpuTask())
                .add(NetIpTask())
                .create();
        // The outer project orders InitResultTask after childProject with after(), so the init
        // result task is sequenced after the three startup tasks.
        AlphaManager.getInstance(getContext()).addProject(new Project.Builder()
                .add(childProject)
                .add(InitResultTask())
                .after(childProject)
                .create());
        AlphaManager.getInstance(getContext()).start();
    }

    /**
     * Instead of returning null, ends the process with System.exit(0) if init never ran or the
     * activity has been collected, after logging a stack trace of the caller.
     */
    public Activity getContext() {
        if (this.wrActivity == null || this.wrActivity.get() == null) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
            System.exit(0);
        }
        return this.wrActivity.get();
    }

    public ConfigParams getConfigParams() {
        return this.configParams;
    }

    @Override
    public void addTag(int tagCode) {
        addTag(tagCode, false);
    }

    @Override
    public void addTag(int tagCode, boolean isSocketLog) {
        addTag(tagCode * 10000, EventDescProvider.getDesc(tagCode), isSocketLog, 1);
        // Tag 1000 also queues a base op_type socket log with a fresh log id, the session id and
        // the current device time.
        if (tagCode == 1000) {
            JSONObject param = new JSONObject();
            param.put("log_id", GeneralUtils.getUUID());
            param.put("op_type", ReportMessageBuilder.TYPE_BASE);
            param.put("session_id", GeneralUtils.getSessionId());
            param.put("timestamp", DeviceUtils2.now());
            socketLog(param);
        }
    }

    @Override
    public void addTag(MonitorType monitorType, int monitorCode, String monitorDesc) {
        if (monitorCode > 9999) {
            throw new IndexOutOfBoundsException("The code can not gt 9999");
        }
        // For a type code of 3 and monitorCode 42 the stored code is 3 * 10000 + 42 = 30042.
        int code = (monitorType.getCode() * 10000) + monitorCode;
        // Trade and out start and success events are stored with event_show 2, and all other
        // monitor types with event_show 1.
        if (monitorType == MonitorType.MonitorTypeTradeStart || monitorType == MonitorType.MonitorTypeTradeSuccess || monitorType == MonitorType.MonitorTypeOutStart || monitorType == MonitorType.MonitorTypeOutSuccess) {
            addTag(code, monitorDesc, false, 2);
        } else {
            addTag(code, monitorDesc, true, 2);
        }
    }

    /**
     * Shared writer for all monitor tags: data_src is 1 for tags from addTag(int, boolean) and 2
     * for caller-supplied monitor events.
     */
    private void addTag(int code, String desc, boolean isSocketLog, int type) {
        Map<String, Object> push = new HashMap<>();
        push.put("event_code", code);
        if (desc == null) {
            // A null description is stored as the text "NULL" rather than omitted.
            desc = "NULL";
        }
        push.put("event_des", desc);
        push.put("event_show", isSocketLog ? 1 : 2);
        push.put("data_src", type);

        // A random UUID with its hyphens removed, giving 32 lowercase hex characters.
        push.put("log_id", UUID.randomUUID().toString().replace("-", "").toLowerCase());
        // ts comes from DeviceUtils2.now, while event_time is the raw system clock in
        // milliseconds.
        push.put("ts", DeviceUtils2.now());
        push.put("event_time", System.currentTimeMillis());
        push.put("session_id", GeneralUtils.getSessionId());
        push.put("cat", "App");
        push.put("act", "Monitor");
        push.put("event_version", "v1.0");
        push.put("event_type", MonitorType.getEventType(code));

        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(5000);
        DatabaseManager.getInstance().insert(collectData);
    }

    /**
     * Serializes any object with fastjson and queues it as a 6000 row; a null argument is ignored
     * and writes nothing.
     */
    public void socketLog(Object obj) {
        if (obj == null) {
            return;
        }
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(obj));
        collectData.setDataType(6000);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void onStart() {
        // Lifecycle tags run 9001 to 9006 for create, start, resume, pause, stop and destroy.
        addTag(9002);
        // Sent directly through SocketReporter rather than queued in the database like the wsSend
        // messages.
        String message = ReportMessageBuilder.getInstance().buildOpTypeMessage(ReportMessageBuilder.TYPE_ADVANCED);
        SocketReporter.getInstance().report(message);
    }

    @Override
    public void onStop() {
        addTag(9005);
        String message = ReportMessageBuilder.getInstance().buildOpTypeMessage(ReportMessageBuilder.TYPE_EXTENDED);
        SocketReporter.getInstance().report(message);
    }

    public void onCreate() {
        addTag(9001);
    }

    @Override
    public void onResume() {
        addTag(9003);
    }

    @Override
    public void onPause() {
        addTag(9004);
    }

    @Override
    public void onDestroy() {
        addTag(9006);
        // Logs the destroy tag before disconnecting the socket reporter.
        SocketReporter.getInstance().disconnect();
    }

    @Override
    @Deprecated
    public void addBatchDataEvent(String type, String businessObject) {
        // Flattens the BatchEventModel into a map and stores it with the same 5000 type as monitor
        // tags.
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(MapUtils.obj2map(new BatchEventModel(type, businessObject))));
        collectData.setDataType(5000);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    @Deprecated
    public <T extends BatchEventModel> void addBatchDataEvent(T object) {
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(MapUtils.obj2map(object)));
        collectData.setDataType(5000);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public <T extends UserExtraData> void addGameDataEvent(T object) {
        LogUtils.d("数据上报：\n" + object);
        Map<String, Object> push = new HashMap<>();
        // The data type and both role times go through obj2Basis with an empty default; all other
        // fields are copied as returned by the getters.
        push.put("type", DataFormatUtils.obj2Basis(object.getDataType(), ""));
        push.put("sid", object.getServerID());
        push.put("sname", object.getServerName());
        push.put("rid", object.getRoleID());
        push.put("rname", object.getRoleName());
        push.put("rlevel", object.getRoleLevel());
        push.put("money", object.getMoneyNum());
        push.put("rctime", DataFormatUtils.obj2Basis(object.getRoleCTime(), ""));
        push.put("rltime", DataFormatUtils.obj2Basis(object.getRoleLevelIMTime(), ""));
        push.put("pfid", object.getProfessionID());
        push.put("pfname", object.getProfession());
        push.put("gender", object.getGender());
        push.put("power", object.getPower());
        push.put("vip", object.getVip());
        push.put("partyid", object.getPartyID());
        push.put("partyname", object.getPartyName());
        push.put("partyrid", object.getPartyRoleID());
        push.put("partyrname", object.getPartyRoleName());
        push.put("openid", object.getOpenId());
        // The certificate is added only when the open id is non-empty: its bytes in the platform
        // default charset are AES-encoded natively and then Base64-encoded.
        if (!StringUtils.isEmpty(object.getOpenId())) {
            push.put("certificate", Base64.encode(GalvaFenNativeUtils.encodeByAES(object.getOpenId().getBytes())));
        }
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1000);
        // Records whose data type is 3 are stored as 1001; all others are stored as 1000.
        if (object.getDataType() == 3) {
            collectData.setDataType(1001);
        }
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void addError(String errorStr) {
        Map<String, String> push = new HashMap<>();
        push.put("cat", "App");
        push.put("act", "Exception");
        push.put("ic", "TrackEvent");
        push.put("des", "exception");
        push.put("session_id", GeneralUtils.getSessionId());
        push.put("exception_info", errorStr);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        // The error text is stored as given under exception_info, together with the session id.
        collectData.setDataType(1040);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void addPoster(int type, ADStatus adStatus, String adID, String boardID, String otherServerID, String roleID) {
        Map<String, Object> push = new HashMap<>();
        // Switching on a null adStatus throws NullPointerException. The statuses map to Expose
        // "1", SHOW "2", CLICK "3" and CLOSE "4", and any other status falls back to "2".
        switch (adStatus) {
            case SHOW:
                push.put("action_type", "2");
                break;
            case CLICK:
                push.put("action_type", "3");
                break;
            case CLOSE:
                push.put("action_type", "4");
                break;
            case Expose:
                push.put("action_type", "1");
                break;
            default:
                push.put("action_type", "2");
                break;
        }
        push.put("ad_type", type);
        push.put("cat", "GuangGao");
        push.put("act", "Data");
        push.put("ic", "TrackEvent");
        push.put("des", "guangao");
        push.put("ad_id", adID);
        push.put("user_id", roleID);
        push.put("show_id", boardID);
        push.put("server_sid", otherServerID);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1030);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void uploadGameInfo(String cat, String act, Map map) {
        if (!CatActValidator.isValid(cat, act)) {
            LogUtils.e("cat or act is error! \ncat:" + cat + "\nact:" + act + "\nvalue:" + map);
            return;
        }
        Map<String, Object> push = new HashMap<>();
        push.put("ic", "TrackEvent");
        push.put("cat", cat);
        push.put("act", act);
        // putAll runs after the fixed keys, so entries in map named ic, cat or act replace them. A
        // null map throws NullPointerException here.
        push.putAll(map);

        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1020);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void wsSend(int opType) {
        String message = ReportMessageBuilder.getInstance().buildOpTypeMessage(opType);
        CollectData collectData = new CollectData();
        collectData.setDataMap(message);
        collectData.setDataType(6010);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void wsSend(String message) {
        // The message must be JSON text, because it is parsed into an object before being wrapped
        // by buildDataMessage.
        String data = ReportMessageBuilder.getInstance().buildDataMessage(JSON.parseObject(message));
        CollectData collectData = new CollectData();
        collectData.setDataMap(data);
        collectData.setDataType(6010);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public long now() {
        return ConfigStore.getInstance().getLong("data_key_time_offset", 0L) + DeviceUtils2.now();
    }

    public void addReinstallEvent() {
        Map<String, String> push = new HashMap<>();
        push.put("cat", "App");
        push.put("act", "ReInstall");
        push.put("ic", "TrackEvent");
        push.put("des", "ReInstall");
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1011);
        DatabaseManager.getInstance().insert(collectData);
    }

    public void addUpgradeEvent() {
        Map<String, String> push = new HashMap<>();
        push.put("cat", "App");
        push.put("act", "Upgrade");
        push.put("ic", "TrackEvent");
        push.put("des", "Upgrade");
        // The on field holds the literal text "oversion", not a version read at runtime.
        push.put("on", "oversion");
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1013);
        DatabaseManager.getInstance().insert(collectData);
    }

    @Override
    public void addUpdateEvent(String nvn) {
        Map<String, String> push = new HashMap<>();
        push.put("cat", "App");
        push.put("act", "Update");
        push.put("ic", "TrackEvent");
        push.put("des", "Update");
        push.put("nvn", nvn);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1014);
        DatabaseManager.getInstance().insert(collectData);
    }

    /**
     * Runs once per install: the shared-preference flag is set only after the row is inserted, so
     * if the insert throws, the next call tries again.
     */
    final void addInstallEvent() {
        if (GalvaFenSharedPUtils.getBoolean(getContext(), "GalvaFenInstallReported", false)) {
            LogUtils.d("安装事件已经添加");
            return;
        }
        // Tags 1104 and 1105 bracket the install record, so a 1104 tag without a matching 1105
        // shows the insert did not finish.
        addTag(1104);
        Map<String, String> push = new HashMap<>();
        push.put("cat", "App");
        push.put("act", "Install");
        push.put("ic", "TrackEvent");
        push.put("des", "install");
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(push));
        collectData.setDataType(1010);
        DatabaseManager.getInstance().insert(collectData);
        GalvaFenSharedPUtils.putBoolean(getContext(), "GalvaFenInstallReported", true);
        addTag(1105);
    }
}
