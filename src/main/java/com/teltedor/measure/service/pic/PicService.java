/*
 * Saves an edited site photo record and uploads it with its images. update first writes the new
 * name, a modifyTime in seconds and isModify=1 to the local row. packPictures then zips the photo
 * and any drawn image, and FileService.uploadSceneInfo sends the zip with the record's JSON. On a
 * "10000" reply, the returned URL for the photo entry is stored and isModify is written back as 0.
 * Any failure (packing, server code, parse or network) only logs, so the row keeps isModify=1.
 */
package com.teltedor.measure.service.pic;

import android.content.ContentValues;

import com.android.volley.ext.HttpCallback;
import com.google.gson.Gson;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.service.avatar.FileService;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * 现场照片：保存照片记录，并把照片、标注后的图片和记录作为现场信息上传。
 * 上传成功后记录的 picUrl 为服务器上的照片地址，isModify 清零
 */
public class PicService {
    private static final String TAG = "PicService";

    /**
     * Only picName, modifyTime and isModify reach the local row here. Other fields of the model go
     * to the server through the JSON but are not written locally by this method.
     */
    public void update(final HousePicModel model) {
        // The same dao instance is captured by the callback for the second update.
        final BaseDao<HousePicModel> dao = new BaseDao<>();
        model.modifyTime = String.valueOf(System.currentTimeMillis() / 1000);
        model.isModify = 1;
        ContentValues values = new ContentValues();
        values.put("picName", model.picName);
        values.put("modifyTime", model.modifyTime);
        values.put("isModify", 1);
        // Rows are matched on the record's no column, and every matching row is updated.
        dao.updateByEq(HousePicModel.class, values, "no", model.no);

        // The zip entry name is the photo's file name, and the same name is the key looked up in
        // the reply. For example, localUrl "/sd/img/p1.jpg" gives "p1.jpg". It is null when the
        // record has no local photo.
        final String picEntry = model.localUrl == null ? null : new File(model.localUrl).getName();
        String zipPath;
        try {
            zipPath = packPictures(model, picEntry);
        } catch (IOException e) {
            Logger.e(TAG, "pack pictures of " + model.no + ": " + e);
            return;
        }

        // zipPath is null when neither image file exists; the record JSON is still sent.
        FileService.uploadSceneInfo(zipPath, String.valueOf(System.currentTimeMillis()), new Gson().toJson(model),
                new HttpCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any other code, or a missing code, leaves isModify at 1.
                            if (!"10000".equals(json.optString("code"))) {
                                Logger.e(TAG, "upload " + model.no + ": " + result);
                                return;
                            }
                            JSONObject urls = json.optJSONObject("data");
                            ContentValues uploaded = new ContentValues();
                            // picUrl changes only when data has a key equal to the zip entry name.
                            // Otherwise the old picUrl is kept and only the flag is cleared.
                            if (urls != null && picEntry != null && urls.has(picEntry)) {
                                model.picUrl = urls.getString(picEntry);
                                uploaded.put("picUrl", model.picUrl);
                            }
                            // The flag is cleared in memory as well as in the table, so the model
                            // matches the row.
                            model.isModify = 0;
                            uploaded.put("isModify", 0);
                            dao.updateByEq(HousePicModel.class, uploaded, "no", model.no);
                        } catch (Exception e) {
                            // A reply that is not JSON, or a non-string URL value, ends up here,
                            // and the flag stays set.
                            Logger.e(TAG, "upload " + model.no + ": " + e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Transport errors also leave isModify at 1.
                        Logger.e(TAG, "upload " + model.no + ": " + e);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onLoading(long count, long current) {
                    }
                });
    }

    /**
     * 照片和标注后的图片（&lt;no&gt;-drawn.jpg）打成 zip，没有图片时返回 null
     */
    private String packPictures(HousePicModel model, String picEntry) throws IOException {
        // The drawn image and the output zip both sit under the app storage directory.
        File storage = FileUtils.getStorageDir(FWApplication.getInstance());
        File pic = model.localUrl == null ? null : new File(model.localUrl);
        // The drawn image is found by naming convention only, for example "img/A12-drawn.jpg" for
        // record no "A12".
        File drawn = new File(storage, "img/" + model.no + "-drawn.jpg");
        boolean hasPic = pic != null && pic.isFile();
        // This null is the "nothing to pack" result that update passes on as zipPath.
        if (!hasPic && !drawn.isFile()) {
            return null;
        }
        // There is one zip per record number. FileOutputStream truncates an existing file, so
        // packing again overwrites the earlier zip.
        File zip = new File(storage, "scene/" + model.no + ".zip");
        // The result of mkdirs is ignored. If the directory still cannot be made, opening the
        // stream throws FileNotFoundException, which is an IOException handled by update.
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            if (hasPic) {
                // picEntry is non-null here, because hasPic implies localUrl was non-null.
                FileUtils.addFileToZip(pic.getPath(), picEntry, out);
            }
            if (drawn.isFile()) {
                FileUtils.addFileToZip(drawn.getPath(), drawn.getName(), out);
            }
        } finally {
            // Closing writes the zip's central directory; a zip left unclosed would not be
            // readable. The finally block does this even when adding an entry fails.
            out.close();
        }
        return zip.getPath();
    }
}
