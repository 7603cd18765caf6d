/*
 * Downloads the launcher APK from a fixed URL through DownloadManager and, when it finishes,
 * passes an install intent to the wvfzgbdq activity. Call checkNormal before download: it refuses,
 * with a toast, while the static isDownloading flag is set or external storage is not mounted.
 * download registers a completion receiver, then enqueues the request and keeps its id, so the
 * receiver acts only on that download. The Context given to the constructor must be a wvfzgbdq,
 * because the receiver casts it.
 */
package ralnelio.theme.wvfzgbdq;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

/**
 * 用 DownloadManager 下载桌面安装包，下载完成后交给系统安装
 */
public class DownloadUtils {

    private static final String APK_URL = "http://downloads.example/bd/launcher/latest/J_theme";

    /**
     * Static, so it is shared by every instance; this class only clears it, when its own download
     * completes.
     */
    public static boolean isDownloading = false;

    private final Context mContext;
    /**
     * Id returned by enqueue; -1 before that, which is also the default the receiver reads when
     * the broadcast lacks the id extra.
     */
    private long mDownloadId = -1;

    /**
     * Public so the owner can unregister it; each call to download replaces it with a new
     * receiver.
     */
    public BroadcastReceiver completeReceiver;

    public DownloadUtils(Context context) {
        mContext = context;
    }

    /**
     * 正在下载或没有存储卡时提示并返回 false
     */
    public static boolean checkNormal(Context context) {
        if (isDownloading) {
            Toast.makeText(context, R.string.mx_downloading, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, R.string.mx_no_sd, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void download() {
        final DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
        request.setTitle(mContext.getString(R.string.download_notification_title));
        request.setDescription(mContext.getString(R.string.download_notification_content));
        // The file goes to this app's external Downloads folder as launcher.apk, which is why
        // checkNormal requires mounted storage.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "launcher.apk");

        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads are ignored and leave isDownloading unchanged.
                if (id != mDownloadId) {
                    return;
                }
                isDownloading = false;
                // getUriForDownloadedFile gives null unless the download succeeded, so a failed
                // download ends in the fail toast and nothing is installed.
                Uri apk = dm.getUriForDownloadedFile(id);
                if (apk == null) {
                    Toast.makeText(mContext, R.string.mx_download_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                ((wvfzgbdq) mContext).installMXLauncherAPK(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The overload with flags exists only from API 33; RECEIVER_EXPORTED lets the completion
        // broadcast, which comes from the download service outside this app, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(completeReceiver, filter);
        }
        // The receiver is registered before enqueue, so no completion broadcast can arrive with
        // nobody listening.
        mDownloadId = dm.enqueue(request);
        Toast.makeText(mContext, R.string.download_begin, Toast.LENGTH_SHORT).show();
    }
}
