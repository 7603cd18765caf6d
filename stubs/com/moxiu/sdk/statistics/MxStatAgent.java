/*
 * 替身：统计 SDK 不可获得，这里只把事件写进 Android 日志，不上报任何服务。
 */
package com.moxiu.sdk.statistics;

import android.util.Log;

public class MxStatAgent {

    public static void onEvent(String eventId, String key, String value) {
        Log.i("MxStatAgent", eventId + " " + key + "=" + value);
    }
}
