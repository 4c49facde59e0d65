package com.teltedor.measure.common.svg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;
import android.util.Xml;

import com.teltedor.measure.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 从 assets 中的矢量图(vector xml)读取路径
 */
public class PathLoader {

    private static final String TAG = "PathLoader";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * 读取 assets 中矢量图的全部 pathData，合成一条路径
     *
     * @param fileName assets 中的文件，如 flatmodel/ic_model_bingxiang.xml
     * @param boundary {矢量图宽, 矢量图高, 实际宽, 实际高}：路径从矢量图的大小缩放到实际大小
     * @return 路径，读取失败或大小为 0 时为 null
     */
    public static Path loadPath(Context context, String fileName, float[] boundary) {
        if (context == null || boundary == null || boundary.length < 4 || boundary[0] <= 0 || boundary[1] <= 0) {
            return null;
        }
        Path result = new Path();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String pathData = parser.getAttributeValue(ANDROID_NS, "pathData");
                    if (pathData != null) {
                        result.addPath(PathParser.createPathFromPathData(pathData));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "load " + fileName + " fail: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(boundary[2] / boundary[0], boundary[3] / boundary[1]);
        result.transform(matrix);
        return result;
    }
}
