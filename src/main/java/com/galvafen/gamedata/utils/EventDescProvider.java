package com.galvafen.gamedata.utils;

/**
 * Short descriptions of the SDK's fixed tag codes.
 */
public class EventDescProvider {

    /**
     * The description of a tag code, or null for codes without one.
     */
    public static String getDesc(int tagCode) {
        switch (tagCode) {
            case 1000:
                return "game data event";
            case 1101:
                return "SDK init start";
            case 1104:
                return "install event start";
            case 1105:
                return "install event end";
            case 9001:
                return "activity create";
            case 9002:
                return "activity start";
            case 9003:
                return "activity resume";
            case 9004:
                return "activity pause";
            case 9005:
                return "activity stop";
            case 9006:
                return "activity destroy";
            default:
                return null;
        }
    }
}
