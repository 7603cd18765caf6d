/*
 * Converts dip values to pixels using the display density, which is read once and then cached.
 */
package ralnelio.theme.utils;

import ralnelio.theme.common.GlobalConfigs;

/**
 * 获取资源相关的常用方法
 */
public class DimentionUtils {

    private static float sDensity = -1;
    /**
     * 将 dip 值转换为 px 值（四舍五入）
     */
    public static int dip2px(float dipValue) {
        // -1 marks the density as not yet read, and GlobalConfigs must already hold a context.
        if (sDensity == -1) {
            sDensity = GlobalConfigs.getApplicationContext().getResources().getDisplayMetrics().density; // 屏幕缩放级
        }
        return (int) (dipValue * sDensity + 0.5f);
    }
}
