/*
 * Robolectric tests of the wvfzgbdq activity, launched as the home screen would launch it. They
 * check the install screen, the source grid built by CommonUtils, picks that write a config file
 * and report through MxStatAgent, the DownloadUtils path to the installer, and opening the theme
 * when the launcher is installed. Helpers fake installed packages and markets through
 * ShadowPackageManager, read reports from the log, and drive download completion through
 * ShadowDownloadManager. DownloadUtils.isDownloading is static and outlives each test, so tearDown
 * clears it.
 */
package ralnelio.theme.wvfzgbdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import ralnelio.theme.common.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WvfzgbdqTest {

    /**
     * Action expected once a launcher with version code 310 or more is present; version 309 gets
     * the launcher's market activity instead.
     */
    private static final String THEME_DETAIL = "com.moxiu.launcher.theme.MYACTION";
    /**
     * Tests copy it with new Intent(COMPLETE) before adding extras, so this shared constant keeps
     * no extras and can also be used to look up registered receivers.
     */
    private static final Intent COMPLETE = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    @After
    public void tearDown() {
        // A pick to the official site leaves the static flag true; without this reset, picks in
        // later tests would only show the downloading toast.
        DownloadUtils.isDownloading = false;
    }

    /** 像手机桌面一样，按清单中的 MAIN/LAUNCHER 启动 */
    static ActivityController<wvfzgbdq> launch() {
        // setPackage restricts resolution to this app, so the assertion proves the manifest
        // declares wvfzgbdq as its MAIN/LAUNCHER activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfig.APPLICATION_ID);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo;
        assertEquals(wvfzgbdq.class.getName(), info.name);
        // Going through to visible attaches the window, so views are laid out and the decor view
        // has a real size for PhoneStart.
        return Robolectric.buildActivity(wvfzgbdq.class, main.setClassName(info.packageName, info.name))
                .create().start().resume().visible();
    }

    /**
     * Casts each adapter item to a Map, so it relies on the grid holding the maps from
     * configMarketsList, and returns their names in adapter order.
     */
    static List<Object> names(Activity a) {
        GridView gridView = a.findViewById(R.id.gridView);
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < gridView.getCount(); i++) {
            names.add(((Map<?, ?>) gridView.getItemAtPosition(i)).get("name"));
        }
        return names;
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Installing again with another versionCode replaces the earlier package of the same name,
     * which installedLauncherOpensThemeByVersion relies on.
     */
    private static void installLauncher(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.moxiu.launcher";
        info.versionCode = versionCode;
        packages().installPackage(info);
    }

    /**
     * Adds one more activity that resolves VIEW of MARKET_URI; its activity name is packageName
     * plus ".Details", which the market test checks in the started component.
     */
    private static void installMarket(String packageName, String label) {
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.MARKET_URI)),
                ShadowResolveInfo.newResolveInfo(label, packageName, packageName + ".Details"));
    }

    /**
     * Calls the grid's item-click listener directly, passing no view and the position as the id.
     */
    private static void pick(Activity a, int position) {
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, position, position);
    }

    /**
     * Expected px is dp times density, rounded; for example 180 dp at density 2.0 must be 360 px.
     */
    private static void assertSelectorHeight(Activity a, int dp) {
        assertEquals(Math.round(dp * a.getResources().getDisplayMetrics().density),
                a.findViewById(R.id.market_selector).getLayoutParams().height);
    }

    /**
     * MxStatAgent in this build logs "eventId key=value" under its own tag, so a report is found
     * by a substring such as "buttontype=mx".
     */
    private static boolean reported(String text) {
        return ShadowLog.getLogsForTag("MxStatAgent").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * The activity is expected to write "package,channel,theme name" to moxiu_theme_package.txt in
     * external storage; channel is "mx" for the site or the market's package name.
     */
    private static void assertConfig(Activity a, String channel) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "moxiu_theme_package.txt");
        assertEquals("ralnelio.theme.wvfzgbdq," + channel + "," + a.getString(R.string.moxiu_theme_name),
                Files.readString(file.toPath()));
    }

    /**
     * Counts requests the shadow DownloadManager received, that is, downloads enqueued.
     */
    private static int downloads(Activity a) {
        return shadowOf(a.getSystemService(DownloadManager.class)).getRequestCount();
    }

    /** DownloadManager 广播下载完成；ShadowDownloadManager 的第一个下载 id 为 0 */
    private static void completeDownload(Activity a, int status) {
        // The status must be set on request 0 before the broadcast; a failed status makes
        // getUriForDownloadedFile return null in the receiver.
        shadowOf(shadowOf(a.getSystemService(DownloadManager.class)).getRequest(0)).setStatus(status);
        a.sendBroadcast(new Intent(COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // caller asserts.
        shadowOf(a.getMainLooper()).idle();
    }

    // 未安装桌面时显示安装界面
    @Test
    public void installScreenShowsPreviewsAndSources() {
        installMarket("com.market.one", "市场一");
        installMarket("com.market.two", "市场二");
        // No launcher package is installed, so the activity stays on its install screen instead of
        // opening a theme.
        wvfzgbdq a = launch().get();
        ImageView desktop = a.findViewById(R.id.moxiu_desktop_preview);
        ImageView mainMenu = a.findViewById(R.id.moxiu_mainmenu_preview);
        assertEquals(R.drawable.moxiu_preview, shadowOf(desktop.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.moxiu_mainmenu, shadowOf(mainMenu.getDrawable()).getCreatedFromResId());
        // 180 dp is the selector height on the default screen; the tall-screen test expects 220 dp
        // at h800dp.
        assertSelectorHeight(a, 180);
        // The official site always comes first, then the markets in the order they were added.
        assertEquals(Arrays.asList("魔秀官网", "市场一", "市场二"), names(a));
        // Launching reports activity once, with this app's package name.
        assertTrue(reported("packagename=ralnelio.theme.wvfzgbdq"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void tallScreenGivesSelectorItsFullHeight() {
        assertSelectorHeight(launch().get(), 220);
    }

    // 选择市场应用
    @Test
    public void pickingMarketWritesConfigAndOpensIt() throws Exception {
        installMarket("com.market.one", "市场一");
        wvfzgbdq a = launch().get();
        // Position 1 is the first market, because position 0 is always the official site.
        pick(a, 1);
        assertConfig(a, "com.market.one");
        assertTrue(reported("buttontype=market"));
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.market.one", "com.market.one.Details"), market.getComponent());
        // The market is opened at the MARKET_URI page in that one activity, as getMarketIntent
        // builds it.
        assertEquals(Uri.parse(Constant.MARKET_URI), market.getData());
    }

    // 官网下载、交给安装程序，关闭时注销广播接收器
    @Test
    public void officialSiteDownloadsAndHandsApkToInstaller() throws Exception {
        // Storage is mounted so that checkNormal lets the first pick start a download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<wvfzgbdq> controller = launch();
        wvfzgbdq a = controller.get();
        pick(a, 0);
        assertConfig(a, "mx");
        assertTrue(reported("buttontype=mx"));
        // The first pick set isDownloading, so this second pick is refused with a toast and only
        // one request exists.
        pick(a, 0);
        assertEquals(a.getString(R.string.mx_downloading), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads(a));

        // On success the receiver clears the flag and passes the APK to installMXLauncherAPK,
        // which starts the installer for a result with request code 1.
        completeDownload(a, DownloadManager.STATUS_SUCCESSFUL);
        assertFalse(DownloadUtils.isDownloading);
        IntentForResult install = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, install.requestCode);
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The completion receiver stays registered on the application while the activity lives and
        // is gone once it is destroyed.
        assertTrue(shadowOf(a.getApplication()).hasReceiverForIntent(COMPLETE));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(COMPLETE));
    }

    @Test
    public void officialSiteRefusedWithoutStorageAndFailedDownloadInstallsNothing() {
        wvfzgbdq a = launch().get();
        // Storage is unmounted after launch, so checkNormal's storage check refuses the pick and
        // nothing is enqueued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pick(a, 0);
        assertEquals(a.getString(R.string.mx_no_sd), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(a));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(a, 0);
        // A failed download leaves no file, so the fail toast shows and no installer is started.
        completeDownload(a, DownloadManager.STATUS_FAILED);
        assertEquals(a.getString(R.string.mx_download_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    // 没有网络
    @Test
    public void noNetworkStopsPick() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        wvfzgbdq a = launch().get();
        // With no active network the pick stops before any config write, report or download.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pick(a, 0);
        assertEquals(a.getString(R.string.mx_no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(a));
        assertFalse(reported("buttontype"));
    }

    // 已安装桌面时按版本打开主题
    @Test
    public void installedLauncherOpensThemeByVersion() {
        // Version 309 opens the launcher's market activity with the zoom-in transition, and this
        // activity finishes.
        installLauncher(309);
        wvfzgbdq old = launch().get();
        assertEquals(new ComponentName("com.moxiu.launcher", "com.moxiu.market.activity.ActivityMarket_main"),
                shadowOf(old).getNextStartedActivity().getComponent());
        assertEquals(R.anim.moxiu_zoom_in, shadowOf(old).getPendingTransitionEnterAnimationResourceId());
        assertTrue(old.isFinishing());

        // Version 310 is enough for the theme-detail action, which carries this app's package
        // name.
        installLauncher(310);
        wvfzgbdq recent = launch().get();
        Intent detail = shadowOf(recent).getNextStartedActivity();
        assertEquals(THEME_DETAIL, detail.getAction());
        assertEquals(BuildConfig.APPLICATION_ID, detail.getStringExtra("packagename"));
        assertTrue(recent.isFinishing());
    }

    // 从安装程序返回
    @Test
    public void backFromInstallerOpensThemeOnceInstalled() {
        wvfzgbdq a = launch().get();
        // Starts the installer for a result directly; the launcher is then installed before the
        // result comes back.
        a.installMXLauncherAPK(new Intent(Intent.ACTION_VIEW));
        IntentForResult install = shadowOf(a).getNextStartedActivityForResult();
        installLauncher(310);
        // Even a canceled result leads on to the theme, because the launcher is now installed; the
        // result code does not stop it.
        shadowOf(a).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertEquals(THEME_DETAIL, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    // 返回键
    @Test
    public void backKeyMovesTaskToBack() {
        wvfzgbdq a = launch().get();
        // Back moves the task to the background instead of finishing the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }
}
