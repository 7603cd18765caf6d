/*
 * Sends an active event carrying this app's package name through MxStatAgent; GlobalConfigs must
 * hold a Context first, or reportActive throws NullPointerException.
 */
package ralnelio.theme.statistic;

import ralnelio.theme.common.GlobalConfigs;

import com.moxiu.sdk.statistics.MxStatAgent;

/**
 * 统计上报
 */
public class StatisticReportUtil {

    /**
     * 上报应用活跃
     */
    public static void reportActive() {
        MxStatAgent.onEvent("Independent_Active_CX", "packagename",
                GlobalConfigs.getApplicationContext().getPackageName());
    }
}
