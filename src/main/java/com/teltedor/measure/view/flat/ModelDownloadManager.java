/*
 * Downloads a zip of 3D model files into the app's external downloads directory and unpacks it
 * there beside an obj folder. startDownload queues the zip with the system DownloadManager and
 * stores the download id in PreferenceStore, so a later call or the completion receiver can match
 * it. If queuing throws, it falls back to an HTTP download to the same file. Both paths end in
 * finishDownload, which sets the model flag, clears the stored id and unzips on a background
 * thread. hasLocalModel and upgradeModelFiles read and reset this same file and preference state.
 */
package com.teltedor.measure.view.flat;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.tools.HttpTools;

import java.io.File;
import java.io.IOException;

public class ModelDownloadManager {

    private static final String LOG_TAG = "ModelDownloadManager";
    public static final String DOWNLOAD_ID_KEY = "model_download_id";
    /**
     * Preference flag set to 1 by finishDownload once the zip is on disk; hasLocalModel trusts it
     * only while the obj folder exists.
     */
    private static final String MODEL_KEY = "model_3d_key";
    private final Context appContext;
    /**
     * 0 means no known download; methods reload it from preferences when it is 0.
     */
    private long downloadId;
    private final PreferenceStore prefs;

    public ModelDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = PreferenceStore.getInstance();
    }

    /**
     * Returns true when the flag is set and obj exists. Otherwise, if the zip exists, it starts
     * unzipping and returns true at once, before extraction has finished.
     */
    public boolean hasLocalModel() {
        if (prefs.getInt(MODEL_KEY, 0) == 1) {
            File dir = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "obj");
            if (dir.exists()) {
                return true;
            }
        }
        File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3dmodel.zip");
        if (file.exists()) {
            unzipInBackground(appContext, file);
            return true;
        }
        return false;
    }

    public static String getModelDir(Context context) {
        // The folder path ends with a separator; it is the same obj folder that hasLocalModel
        // checks and upgradeModelFiles deletes.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/obj/";
    }

    public void startDownload(String url) {
        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) return;
        // The stored id lets a repeated call detect a download already in progress instead of
        // queuing a second one.
        downloadId = prefs.getLong(DOWNLOAD_ID_KEY, 0L);
        if (downloadId != 0) {
            int status = queryDownloadStatus();
            // Paused, pending or running: nothing is queued. Failed: the stored id is cleared and
            // the entry removed. Successful or unknown (0): a new download is queued over the old
            // one.
            if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING) {
                return;
            } else if (status == DownloadManager.STATUS_FAILED) {
                prefs.putLong(DOWNLOAD_ID_KEY, 0L);
                downloadManager.remove(downloadId);
            }
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("模型下载");
            request.setDescription("下载平面布局中的3d模型");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The fixed name matches the file that hasLocalModel, finishDownload and
            // upgradeModelFiles look for.
            request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "3dmodel.zip");
            downloadId = downloadManager.enqueue(request);
            // A new receiver is registered on the application context for each download queued; it
            // unregisters itself when its matching completion arrives.
            ModelDownloadReceiver receiver = new ModelDownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            appContext.registerReceiver(receiver, filter);
            saveDownloadId(downloadId);
        } catch (Exception e) {
            // Any exception while building, queuing or registering falls back to the HTTP
            // download.
            downloadWithHttp(url);
        }
    }

    private void downloadWithHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            HttpTools tools = new HttpTools(appContext.getApplicationContext());
            tools.download(url,
                    appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "3dmodel.zip",
                    true, new HttpCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current) {

                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onResult(String result) {
                            // Only a result triggers finishDownload; errors and cancellation are
                            // ignored, so the stored id and flag stay as they were.
                            finishDownload();
                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Acts only if the zip exists: it sets the flag, clears the id so startDownload starts fresh,
     * then unzips; any exception is swallowed.
     */
    private void finishDownload() {
        try {
            File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "3dmodel.zip");
            if (file.exists()) {
                PreferenceStore.getInstance().putInt(MODEL_KEY, 1);
                prefs.putLong(DOWNLOAD_ID_KEY, 0L);
                unzipInBackground(appContext, file);
            }
        } catch (Exception e) {
        }
    }

    private void saveDownloadId(long id) {
        prefs.putLong(DOWNLOAD_ID_KEY, id);
    }

    /**
     * Returns the DownloadManager status for the stored id, or 0 when the query finds no row; each
     * known status is logged and returned as it is.
     */
    public int queryDownloadStatus() {
        if (downloadId == 0) {
            downloadId = prefs.getLong(DOWNLOAD_ID_KEY, 0L);
        }
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(index);
            cursor.close();
            if (status == DownloadManager.STATUS_PAUSED) {
                Logger.e(LOG_TAG, "STATUS_PAUSED");
                return DownloadManager.STATUS_PAUSED;
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Logger.e(LOG_TAG, "STATUS_SUCCESSFUL");
                return DownloadManager.STATUS_SUCCESSFUL;
            } else if (status == DownloadManager.STATUS_FAILED) {
                Logger.e(LOG_TAG, "STATUS_FAILED");
                return DownloadManager.STATUS_FAILED;
            } else if (status == DownloadManager.STATUS_PENDING) {
                Logger.e(LOG_TAG, "STATUS_PENDING");
                return DownloadManager.STATUS_PENDING;
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Logger.e(LOG_TAG, "STATUS_RUNNING");
                return DownloadManager.STATUS_RUNNING;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    private class ModelDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Notification clicks are delivered too but ignored; only completion is handled.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The field may still be 0 if no download was queued by this instance, so the id
                // is reloaded from preferences.
                if (downloadId == 0) {
                    downloadId = prefs.getLong(DOWNLOAD_ID_KEY, 0L);
                }
                // Completions of other downloads are ignored and the receiver stays registered
                // until its own completes.
                if (completeDownloadId == downloadId) {
                    appContext.unregisterReceiver(this);
                    Logger.e(LOG_TAG, "download complete");
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completeDownloadId);
                    Cursor cur = manager.query(query);
                    if (cur != null && cur.moveToFirst()) {
                        int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // A completion that is not successful leaves the stored id in place, so
                        // the next startDownload sees FAILED and removes it.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            finishDownload();
                        }
                    }
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        }
    }

    /**
     * 解压 模型 zip 包
     *
     * @param context 上下文
     * @param zipFile zip 模型文件
     */
    private void unzipInBackground(final Context context, final File zipFile) {
        if (zipFile == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
                Process.setThreadPriority(10);
                try {
                    // Extracts into the downloads directory, the parent of the obj folder. An
                    // IOException is only printed, and the zip is kept either way.
                    IdGenerator.unzipFile(zipFile.getAbsolutePath(), context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 升级 3D 模型
     */
    public static void upgradeModelFiles() {
        // A one-time cleanup: when the installed version code matches and hasUpgrade is 0, it
        // deletes the obj folder and the zip. hasUpgrade becomes 1 only if every deletion
        // succeeds, so a failure is retried on the next call. MODEL_KEY is left at 1, but with
        // both the folder and the zip gone, hasLocalModel returns false until the zip is
        // downloaded again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                // The cleanup runs only when the installed version code equals exactly this value.
                final int versionCode = 32;
                if (AppUtils.getVersionCode(FWApplication.getInstance()) == versionCode &&
                        PreferenceStore.getInstance().getInt("hasUpgrade", 0) == 0) {
                    boolean success = IdGenerator.deleteRecursive(getModelDir(FWApplication.getInstance()), true);
                    File file = new File(FWApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3dmodel.zip");
                    if (file.exists()) {
                        success &= file.delete();
                    }
                    if (success) {
                        PreferenceStore.getInstance().putInt("hasUpgrade", 1);
                    }
                }
            }
        }).start();
    }


}
