/*
 * Builds the download sources shown to the user and the intent that opens one. configMarketsList
 * returns maps keyed icon, name, resolve_info and channel_name: entry 0 is the fixed official-site
 * entry with a null resolve_info, and each activity that can VIEW MARKET_URI follows in
 * PackageManager's order. getMarketIntent takes the ResolveInfo of a later entry and aims the
 * intent at that exact activity.
 */
package ralnelio.theme.wvfzgbdq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ralnelio.theme.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载来源列表与市场跳转
 */
public class CommonUtils {

    /**
     * 下载来源：第 0 项为官网直接下载，其后为能打开 MARKET_URI 的市场应用
     */
    public static ArrayList<HashMap<String, Object>> configMarketsList(Context context) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> site = new HashMap<String, Object>();
        // Here icon is a drawable resource id (an Integer), while market entries store a loaded
        // Drawable, so code reading icon must handle both types.
        site.put("icon", R.drawable.mxguanwang);
        site.put("name", "魔秀官网");
        site.put("resolve_info", null);
        site.put("channel_name", "mx");
        list.add(site);

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.MARKET_URI));
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            HashMap<String, Object> market = new HashMap<String, Object>();
            market.put("icon", info.loadIcon(pm));
            market.put("name", info.loadLabel(pm).toString());
            market.put("resolve_info", info);
            // channel_name is the market's package name, against "mx" for the official site, so it
            // tells which source was picked.
            market.put("channel_name", info.activityInfo.packageName);
            list.add(market);
        }
        return list;
    }

    /**
     * 打开指定市场应用的 uri 页面
     */
    public static Intent getMarketIntent(ResolveInfo resolveInfo, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
