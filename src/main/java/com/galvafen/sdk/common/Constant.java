/*
 * Holds a mutable debug flag and the data host's addresses; TimeSyncTask reads SERVER_TIME and
 * NetIpFetchTask reads NET_IP.
 */
package com.galvafen.sdk.common;

/**
 * SDK 常量：调试开关与数据服务地址。
 */
public class Constant {

    /**
     * Debug switch read by the tracking plugins.
     */
    public static boolean isDebug = false;

    /**
     * Nested classes make callers write Constant.DATA.URL.NAME.
     */
    public static class DATA {

        /**
         * Addresses on the data host.
         */
        public static class URL {
            /**
             * The timely address takes ReportJob.toTimelyParams' smaller field set; generous
             * reports carry toParams' full set.
             */
            public static final String REPORT_TIMELY = "https://data.gamestats.example/report/timely";
            public static final String REPORT_GENEROUS = "https://data.gamestats.example/report/generous";
            public static final String ADDITION = "https://data.gamestats.example/report/addition";
            public static final String SERVER_TIME = "https://data.gamestats.example/server/time";
            public static final String NET_IP = "https://data.gamestats.example/server/ip";
            /**
             * The only WebSocket address; the others use HTTPS.
             */
            public static final String LINK_STATS = "wss://data.gamestats.example/link/stats";
        }
    }
}
