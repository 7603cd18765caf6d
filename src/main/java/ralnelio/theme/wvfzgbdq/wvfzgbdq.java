/*
 * A theme activity that checks whether the package named by MOXIU_LAUNCHER_NAME is installed and
 * routes the user by that result. On each resume, if the package is installed, it hands off to an
 * activity in that package and then finishes; the installed versionCode chooses between a market
 * activity and a theme-detail action. If it is not installed, it sizes the layout and shows a grid
 * of market entries built by CommonUtils. Tapping an entry writes its channel to a text file and
 * then opens a market, opens a download URL, or starts DownloadUtils. isInstalled both answers and
 * refreshes mLauncherVerCode, so it must run before any branch reads that field.
 */
package ralnelio.theme.wvfzgbdq;

import ralnelio.theme.common.Constant;
import ralnelio.theme.common.GlobalConfigs;
import ralnelio.theme.statistic.StatisticReportUtil;
import ralnelio.theme.utils.DimentionUtils;
import ralnelio.theme.utils.FileUtils;
import ralnelio.theme.utils.NetUtils;
import ralnelio.theme.utils.PhoneUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.moxiu.sdk.statistics.MxStatAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class wvfzgbdq extends Activity {

    /**
     * Package looked up by isInstalled and used as the target package in OpenMoxiuTheme.
     */
    private static final String MOXIU_LAUNCHER_NAME = "com.moxiu.launcher";
    /**
     * Request code passed by installMXLauncherAPK and matched in onActivityResult together with
     * the result code.
     */
    private static final int MOXIU_LAUNCHER_INSTALL_SUCCESS = 1;

    /**
     * Grid rows; each map is read here for the keys icon, name, resolve_info and channel_name, and
     * startApplication replaces the whole list.
     */
    private ArrayList<HashMap<String, Object>> marketList = new ArrayList<HashMap<String, Object>>();

    /**
     * Branches read this only after isInstalled returned true, so they always see the installed
     * package's versionCode.
     */
    private int mLauncherVerCode = 105;
    
    /**
     * Set only when a download starts in this instance; onDestroy uses it to unregister
     * completeReceiver.
     */
    private DownloadUtils downloadUtils;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any DimentionUtils call, because dip2px reads the density through this
        // context.
        GlobalConfigs.setApplicationContext(getApplicationContext());
        setContentView(R.layout.main);
        
        // 调用仅为刷新 mLauncherVerCode
        isInstalled();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back after an install switches from the grid to
        // the hand-off.
        if (isInstalled()) {
            // Below 310 opens the market activity by component, and 310 or above uses the
            // theme-detail action; onActivityResult makes the same split with > 309.
            if (mLauncherVerCode < 310) {
                OpenMoxiuTheme();
            } else {
                OpenThemeDetail();
            }
        } else {
            calculateHeight();
            ImageView mDeskTop = findViewById(R.id.moxiu_desktop_preview);
            mDeskTop.setImageDrawable(getResources().getDrawable(R.drawable.moxiu_preview));
            ImageView mMainMenu = findViewById(R.id.moxiu_mainmenu_preview);
            mMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.moxiu_mainmenu));
            startApplication();
        }
        // Runs on every resume whichever branch was taken, including the branches that call
        // finish().
        StatisticReportUtil.reportActive();
    }

    /**
     * 计算高度
     */
    private void calculateHeight()
    {
        LinearLayout selectorLL = findViewById(R.id.market_selector);
        // 屏幕高度
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        int selectorMaxHeight = DimentionUtils.dip2px(220f);
        int selectorMinHeight = DimentionUtils.dip2px(180f);
        int minHeight = DimentionUtils.dip2px(250f);
        int titleHeight = DimentionUtils.dip2px(40f);
        // With a 1920px screen, a 72px status bar and density 3: 1920-72-750-120 = 978, which is
        // above 660, so the selector gets 660px.
        int selectorHeight = screenHeight - PhoneUtils.getStatusBarHeight(this) - minHeight - titleHeight;
        // 当动态计算出的大小大于图片的实际尺寸时，最终用图片的最大尺寸
        if (selectorHeight > selectorMaxHeight) {
            ViewGroup.LayoutParams lp = selectorLL.getLayoutParams();
            if (lp != null) {
                lp.height = selectorMaxHeight;
                selectorLL.setLayoutParams(lp);
            }
        } else {
            // 当布局高度太矮时，缩小为180dp
            ViewGroup.LayoutParams lp = selectorLL.getLayoutParams();
            if (lp != null) {
                lp.height = selectorMinHeight;
                selectorLL.setLayoutParams(lp);
            }
        }

    }

    public void startApplication() {
        try {
            // Any exception in this block is caught at the end and ignored, so the grid may be
            // left without an adapter.
            marketList = CommonUtils.configMarketsList(this);
            GridView gridView = findViewById(R.id.gridView);
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, marketList, R.layout.items, new String[] { "icon",
                    "name" }, new int[] { R.id.image, R.id.title });
            gridView.setAdapter(simpleAdapter);
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                // Drawables are set directly; returning false for other data lets SimpleAdapter
                // apply its default binding, such as text for the title.
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (data instanceof Drawable) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        return true;
                    } else
                        return false;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Handles a click whose position is past the end of marketList, which shows
                    // the restart toast instead of reading a row.
                    if (position >= marketList.size()) {
                        Toast.makeText(wvfzgbdq.this, "请重新启动应用", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The channel is written before the network check, so it is recorded even when
                    // there is no connection.
                    writeConfig2File(position);

                    if (!NetUtils.isConnectedNetwork(wvfzgbdq.this)) {
                        DownloadUtils.isDownloading = false;
                        Toast.makeText(wvfzgbdq.this, R.string.mx_no_net, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ResolveInfo resolveInfo = (ResolveInfo) marketList.get(position).get("resolve_info");
                    String marketName = (String) marketList.get(position).get("name");
                    // Reports buttontype mx for one specific entry name and market for all others.
                    MxStatAgent.onEvent("Independent_Click_Button_CX","buttontype", ("魔秀官网".equals(marketName) ? "mx" : "market"));

                    // An entry without resolve_info fetches the package instead of opening a
                    // market app.
                    if (resolveInfo == null) {
                        // Before Gingerbread the URL is opened through an activity started for
                        // result; from Gingerbread on, DownloadUtils handles the download.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                           Intent intent = new Intent(Intent.ACTION_VIEW);
                           intent.setData(Uri.parse("http://downloads.example/bd/launcher/latest/J_theme"));
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           installMXLauncherAPK(intent);
                        } else {
                            // isDownloading is set only when checkNormal passes, after download()
                            // has returned.
                            if(DownloadUtils.checkNormal(wvfzgbdq.this)){
                                downloadUtils = new DownloadUtils(wvfzgbdq.this);
                                downloadUtils.download();
                                DownloadUtils.isDownloading = true;
                            }
                        }
                    } else {
                        // Opens the market app described by resolveInfo with Constant.MARKET_URI.
                        wvfzgbdq.this.startActivity(CommonUtils.getMarketIntent(resolveInfo,
                                Constant.MARKET_URI));
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
    }

    private void OpenMoxiuTheme() {
        try {
            getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            // Targets a fixed activity class inside the launcher package by explicit component.
            ComponentName cn = new ComponentName(MOXIU_LAUNCHER_NAME, "com.moxiu.market.activity.ActivityMarket_main");
            Intent intent = new Intent();
        
            // setFlags replaces all flags, and addFlags then adds NEW_TASK, so both flags end up
            // set.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(cn);
            
            startActivity(intent);
            overridePendingTransition(R.anim.moxiu_zoom_in, R.anim.moxiu_zoom_out);
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Value put under iscoming in the theme-detail bundle.
     */
    public static final int hezuotiaozhuan = 0x1001;

    private void OpenThemeDetail() {
        try {
            PackageManager pm = this.getPackageManager();
            String packageName = getApplication().getPackageName();
            // sourceDir is the path of this app's own APK, sent as apkpath.
            ApplicationInfo info = pm.getPackageInfo(packageName, 0).applicationInfo;
            String apkPath = info.sourceDir;
            Uri uri = Uri.parse("info://moxiu.ni hao ！");
            // Implicit intent, resolved only by this action and data URI.
            Intent intent = new Intent("com.moxiu.launcher.theme.MYACTION",uri);
            Bundle bundle = new Bundle();
            // The receiving app reads these keys, so their spelling, including positon, must stay
            // exactly as written.
            bundle.putInt("positon", 0);
            bundle.putString("packagename", packageName);
            bundle.putInt("iscoming",hezuotiaozhuan);
            bundle.putString("apkpath", apkPath); 
            bundle.putString("childtag","moxiutheme");  //表示从魔秀跳来的
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 安装完成后
        if (requestCode == MOXIU_LAUNCHER_INSTALL_SUCCESS) {
            // Only a canceled result is handled here; the package is checked again and the same
            // version split as in onResume applies.
            if (resultCode == Activity.RESULT_CANCELED) {
                if(isInstalled()) {
                    if (mLauncherVerCode > 309) {
                        OpenThemeDetail();
                    } else {
                        try {
                            OpenMoxiuTheme();
                        } catch (Exception e) {
                        }
                    }
                }
            }		
        }
    }

    /**
     * A missing package returns false and leaves mLauncherVerCode at its previous value.
     */
    private boolean isInstalled() {
        try {
            PackageInfo pkInfo = getPackageManager().getPackageInfo(MOXIU_LAUNCHER_NAME, 0);
            mLauncherVerCode = pkInfo.versionCode;
            if (pkInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }	

    public void installMXLauncherAPK(Intent intent) {
        // Writes row 0's channel, replacing whatever the caller already wrote for the tapped
        // position.
        writeConfig2File(0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, MOXIU_LAUNCHER_INSTALL_SUCCESS);
    }

    /**
     * Writes the package name, the row's channel_name and the theme name, separated by commas; a
     * null list or an out-of-range position writes nothing.
     */
    public void writeConfig2File(int position) {
        if (marketList == null || position >= marketList.size()) {
            return;
        }
        String filename = Environment.getExternalStorageDirectory().toString()
                + "/moxiu_theme_package.txt";
        String name = this.getPackageName() + "," + marketList.get(position).get("channel_name")
                + "," + this.getResources().getString(R.string.moxiu_theme_name);
        FileUtils.writeFile(filename, name);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // downloadUtils is non-null only after a download started in this instance, which keeps
        // this call from unregistering a receiver that was never set up here.
        if (downloadUtils != null && downloadUtils.completeReceiver != null) {
            unregisterReceiver(downloadUtils.completeReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing, so the activity and its
        // state stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
