// Stand-in for Kuaishou Turbo's SDK (an ad platform, not served here): keeps the settings.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    final String appId, appName;
    final boolean enableDebug;

    TurboConfig(String appId, String appName, boolean enableDebug) {
        this.appId = appId;
        this.appName = appName;
        this.enableDebug = enableDebug;
    }

    public static class TurboConfigBuilder {
        private String appId, appName;
        private boolean enableDebug;

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) { this.appId = appId; return this; }
        public TurboConfigBuilder setAppName(String appName) { this.appName = appName; return this; }
        public TurboConfigBuilder setEnableDebug(boolean enableDebug) { this.enableDebug = enableDebug; return this; }

        public TurboConfig build() {
            return new TurboConfig(appId, appName, enableDebug);
        }
    }
}
