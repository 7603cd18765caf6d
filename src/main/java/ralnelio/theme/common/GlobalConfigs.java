/*
 * Holds one process-wide Context in a static field; getApplicationContext returns null until
 * setApplicationContext has been called.
 */
package ralnelio.theme.common;

import android.content.Context;

/**
 * 全局配置：保存应用的 Context
 */
public class GlobalConfigs {

    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
