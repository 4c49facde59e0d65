/*
 * Static helpers shared across the app: string checks, request signing, JSON conversion of points
 * and offsets, DES text encryption, file and cache housekeeping, device capability checks, and
 * launching external apps through intents. Signing runs a parameter map through toSortedMap, then
 * joinQueryString, then md5Hex, so the digest does not depend on the caller's map order.
 * desEncrypt first wraps text with padForDes, and desDecrypt undoes both layers in reverse.
 * getCacheSize chains calcFolderSize and formatByteSize. The only shared mutable state is the
 * static decimalFormat, used by roundFourDecimals, and lastClickTime, used by isDebounceElapsed.
 */
package com.teltedor.measure.codec;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.GlideCache;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.model.PointF;
import com.google.gson.Gson;

import encoding.Base64Decoder;
import encoding.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class IdGenerator {
    private static final int CLICK_INTERVAL_MS = 400;
    /**
     * Pattern ".0000" always prints four fraction digits and no required integer digit, so 0.5
     * formats as ".5000". US symbols keep the decimal point a dot, so Float.valueOf can parse the
     * result whatever the device locale.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Starts at zero, so the first isDebounceElapsed call always reports that the interval has
     * passed.
     */
    private static long lastClickTime = 0L;

    public static boolean isBlank(String text) {
        // Whitespace-only text such as " " is not blank here; only null and the empty string are.
        return text == null || "".equals(text);
    }

    /**
     * Returns true for blank input and for any non-digit character, so "123" gives false while ""
     * and "12a" give true. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNotDigits(String text) {
        if (isBlank(text)) {
            return true;
        } else {
            // Scans from the last character back to the first and stops at the first non-digit
            // found.
            for(int index = text.length(); --index >= 0; ) {
                if (!Character.isDigit(text.charAt(index))) {
                    return true;
                }
            }

            return false;
        }
    }

    public static String randomUuid() {
        // A UUID string has 36 characters including four dashes, so removing the dashes leaves
        // exactly 32 lowercase hex characters and the substring keeps all of them.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase().substring(0, 32).toLowerCase();
    }

    public static Map<String, Object> toSortedMap(Map<String, Object> params) {
        // Null or empty input yields null rather than an empty map; joinQueryString turns that
        // null into "".
        if (params != null && !params.isEmpty()) {
            // TreeMap orders entries by the natural String order of their keys, which gives the
            // canonical order that signParams hashes.
            Map<String, Object> sorted = new TreeMap();
            sorted.putAll(params);
            return sorted;
        } else {
            return null;
        }
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's own iteration order with no URL encoding, and uses the
     * value's string form, so a null value appears as "null". An empty map gives "".
     */
    public static String joinQueryString(Map<String, Object> params) {
        if (params == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            Iterator iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                buffer.append((String)entry.getKey() + "=" + entry.getValue());
                buffer.append("&");
            }

            String query = buffer.toString();
            // Every entry appends a trailing "&", so the last one is cut off; "a=1&b=2&" becomes
            // "a=1&b=2".
            if (query.endsWith("&")) {
                query = query.substring(0, query.lastIndexOf("&"));
            }

            return query;
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text, encoded with the platform default
     * charset. Any exception, including a null text, is caught and yields null.
     */
    public static String md5Hex(String text) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        try {
            byte[] input = text.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] hash = digest.digest();
            int length = hash.length;
            char[] hex = new char[length * 2];
            int position = 0;

            for(int i = 0; i < length; ++i) {
                byte value = hash[i];
                // The byte is sign-extended to int before the shift, but masking with 15 keeps
                // only the high nibble. For 0xAB, (-85 >>> 4) & 15 is 10, which maps to 'A'.
                hex[position++] = hexDigits[value >>> 4 & 15];
                hex[position++] = hexDigits[value & 15];
            }

            return (new String(hex)).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds the key to the parameters and returns the MD5 of the sorted query string. */
    public static String signParams(Map<String, Object> params, String key) throws NoSuchAlgorithmException {
        // Writes "key" into the caller's own map before sorting. For {b=2, a=1} and key k, the
        // hashed string is "a=1&b=2&key=k".
        params.put("key", key);
        return md5Hex(joinQueryString(toSortedMap(params)));
    }

    /**
     * Always returns an object with "x" and "y"; a null point gives 0 for both.
     */
    public static JSONObject pointToJson(PointF point) {
        JSONObject json = new JSONObject();

        try {
            if (point == null) {
                json.put("x", 0.0D);
                json.put("y", 0.0D);
            } else {
                // Android's JSONObject.put rejects NaN with a JSONException, so NaN coordinates
                // are stored as 0. An infinite coordinate still throws and leaves the returned
                // object without that key.
                if (Float.isNaN(point.x)) {
                    json.put("x", 0.0D);
                } else {
                    json.put("x", (double)point.x);
                }

                if (Float.isNaN(point.y)) {
                    json.put("y", 0.0D);
                } else {
                    json.put("y", (double)point.y);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * optDouble yields NaN for a missing or non-numeric key. Malformed JSON is caught, and the
     * freshly constructed point is returned unchanged.
     */
    public static PointF jsonToPoint(String text) {
        PointF point = new PointF();

        try {
            JSONObject json = new JSONObject(text);
            point.x = (float)json.optDouble("x");
            point.y = (float)json.optDouble("y");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return point;
    }

    public static String lastPathSegment(String path) {
        // String.split drops trailing empty strings, so "a/b/" gives "b", while "/" gives an empty
        // array and therefore "". A null path throws.
        String[] segments = path.split("/");
        if (segments != null && segments.length > 0) {
            return segments[segments.length - 1];
        } else {
            return "";
        }
    }

    /**
     * Unlike pointToJson, NaN is not replaced here, so a NaN component makes put throw. That
     * exception is caught and the object is returned without that key.
     */
    public static JSONObject offsetToJson(Vector2 offset) {
        JSONObject json = new JSONObject();

        try {
            if (offset == null) {
                json.put("dx", 0.0D);
                json.put("dy", 0.0D);
            } else {
                json.put("dx", (double)offset.x);
                json.put("dy", (double)offset.y);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Mirrors jsonToPoint with the keys "dx" and "dy"; missing keys become NaN through optDouble.
     */
    public static Vector2 jsonToOffset(String text) {
        Vector2 offset = new Vector2();

        try {
            JSONObject json = new JSONObject(text);
            offset.x = (float)json.optDouble("dx");
            offset.y = (float)json.optDouble("dy");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return offset;
    }

    /**
     * Concatenates every line of a fixed file with the line breaks removed. A missing or
     * unreadable file is logged and yields whatever was read so far, which is "" if nothing was
     * read.
     */
    public static String readTempFile() {
        File file = new File("/data/local/tmp/22.txt");
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return buffer.toString();
    }

    /**
     * Always prints exactly two decimals with HALF_UP rounding and no thousands grouping, for
     * example 1234.5f gives "1234.50" and 1f gives "1.00".
     */
    public static String formatTwoDecimals(float value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(false);
        return format.format((double)value);
    }

    /**
     * Returns Base64 of the DES ciphertext of the padded Base64 form of the text. Null text gives
     * null, and any failure, such as a key shorter than the 8 bytes DESKeySpec needs, is logged
     * and gives null.
     */
    public static String desEncrypt(String key, String text) {
        if (text == null) {
            return null;
        } else {
            try {
                text = padForDes(text);
                DESKeySpec keySpec = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance("DES");
                SecureRandom random = new SecureRandom();
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, secretKey);
                byte[] encrypted = cipher.doFinal(text.getBytes());
                return (new Base64Encoder()).encode(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * On failure this returns the input text unchanged rather than null, unlike desEncrypt.
     */
    public static String desDecrypt(String key, String text) {
        if (text == null) {
            return null;
        } else {
            try {
                DESKeySpec keySpec = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance("DES");
                SecureRandom random = new SecureRandom();
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, secretKey);
                // Reverses desEncrypt: Base64-decode, decrypt, trim the space padding added by
                // padForDes, then Base64-decode the inner layer back to the original text.
                return new String((new Base64Decoder()).decode(new String(cipher.doFinal((new Base64Decoder()).decode(text))).trim()));
            } catch (Exception e) {
                e.printStackTrace();
                return text;
            }
        }
    }

    /** Base64-encodes the text and pads it with spaces to a multiple of 8 bytes. */
    public static String padForDes(String text) {
        String encoded = (new Base64Encoder()).encode(text.getBytes());
        // For "hi", the Base64 form "aGk=" is 4 bytes, so the remainder is 4 and four spaces bring
        // it to 8. The spaces lie outside the Base64 alphabet, so desDecrypt's trim removes them
        // without touching the data.
        int remainder = encoded.getBytes().length % 8;
        if (remainder != 0) {
            for(int i = 0; i < 8 - remainder; ++i) {
                encoded = encoded + " ";
            }
        }

        return encoded;
    }

    /**
     * Rounds through the shared four-decimal pattern and parses back, for example 1.23456f gives
     * 1.2346. DecimalFormat's default rounding mode is HALF_EVEN.
     */
    public static float roundFourDecimals(float value) {
        return Float.valueOf(decimalFormat.format((double)value));
    }

    public static boolean isSupportedDevice(Context context) {
        // Devices without an OpenGL ES 3 version string are rejected before the ABI list is
        // checked.
        if (!hasOpenGlEs3(context)) {
            return false;
        } else {
            String[] abis = NetworkUtil.getSupportedAbis();
            int count = abis.length;

            for(int i = 0; i < count; ++i) {
                String abi = abis[i];
                // This is a substring test against the literal, so "x86" and "armeabi" match,
                // while "arm64-v8a" does not.
                if (" armeabi  x86 ".contains(abi)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean hasOpenGlEs3(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        String glEsVersion = configurationInfo.getGlEsVersion();
        // Only the leading character is compared, so "3.0" and "3.2" pass while "2.0" fails.
        return glEsVersion != null && glEsVersion.startsWith("3");
    }

    public static void setViewHeight(View view, float ratio) {
        // Uses the screen height as the base, so a ratio of 0.25 on a 1920-pixel screen gives 480.
        setViewHeightPx(view, ratio, NetworkUtil.getScreenHeight(view.getContext()));
    }

    /**
     * The height is base times ratio, truncated toward zero. The view must already have layout
     * params, otherwise the assignment throws; a null view is ignored.
     */
    public static void setViewHeightPx(View view, float ratio, int base) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int)((float)base * ratio);
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * The key is appended to a query that is already percent-encoded inside the scheme URI, so it
     * should be passed in encoded form.
     */
    public static void openQqQrCard(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the intent start from a
        // non-activity context.
        intent.addFlags(268435456);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "检查到您手机没有安装QQ，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }

    }

    public static void openQqChat(Context context, String uin) {
        try {
            // The uin is inserted into the URI without encoding. This intent sets no new-task
            // flag, unlike the other launchers.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + uin + "&version=1";
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(context, "检查到您手机没有安装QQ，请安装后使用该功能", Toast.LENGTH_SHORT).show();
        }

    }

    public static void openWeChat(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            // Targets a fixed package and launcher activity explicitly, so no chooser is shown.
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(268435456);
            intent.setComponent(component);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Always returns nine entries in the order Matrix.getValues uses. A null matrix yields all
     * zeros rather than the identity matrix.
     */
    public static float[] matrixValues(Matrix matrix) {
        float[] values = new float[9];
        if (matrix == null) {
            return values;
        } else {
            matrix.getValues(values);
            return values;
        }
    }

    /**
     * Extracts every entry under targetDir, creating directories as needed. Any entry whose
     * canonical path escapes targetDir aborts the whole extraction with a ZipException.
     */
    public static void unzipFile(String zipPath, String targetDir) throws IOException, FileNotFoundException, ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        Enumeration entries = zipFile.entries();
        String basePath = (new File(targetDir + "/")).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/outdir" from passing a prefix test
        // against "/data/out".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        while(entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            String name = entry.getName();
            String entryPath = targetDir + "/" + name;
            String entryCanonical = (new File(entryPath)).getCanonicalPath();
            // An entry named "../x" resolves above the base, so the zip is closed and an exception
            // is thrown. Files extracted before that entry remain on disk.
            if (!entryCanonical.equals(basePath) && !entryCanonical.startsWith(basePrefix)) {
                zipFile.close();
                throw new ZipException("Zip entry outside target directory: " + name);
            }
            String dirPath;
            File dir;
            BufferedOutputStream output;
            BufferedInputStream input;
            if (entry.isDirectory()) {
                dirPath = entryPath.substring(0, entryPath.length());
                dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                // entryPath always contains the "/" added after targetDir, so lastIndexOf never
                // returns -1 and the parent directory is at least targetDir.
                dirPath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                output = null;
                try {
                    output = new BufferedOutputStream(new FileOutputStream(targetDir + "/" + name));
                    input = new BufferedInputStream(zipFile.getInputStream(entry));
                    byte[] chunk = new byte[1024];

                    // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                    for(int read = input.read(chunk); read != -1; read = input.read(chunk)) {
                        output.write(chunk, 0, read);
                    }
                } catch (IOException e) {
                    // The archive is closed before the IOException is rethrown, and the finally
                    // block still closes the output file.
                    zipFile.close();
                    throw e;
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }
        }

        zipFile.close();
    }

    public static String getCacheSize() {
        try {
            // Any failure, including a missing cache directory, is reported as "0M" rather than
            // thrown.
            String cacheDir = GlideCache.getCachePath();
            double size = (double)calcFolderSize(new File(cacheDir));
            return formatByteSize(size);
        } catch (Exception e) {
            e.printStackTrace();
            return "0M";
        }
    }

    /** Glide's disk cache must not be cleared on the main thread. */
    public static void clearGlideDiskCache() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FWApplication.getInstance()).clearDiskCache();
                }
            })).start();
        } else {
            Glide.get(FWApplication.getInstance()).clearDiskCache();
        }

    }

    /**
     * Sums file lengths recursively. If listFiles returns null, for example for a plain file, the
     * exception is caught and the total so far is returned, so a file argument gives 0.
     */
    public static long calcFolderSize(File folder) throws Exception {
        long size = 0L;

        try {
            File[] files = folder.listFiles();
            File[] children = files;
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File child = children[i];
                if (child.isDirectory()) {
                    // Each recursive call catches its own errors, so an unreadable subfolder
                    // contributes only what it managed to count.
                    size += calcFolderSize(child);
                } else {
                    size += child.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Picks the largest unit whose value is at least 1, rounded to two places half up; the 4 in
     * setScale is BigDecimal.ROUND_HALF_UP. For example, 1536 bytes gives "1.50KB" and 5242880
     * gives "5.00MB".
     */
    private static String formatByteSize(double bytes) {
        double kiloBytes = bytes / 1024.0D;
        // Anything under 1024 bytes reports "0M" instead of a byte count.
        if (kiloBytes < 1.0D) {
            return "0M";
        } else {
            double megaBytes = kiloBytes / 1024.0D;
            if (megaBytes < 1.0D) {
                BigDecimal kiloValue = new BigDecimal(Double.toString(kiloBytes));
                return kiloValue.setScale(2, 4).toPlainString() + "KB";
            } else {
                double gigaBytes = megaBytes / 1024.0D;
                if (gigaBytes < 1.0D) {
                    BigDecimal megaValue = new BigDecimal(Double.toString(megaBytes));
                    return megaValue.setScale(2, 4).toPlainString() + "MB";
                } else {
                    double teraBytes = gigaBytes / 1024.0D;
                    if (teraBytes < 1.0D) {
                        BigDecimal gigaValue = new BigDecimal(Double.toString(gigaBytes));
                        return gigaValue.setScale(2, 4).toPlainString() + "GB";
                    } else {
                        BigDecimal teraValue = new BigDecimal(teraBytes);
                        return teraValue.setScale(2, 4).toPlainString() + "TB";
                    }
                }
            }
        }
    }

    /**
     * Clears children depth first; with deleteSelf false the directory's contents are removed but
     * the directory itself is kept.
     */
    public static boolean deleteRecursive(String path, boolean deleteSelf) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                File[] children = files;
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File child = children[i];
                    // Children are always deleted themselves, whatever the caller asked for the
                    // top level.
                    deleteRecursive(child.getAbsolutePath(), true);
                }
            }

            if (deleteSelf) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // False is returned only on an exception, for example when listFiles returns null for
            // an unreadable directory.
            return false;
        }
    }

    public static boolean openTaobaoDetail(Context context, String url) {
        if (isPackageInstalled(context, "com.taobao.taobao")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // The explicit class name targets one activity of that package. If that class is
            // missing, startActivity throws here, since it is not caught.
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            try {
                // 8192 is the flag that also matches uninstalled packages. The lookup throws
                // NameNotFoundException when the package is absent.
                context.getPackageManager().getApplicationInfo(packageName, 8192);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Throws ActivityNotFoundException when no app handles the URI.
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService("location");
        // Reports only the "gps" provider; network location is not considered.
        return locationManager.isProviderEnabled("gps");
    }

    public static boolean isNullOrEmptyList(Object value) {
        if (value == null) {
            return true;
        } else {
            // Non-list objects, even an empty String or Map, count as not empty.
            return value instanceof List ? ((List)value).size() <= 0 : false;
        }
    }

    /**
     * Sorts values[start..end] in place, both ends inclusive, using the first element as the
     * pivot. The caller must pass valid indices, so an empty array throws.
     */
    public static void quickSortFloats(float[] values, int start, int end) {
        float pivot = values[start];
        int low = start;
        int high = end;

        float swap;
        while(high > low) {
            // Moves high left past elements no smaller than the pivot, then swaps the smaller
            // element into the low slot. For [3,1,2], the 2 and 3 swap to give [2,1,3].
            while(high > low && values[high] >= pivot) {
                --high;
            }

            if (values[high] <= pivot) {
                swap = values[high];
                values[high] = values[low];
                values[low] = swap;
            }

            while(high > low && values[low] <= pivot) {
                ++low;
            }

            if (values[low] >= pivot) {
                swap = values[low];
                values[low] = values[high];
                values[high] = swap;
            }
        }

        // When the loop ends, low equals high at the pivot's final place, so the two recursive
        // calls cover the ranges on either side of it.
        if (low > start) {
            quickSortFloats(values, start, low - 1);
        }

        if (high < end) {
            quickSortFloats(values, high + 1, end);
        }

    }

    /**
     * Each byte becomes two lowercase hex digits, for example {0x0A, 0xFF} gives "0aff" or "0a
     * ff". Null or empty input gives null.
     */
    public static String bytesToHex(byte[] bytes, boolean withSpaces) {
        if (bytes != null && bytes.length >= 1) {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < bytes.length; ++i) {
                // Masking with 255 keeps negative bytes from becoming sign-extended "ffffff.."
                // strings.
                String hex = Integer.toHexString(255 & bytes[i]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

                builder.append(hex);
                if (withSpaces) {
                    builder.append(" ");
                }
            }

            // trim removes the trailing space left after the last byte when spacing is on.
            return builder.toString().trim();
        } else {
            return null;
        }
    }

    public static ArrayList<PointF> floatsToPoints(float[] coordinates) {
        // Odd-length or null input gives null; an empty array gives an empty list. {1,2,3,4}
        // becomes points (1,2) and (3,4).
        if (coordinates != null && coordinates.length % 2 == 0) {
            ArrayList<PointF> points = new ArrayList();

            for(int i = 0; i < coordinates.length; i += 2) {
                points.add(new PointF(coordinates[i], coordinates[i + 1]));
            }

            return points;
        } else {
            return null;
        }
    }

    public static Gson newGson() {
        // Each call builds a new Gson with default settings.
        return new Gson();
    }

    public static float toScaledValue(float value) {
        // The value is scaled by 0.05 first, so 20 passes 1.0 to AppUtils2.twiceDimen.
        return AppUtils2.twiceDimen(0.05F * value, FWApplication.getInstance());
    }

    /** Returns true when at least 400 ms have passed since the previous call. */
    public static boolean isDebounceElapsed() {
        long now = System.currentTimeMillis();
        boolean elapsed = now - lastClickTime >= 400L;
        // The timestamp is updated on every call, even a rejected one, so a steady stream of calls
        // under 400 ms apart keeps returning false.
        lastClickTime = now;
        return elapsed;
    }

    public static float scaleDownTen(float value) {
        // scaleDownTen and scaleUpTen are inverses, apart from float rounding.
        return value / 10.0F;
    }

    public static float scaleUpTen(float value) {
        return value * 10.0F;
    }
}
