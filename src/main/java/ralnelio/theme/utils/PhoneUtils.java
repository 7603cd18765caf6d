/*
 * Looks up the platform dimen status_bar_height by name and returns its pixel size; getIdentifier
 * gives 0 when it is absent, so 0 is returned.
 */
package ralnelio.theme.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * 手机相关的常用方法
 */
public class PhoneUtils {

    /**
     * 状态栏高度（px），系统没有时为 0
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
