package com.teltedor.measure.common.svg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * Loads a vector drawable kept in the assets (its android:pathData elements) as one Path.
 * size holds the drawing's viewport width and height followed by the width and height the
 * path is scaled to. Returns null when the file is missing or holds no path.
 */
public class PathLoader {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static Path loadPath(Context context, String assetPath, float[] size) {
        Path path = null;
        try (InputStream in = context.getAssets().open(assetPath)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"path".equals(parser.getName())) {
                    continue;
                }
                String data = parser.getAttributeValue(ANDROID_NS, "pathData");
                Path part = data == null ? null : PathParser.createPathFromPathData(data);
                if (part != null) {
                    if (path == null) {
                        path = new Path();
                    }
                    path.addPath(part);
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (path != null && size != null && size.length >= 4 && size[0] > 0 && size[1] > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(size[2] / size[0], size[3] / size[1]);
            path.transform(matrix);
        }
        return path;
    }
}
