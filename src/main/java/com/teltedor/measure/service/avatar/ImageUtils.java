/*
 * Loads, caches, saves and reshapes images for the app. Network loads go through one shared Volley
 * queue and ImageLoader, backed by an in-memory LRU cache. The download helpers reuse that loader,
 * then either forward the bitmap to a caller's listener or write it as JPEG under the storage dir,
 * optionally registering it with the media store. Local files take a separate path:
 * decodeSampledBitmap reads the bounds first, decodes with a sample size, rotates by the EXIF
 * orientation and re-encodes under 200 KB, and compressToFile writes that result into the
 * directory chosen by getImageDir. The remaining helpers scale, rotate or watermark a single
 * bitmap.
 */
package com.teltedor.measure.service.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.Logger;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {
    /**
     * Created when the class is first loaded, so the application instance must already exist by
     * then; every loader method and stopRequests share this one queue.
     */
    public static RequestQueue requestQueue = Volley.newRequestQueue(FWApplication.getInstance());
    /**
     * Shared loader, so repeated requests for the same url and size are served from the 8 MB
     * MemoryImageCache below.
     */
    public static ImageLoader imageLoader = new ImageLoader(requestQueue, new MemoryImageCache());

    /**
     * Stops the shared static queue even though this is an instance method, so it halts loading
     * for every caller of this class.
     */
    public void stopRequests() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     * @param defaultImageResId
     * @param errorImageResId
     * @param maxWidth
     * @param maxHeight
     */
    public static void loadImage(final ImageView imageView, final String url, int defaultImageResId, int errorImageResId, int maxWidth, int maxHeight) {
        // The view is tagged with the url first, so even a null url replaces any older tag on the
        // view.
        imageView.setTag(url);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView,
                defaultImageResId, errorImageResId);
        // A null url shows the default resource at once, unlike loadImageSized, which leaves the
        // view as it is.
        if (url == null) {
            imageView.setImageResource(defaultImageResId);
            return;
        }
        // maxWidth and maxHeight are passed to Volley, which scales the decoded bitmap to fit
        // within them.
        imageLoader.get(url, imageListener, maxWidth, maxHeight);
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     * @param defaultImageResId
     * @param errorImageResId
     * @param maxWidth
     * @param maxHeight
     */
    public static void loadImageSized(final ImageView imageView, final String url, int defaultImageResId, int errorImageResId, int maxWidth, int maxHeight) {
        imageView.setTag(url);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView,
                defaultImageResId, errorImageResId);
        // With a null url the view keeps whatever image it already shows; only its tag changes.
        if (url == null) {
            return;
        }
        imageLoader.get(url, imageListener, maxWidth, maxHeight);
    }

    /**
     * 加载图片
     *
     * @param imageView         大小默认是原图
     * @param url
     * @param defaultImageResId
     * @param errorImageResId
     */
    public static void loadImage(final ImageView imageView, final String url, int defaultImageResId, int errorImageResId) {
        imageView.setTag(url);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView,
                defaultImageResId, errorImageResId);
        if (url == null) {
            imageView.setImageResource(defaultImageResId);
            return;
        }
        // No size limits are given, so Volley delivers the bitmap at its full decoded size.
        imageLoader.get(url, imageListener);
    }

    /**
     * 加载图片
     *
     * @param imageView         大小默认是原图
     * @param url
     * @param defaultImageResId
     * @param errorImageResId
     */
    public static void loadImageSized(final ImageView imageView, final String url, int defaultImageResId, int errorImageResId) {
        imageView.setTag(url);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView,
                defaultImageResId, errorImageResId);
        if (url == null) {
            return;
        }
        imageLoader.get(url, imageListener);
    }

    /**
     * 加载图片
     *
     * @param imageView 大小默认是原图
     * @param url
     */
    public static void loadImage(final ImageView imageView, final String url) {
        // Passes 0 for both resource ids and delegates to loadImageSized, so a null url leaves the
        // view's image untouched.
        loadImageSized(imageView, url, 0, 0);
    }


    /**
     * 下载图片并保存
     *
     * @param url         图片原始地址
     * @param imgName     图片名称
     * @param context
     * @param imageListen 如果为null，下载并保存到app专属目录，否者调用对应的回调(便于操作其它)
     */
    public static void downloadAndSave(final String url, final String imgName, final Context context, final ImageLoader.ImageListener imageListen) {
        // Wraps the caller's listener: with one, the bitmap is only forwarded and nothing is
        // written; without one, it is saved under /img/ with no gallery entry.
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back before the image arrives, with no bitmap in the container;
                // such calls are ignored here, including for the caller's listener.
                if (response.getBitmap() != null) {
                    if (imageListen != null) {//有就使用默认的imageListener
                        imageListen.onResponse(response, isImmediate);
                    } else {
                        Log.e("onResponse", "true");
                        saveBitmap(context, url, imgName, response.getBitmap(), false);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are forwarded only when a listener was given; otherwise a failed download
                // produces no callback.
                if (imageListen != null) {
                    imageListen.onErrorResponse(error);
                }
            }
        };
        // The check comes after the listener is built, so a null url just returns without any
        // callback.
        if (url == null)
            return;
        imageLoader.get(url, imageListener);
    }

    /**
     * 下载并保存图片
     *
     * @param url
     * @param imgName
     * @param context
     */
    public static void downloadAndSave(final String url, final String imgName, final Context context) {
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Log.e("onResponse", "true");
                    saveBitmap(context, url, imgName, response.getBitmap(), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the caller gets no signal.
                error.printStackTrace();
            }
        };
        if (url == null)
            return;
        imageLoader.get(url, imageListener);
    }

    /**
     * 预加载图片
     *
     * @param url
     * @param context
     */
    public static void preloadImage(final String url, final Context context) {
        // Passing null as the name makes saveBitmap derive the file name from the url, so
        // preloaded images land in /img/ under that name.
        downloadAndSave(url, null, context);
    }

    /**
     * @param context
     * @param urls      图片的url
     * @param imgName   要保存的图片的名字
     * @param bitmap
     */
    public static void saveBitmap(Context context, String urls, String imgName, Bitmap bitmap, boolean addToGallery) {
        saveBitmap(context, urls, "/img/", imgName, bitmap, addToGallery);
    }

    /**
     * @param context
     * @param urls      图片的url
     * @param imgName   要保存的图片的名字
     * @param bitmap
     */
    public static void saveBitmap(Context context, String urls, String targetDir, String imgName, Bitmap bitmap, boolean addToGallery) {
        // A missing name is taken from the url via IdGenerator.lastPathSegment; an empty result
        // skips saving entirely.
        if (imgName == null) {
            imgName = IdGenerator.lastPathSegment(urls);
        }
        Log.e("imgName", imgName);
        if ("".equals(imgName)) {
            return;
        }
        // Plain string concatenation, so targetDir must start and end with a slash, as "/img/"
        // does; e.g. storage dir /data/x plus /img/ plus a.jpg gives /data/x/img/a.jpg.
        File imageFile = new File(FileUtils.getStorageDir(context).getAbsolutePath() + targetDir + imgName);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        Logger.d("saveBitmap", imageFile.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            // Opening the stream creates or truncates the file before the recycled check, so a
            // recycled bitmap leaves an empty file behind.
            fos = new FileOutputStream(imageFile);
            if (bitmap.isRecycled() == false) {
                // Always JPEG at quality 90, whatever the extension in the file name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                // The gallery entry is made only after the bytes are flushed, so the media store
                // reads the complete file.
                if (addToGallery)
                    addToGallery(imageFile,imgName);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as one from a null bitmap, is printed and swallowed, so
            // callers never see a failure.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new ARGB_8888 copy with the text drawn over it; the input bitmap is neither
     * changed nor recycled, and a null bitmap comes back as is.
     */
    public static Bitmap addWatermark(Bitmap bitmap, String text) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newImage);

            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);

            Rect src = new Rect(0, 0, width, height);
            Rect dest = new Rect(0, 0, width, height);

            // 画原生层
            canvas.drawBitmap(bitmap, src, dest, paint);
            // 画标记文字
            paint.setTextSize(50);
            paint.setColor(Color.parseColor("#ff0000"));
            Path path = new Path();
            // The text path runs across the full width at four fifths of the height; for a
            // 1000-pixel-tall image y is 800, and CENTER alignment places the text mid-line.
            path.moveTo(0, height * 4 / 5);// 此点为文字路径的起点
            path.lineTo(width, height * 4 / 5);
            paint.setTextAlign(Paint.Align.CENTER);
            // A null text still yields the copied image, just without a mark.
            if (text != null) {
                canvas.drawTextOnPath(text, path, 0, 0, paint);
            }
            return newImage;
        }
        return bitmap;
    }

    /**
     * 添加到相册
     *
     * @param file
     * @param name
     */
    public static void addToGallery(File file,String name) {
        try {
            // insertImage adds a separate media store entry built from the file, and the scan
            // broadcast then asks the media scanner to index the file itself.
            MediaStore.Images.Media.insertImage(FWApplication.getInstance().getContentResolver(), file.getAbsolutePath(), name, null);
            Uri uri = Uri.fromFile(file);
            FWApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片并保存到相册
     *
     * @param url
     * @param imgName
     * @param context
     * @param listener 保存后调用的回调
     */
    public static void downloadAndSaveToGallery(final String url, final String imgName, final Context context, final ImageLoader.ImageListener listener) {
        // Unlike downloadAndSave, both callbacks go straight to listener, so it must not be null.
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Log.e("onResponse", "true");
                    // The save, including its gallery entry, finishes before the listener is told,
                    // so the listener runs after the file was written.
                    saveBitmap(context, url, imgName, response.getBitmap(), true);
                    listener.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        };
        if (url == null)
            return;
        imageLoader.get(url, imageListener);
    }

    /**
     * 按目标宽高缩放图片
     *
     * @param origin 原图
     * @param height 目标高度
     * @param width  目标宽度
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, float height, float width) {
        Matrix matrix = new Matrix();
        // Note the parameter order: height comes before width.
        float scaleHeight = 1f, scaleWidth = 1f;
        float seedHeight = origin.getHeight();
        // Each axis gets target/original when the two differ and stays 1 when they are equal; e.g.
        // a 400x1000 bitmap with width 200 and height 500 scales by 0.5 on both axes to 200x500.
        if (seedHeight > height && seedHeight != 0) {
            scaleHeight = height / seedHeight;
        } else if (height > seedHeight && height != 0) {
            scaleHeight = height / seedHeight;
        }
        float seedWidth = origin.getWidth();
        if (seedWidth > width && seedWidth != 0) {
            scaleWidth = width / seedWidth;
        } else if (width > seedWidth && width != 0) {
            scaleWidth = width / seedWidth;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        // Uses the whole source with filtering on; the source bitmap is not recycled.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    /**
     * 压缩图片到宽高在最大之内,并保存一份到图片目录
     *
     * @param imgPath
     * @param maxWidth
     * @param maxHeight
     */
    public static boolean compressToFile(String imgPath, float maxWidth, float maxHeight, String newImgName) {
        // Returns true whenever decoding worked, even if saveToAppDir then fails to write, since
        // that method reports nothing.
        Bitmap bitmap = decodeSampledBitmap(imgPath, maxWidth, maxHeight);
        if (bitmap != null) {
            saveToAppDir(bitmap, newImgName);
            return true;
        }
        return false;
    }

    /**
     * 保存到图片目录
     *
     * @param bitmap
     * @param newImgName
     */
    public static void saveToAppDir(Bitmap bitmap, String newImgName) {
        if (newImgName == null || bitmap == null) {
            return;
        }
        // Written straight into the getImageDir directory, with no subfolder.
        File newImg = new File(getImageDir() + "/" + newImgName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newImg);
            if (bitmap.isRecycled() == false) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Recycles the caller's bitmap once the file was opened, so callers must not use
                // it afterwards; if opening failed, the bitmap is left alive.
                if (bitmap != null && bitmap.isRecycled() == false) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 图片目录:有外部存储时用外部存储下的fuwo目录,否则用app私有目录
     */
    public static File getImageDir() {
        File imageDir;
        // Mounted external storage decides the location; otherwise the app-private directory from
        // getDir is used.
        boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            String FOLDER_NAME = "fuwo";
            File fileDir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            imageDir = fileDir;
        } else {
            String FOLDER_NAME = "fuwo";
            imageDir = FWApplication.getInstance().getDir(FOLDER_NAME, Context.MODE_PRIVATE);
        }
        return imageDir;
    }


    /**
     * 压缩图片到宽高都在最大之内
     *
     * @param pathName  图片路径
     * @param maxWidth  最大宽度(不大于0时取480)
     * @param maxHeight 最大高度(不大于0时取800)
     */
    public static Bitmap decodeSampledBitmap(String pathName, float maxWidth, float maxHeight) {
        // 设置为true,可以在decodeFile时得到图片大小,而避免创建bitmap占用内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream fis = null;
        try {

            Logger.d("imgPath", pathName);
            File file = new File(pathName);
            // A missing file leaves fis null, and the finally block then returns null instead of
            // decoding.
            if (file.exists()) {
                fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // 文件不存在或打开失败时返回null
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // 重新设置为false,得到完整的bitmap
        options.inJustDecodeBounds = false;
        // Non-positive sizes mean the bounds pass decoded nothing, e.g. the file is not an image,
        // so null is returned.
        if (imgWidth > 0 && imgHeight > 0) {
            int sampleSize = 1;
             //计算合宜的缩放比例
            if (maxWidth <= 0) {
                maxWidth = 480;// 默认最大宽度
            }
            if (maxHeight <= 0) {
                maxHeight = 800;// 默认最大高度
            }
            // Only the longer side is checked, and a square image is checked by its width. For
            // example, 4000x3000 with maxWidth 480 gives 4000/480 = 8.33, which becomes 8.
            if (imgWidth >= imgHeight && imgWidth > maxWidth) {
                sampleSize = (int) (options.outWidth / maxWidth);
            } else if (imgWidth < imgHeight && imgHeight > maxHeight) {
                sampleSize = (int) (options.outHeight / maxHeight);
            }
            if (sampleSize <= 0)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            // The second pass decodes with the sample size; a size of 8 turns 4000x3000 into
            // roughly 500x375.
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
            //转向后的图片
            int angle=readExifRotation(pathName);
            // The 200 KB cap only lowers JPEG quality; the pixel size after this step stays as
            // decoded and rotated.
            return compressToMaxKb(rotateBitmap(angle, bitmap), 200);
        }
        return null;
    }


    /**
     * 压缩图片到指定大小内
     *
     * @param bitmap
     * @param maxKb  要压缩到的大小，单位：kb
     */
    public static Bitmap compressToMaxKb(Bitmap bitmap, int maxKb) {
        if (bitmap == null)
            return null;
        // Sizes are compared in whole kilobytes by integer division, so 204,799 bytes counts as
        // 199 KB and passes a 200 KB cap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Each pass re-encodes at the current quality and then lowers it by 10, giving 100, 100,
        // 90 … 0. After quality 0 is tried, options becomes -10 and the loop ends, keeping the
        // last encoding even if it is still over maxKb.
        while ((baos.toByteArray().length / 1024) > maxKb && options >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the JPEG bytes yields a new bitmap that carries the compression loss; the input
        // bitmap is not recycled here.
        Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, null);
        return newBitmap;
    }

    /**
     * 读取旋转角度
     *
     * @param filename
     * @return 角度
     */
    public static int readExifRotation(String filename) {
        int degree = 0;
        try {
            //根据图片的filepath获取到一个ExifInterface的对象
            ExifInterface exif = new ExifInterface(filename);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored or transposed orientations and
            // unreadable files give 0, so those images are not turned.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将bitmap按照指定角度旋转
     *
     * @param angle
     * @param bitmap
     * @return 旋转后的bitmap
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Bitmap returnBitmap = null;
        Matrix matrix = new Matrix();
        // With angle 0 the matrix is the identity, and createBitmap may hand back the source
        // bitmap itself, which the check below allows for.
        matrix.postRotate(angle);
        try {
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // 内存不足时返回原图
        }
        // Covers the out-of-memory case by returning the unrotated input.
        if (returnBitmap == null) {
            returnBitmap = bitmap;
        }
        // The input is recycled only when a distinct copy was made, so the bitmap being returned
        // is never recycled; callers must drop their reference to the input.
        if (bitmap != returnBitmap) {
            bitmap.recycle();
        }
        return returnBitmap;
    }

    /**
     * 图片缓存
     */
    public static class MemoryImageCache implements ImageLoader.ImageCache {
        // 需要一个LruCache缓存
        private LruCache<String, Bitmap> cache;

        public MemoryImageCache() {
            // The limit is counted in bytes because sizeOf returns bytes: 8 × 1024 × 1024 =
            // 8,388,608. A 1000x1000 ARGB_8888 bitmap has 4,000 bytes per row, so it takes
            // 4,000,000 bytes, and two fit before the least recently used entry is evicted.
            int cacheSize = 1024 * 1024 * 8;
            cache = new LruCache<String, Bitmap>(cacheSize) {
                // 用来计算Bitmap对象的占用空间
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSize(key, value);
                }

                protected int bitmapSize(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Volley passes its own cache key here, which combines the url with the requested
            // size, so one url can have several entries.
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

}
