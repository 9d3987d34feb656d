package com.galvafen.gamedata.model;

/**
 * Monitor record types; a monitor event code is type code * 10000 + the monitor code.
 */
public enum MonitorType {
    MonitorTypeDefault(1),
    MonitorTypeNetwork(2),
    MonitorTypeResourceLoad(3),
    MonitorTypeTradeStart(4),
    MonitorTypeTradeSuccess(5),
    MonitorTypeOutStart(6),
    MonitorTypeOutSuccess(7);

    /** Name given to stored codes that are not monitor codes, such as tags (1101 -> 11010000). */
    public static final String EVENT_TYPE_TAG = "Tag";

    private final int code;

    MonitorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type name of a stored event code, for example 40042 gives "MonitorTypeTradeStart";
     * a code whose type digits match no monitor type (a tag code) gives "Tag".
     */
    public static String getEventType(int code) {
        int typeCode = code / 10000;
        for (MonitorType type : values()) {
            if (type.code == typeCode) {
                return type.name();
            }
        }
        return EVENT_TYPE_TAG;
    }
}
