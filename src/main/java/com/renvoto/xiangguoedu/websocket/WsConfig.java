/*
 * Holds the logging switch, the log tag and the reconnect delay that RxWebSocket reads, set up
 * through a chainable Builder.
 */
package com.renvoto.xiangguoedu.websocket;

import java.util.concurrent.TimeUnit;

/** RxWebSocket settings: logging and the wait before reconnecting. */
public class WsConfig {
    boolean showLog;
    String logTag = "RxWebSocket";
    /**
     * Defaults are logging off, the tag RxWebSocket and one second before reconnecting.
     */
    long reconnectMillis = 1000;

    public static class Builder {
        private final WsConfig config = new WsConfig();

        public Builder setShowLog(boolean showLog) {
            config.showLog = showLog;
            return this;
        }

        public Builder setShowLog(boolean showLog, String logTag) {
            config.showLog = showLog;
            config.logTag = logTag;
            return this;
        }

        /**
         * Any unit is stored as milliseconds; for example, 5 seconds becomes 5000.
         */
        public Builder setReconnectInterval(long interval, TimeUnit unit) {
            config.reconnectMillis = unit.toMillis(interval);
            return this;
        }

        public WsConfig build() {
            return config;
        }
    }
}
