/*
 * Sends files to the server as multipart uploads through HttpTools and fetches files with the
 * system DownloadManager. Several uploads first sign their text parameters with
 * IdGenerator.signParams and a native key, then add the sign and the file entries. downloadFile
 * enqueues a download, records its id and name in static fields and registers a DownloadReceiver
 * on the application context; on completion the receiver checks the id, unregisters itself, asks
 * the media scanner to index the file and offers it through a share chooser.
 */
package com.teltedor.measure.service.avatar;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.tools.HttpTools;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileService extends ApiClientBase {
    private static final String TAG = "FileService";

    /**
     * Together with downloadFileName and downloadReceiver this static state tracks only the latest
     * download; each downloadFile call overwrites it, and -1 means none is pending.
     */
    private static long downloadId = -1;   // 下载的ID
    private static String downloadFileName;
    private static DownloadReceiver downloadReceiver;
    static {
        // 初始化 HttpTools 上下文
        HttpTools.init(FWApplication.getInstance());
    }

    /**
     * 上传文件
     * @param paths 文件列表，每个非空元素对应一个上传项
     * @param callback
     */
    public static void uploadFiles(List<Object> paths, HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        int i = 0;
        for (Object p : paths) {
            // The counter advances only for non-null entries, so nulls leave no gap: [a, null, b]
            // gives file1=a and file2=b; each element becomes a path through String.valueOf.
            if (p != null) params.put("file" + (++i), new File(String.valueOf(p)));
        }

        // 开始上传
        String url = "http://api.example/measure/open//upload/file";
        new HttpTools(FWApplication.getInstance()).upload(url, params, callback);
    }

    /**
     * 上传用户头像
     *
     * @param path
     * @param userId
     * @param timestamp
     * @param callback
     */
    public static void uploadAvatar(String path, String userId, String timestamp, HttpCallback callback) {
        Logger.e("FileService", "file地址文件"+path);

        // The signature covers only timestamp and userId: it is computed before sign and file are
        // added, so the file part lies outside the signed set.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("userId", userId);

        // If the digest algorithm is missing, the exception is printed and a null sign is still
        // put and sent.
        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        params.put("file", new File(path));

        String url = "http://api.example/measure/open/accountapi/avatar/update/";
        new HttpTools(FWApplication.getInstance()).upload(url, params, callback);
    }


    /**
     * 上传缩略图文件
     * @param filePath 文件路径
     * @param no：必须，编码
     * @param callback
     */
    public static void uploadThumb(String filePath,String no, HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("no", no);
        params.put("file", new File(filePath));

        // 开始上传
        String url = "http://api.example/measure/open/upload/uploadthumb/";
        new HttpTools(FWApplication.getInstance()).upload(url, params, callback);
    }

    public static void uploadDesignReference(String file, String userId, String referenceNo,String demand_no, HttpCallback callback){
        // Here the file entry is put before signing, so signParams receives all five entries, the
        // File and a Long timestamp among them, and sign is added last.
        Map<String, Object> params = new HashMap<>();
        params.put("no", referenceNo);
        params.put("userId", userId);
        params.put("demand_no", demand_no);
        params.put("file", new File(file));
        params.put("timestamp", System.currentTimeMillis());

        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);

        String url = "http://api.example/measure/open/designreference/upload/";
        new HttpTools(FWApplication.getInstance()).upload(url, params, callback);
    }

    /**
     * 上传场景信息
     *
     * @param path
     * @param timestamp
     * @param data
     * @param callback
     */
    public static void uploadSceneInfo(String path, String timestamp, String data, HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("data", data);
        // The login token and device id are part of the signed set; the optional zip file is added
        // only after signing and only when path is not null.
        params.put("token", new UserManager(FWApplication.getInstance()).getLoginToken());
        params.put("device_id", NetworkUtil.getDeviceId(FWApplication.getInstance()));

        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        if (path != null) {
            params.put("zip_file", new File(path));
        }

        String url = "http://api.example/measure/open/fieldnotes/sceneinfo/upload/";
        new HttpTools(FWApplication.getInstance()).upload(url, params, callback);
    }

    public static void downloadFile(Context context, String url, String fileName) {
        try {
            DownloadManager downloadManager = (DownloadManager)
                    context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without a download service nothing happens and no receiver is registered.
            if (downloadManager == null) return;
            // 删除已存在的同名文件
            String destPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + fileName;
            File destFile = new File(destPath);
            // The receiver later rebuilds this same path from downloadFileName, so an older file
            // with that name is removed before the new download is written there.
            if (destFile.exists()) destFile.delete();

            // 创建下载请求
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // 请求配置
            request.setDestinationInExternalFilesDir(context.getApplicationContext(),
                    Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);

            // 注册广播监听事件
            downloadId = downloadManager.enqueue(request);
            // The id and name are stored before the receiver is registered, since the receiver
            // compares the broadcast id with downloadId and builds the path from downloadFileName.
            downloadFileName = fileName;
            Context appContext = context.getApplicationContext();
            // A receiver left from an earlier call is unregistered so only one listens;
            // registering on the application context keeps it registered after the calling
            // activity ends.
            if (downloadReceiver != null) appContext.unregisterReceiver(downloadReceiver);
            downloadReceiver = new DownloadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            appContext.registerReceiver(downloadReceiver, intentFilter);
        } catch (Exception e) {
            // Any exception in the steps above, from the service lookup, the request, enqueue or
            // receiver handling, ends here with the same toast.
            Toast.makeText(context, "下载失败,请打开当前应用的下载管理器权限", Toast.LENGTH_SHORT).show();
        }
    }

    // 文件下载完成广播
    private static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the completion action is handled; notification clicks reach the receiver but do
            // nothing.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // 下载完成广播
                long completedDownloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored and leave the receiver registered;
                // the second test also rejects the -1 default used when the id extra is missing.
                if (completedDownloadId != downloadId) return;
                if (completedDownloadId <= 0) return;
                // Unregistering stops further broadcasts for this download, and nulling the field
                // keeps downloadFile from unregistering it a second time.
                context.getApplicationContext().unregisterReceiver(this);
                downloadReceiver = null;

                // 创建下载管理查询请求
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(completedDownloadId);
                Cursor c = downloadManager.query(query);

                // 文件在Download目录中的路径
                String fileName = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        + File.separator + downloadFileName;

                // 下载完成
                if (c != null && c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only a successful status scans and shares the file; on any other status the
                    // receiver is already gone but downloadId and downloadFileName keep their
                    // values until the next downloadFile call.
                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(fileName);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);

                        // 重置条件
                        Toast.makeText(context, "文件下载成功", Toast.LENGTH_LONG).show();
                        downloadId = -1;
                        downloadFileName = null;

                        try {
                            // The app's own files folder is not in the media store: the file is
                            // shared through this app's FileProvider.
                            Uri contentUri2 = FileProvider.getUriForFile(context, "com.teltedor.measure.fileProvider", new File(fileName));
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From Android N a plain file Uri can't be handed to other apps,
                                // so read access to the content Uri is granted to whichever app
                                // receives the share.
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            intent1.putExtra(Intent.EXTRA_STREAM, contentUri2);          // 需要分享的URI
                            intent1.setType("*/*");
                            // The context here is the receiver's, not an activity, so the new-task
                            // flag is set on both the intent and the chooser.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(intent1, "CAD文件分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            Toast.makeText(context, "文件打开并分享失败,请在文件管理器搜索 " + file.getName() +" 进行分享", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
                // Closed whether or not a row was found.
                if (c != null) c.close();
            }
        }

        //查询文件在媒体库中的 Uri
        private static Uri queryMediaUri(Context context, File mediaFile) {
            // Looks the absolute path up in the external Files table by its DATA column and builds
            // a content Uri from the first matching _ID; returns null when no row matches or the
            // query returns no cursor.
            String filePath = mediaFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + "=? ", new String[]{filePath}, null);
            Uri uri = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int audioId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = MediaStore.Files.getContentUri("external", audioId);
                }
                cursor.close();
            }
            return uri;
        }

        public void openFileChooser(Context context,File file) {
            try {
                //选择文件
                Intent target = new Intent(Intent.ACTION_GET_CONTENT);
                target.setType("*/*");
                target.addCategory(Intent.CATEGORY_OPENABLE);
                // The new-task flag lets the picker start from a context that is not an activity.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(target);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
