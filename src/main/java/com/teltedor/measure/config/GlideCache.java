/*
 * Configures Glide when it loads this module. Images decode as RGB_565, and decoded data is kept
 * in a disk cache of up to 100,000,000 bytes under the app storage directory plus "/houseimgs/".
 * getCachePath returns that same path for other code.
 */
package com.teltedor.measure.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.FileUtils;

public class GlideCache implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        String path = FileUtils.getStorageDir(FWApplication.getInstance()) + "/houseimgs/";
        // The figure is decimal, 10^8 bytes, which is about 95.4 MiB rather than 100 MiB.
        int cacheSize100MegaBytes = 100000000;
        builder.setDiskCache(new DiskLruCacheFactory(path, cacheSize100MegaBytes));
    }

    public static String getCachePath() {
        return FileUtils.getStorageDir(FWApplication.getInstance()) + "/houseimgs/";
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
