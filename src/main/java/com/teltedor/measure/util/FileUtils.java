package com.teltedor.measure.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's storage folder and zip packing. */
public class FileUtils {

    /** The app's own folder on external storage, or its internal files folder when there is none. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** Adds the file at path to the zip under entryName. */
    public static void addFileToZip(String path, String entryName, ZipOutputStream out) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            out.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } finally {
            in.close();
        }
    }
}
