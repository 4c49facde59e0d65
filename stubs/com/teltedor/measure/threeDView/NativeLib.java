package com.teltedor.measure.threeDView;

import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the app's JNI bridge (libnative .so, not in the tree). Works on the model JSON that
 * DrawModel.modelToJson writes: corners {x, y, name}, walls {startCornerName, stopCornerName,
 * height, distance (thickness)}, settings.wallHeight.
 */
public class NativeLib {

    /**
     * Writes dir/no.obj (one box per straight wall: its length, thickness and height; y is up)
     * and dir/no.mtl. Returns false when the model has no wall or the files cannot be written.
     */
    public static boolean genObjFile(String data, String no, String dir, AssetManager assets, String basePath) {
        try {
            JSONObject model = new JSONObject(data);
            Map<String, float[]> corners = corners(model);
            JSONArray walls = model.optJSONArray("walls");
            JSONObject settings = model.optJSONObject("settings");
            double defaultHeight = settings != null ? settings.optDouble("wallHeight", 2800) : 2800;
            StringBuilder obj = new StringBuilder("mtllib " + no + ".mtl\no " + no + "\nusemtl wall\n");
            int boxes = 0;
            for (int i = 0; walls != null && i < walls.length(); i++) {
                JSONObject wall = walls.getJSONObject(i);
                float[] a = corners.get(wall.optString("startCornerName"));
                float[] b = corners.get(wall.optString("stopCornerName"));
                if (a == null || b == null) {
                    continue;
                }
                double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
                if (len == 0) {
                    continue;
                }
                double h = wall.optDouble("height");
                if (Double.isNaN(h) || h <= 0) {
                    h = defaultHeight;
                }
                double t = wall.optDouble("distance");
                double half = (Double.isNaN(t) || t <= 0 ? 0 : t) / 2;
                double nx = -(b[1] - a[1]) / len * half, ny = (b[0] - a[0]) / len * half;
                double[][] base = {{a[0] + nx, a[1] + ny}, {b[0] + nx, b[1] + ny}, {b[0] - nx, b[1] - ny}, {a[0] - nx, a[1] - ny}};
                for (double y : new double[]{0, h}) {
                    for (double[] p : base) {
                        obj.append("v ").append(p[0]).append(' ').append(y).append(' ').append(p[1]).append('\n');
                    }
                }
                int v = boxes * 8;
                int[][] faces = {{1, 2, 3, 4}, {5, 8, 7, 6}, {1, 5, 6, 2}, {2, 6, 7, 3}, {3, 7, 8, 4}, {4, 8, 5, 1}};
                for (int[] f : faces) {
                    obj.append("f ").append(v + f[0]).append(' ').append(v + f[1]).append(' ')
                            .append(v + f[2]).append(' ').append(v + f[3]).append('\n');
                }
                boxes++;
            }
            if (boxes == 0) {
                return false;
            }
            write(new File(dir, no + ".obj"), obj.toString());
            write(new File(dir, no + ".mtl"), "newmtl wall\nKa 0.2 0.2 0.2\nKd 0.9 0.9 0.9\nd 1.0\n");
            return true;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The dimension chains around the plan: the distinct corner x values above (top) and below
     * (bottom) the bounding box, the distinct y values left and right of it, each a JSON list of
     * {x, y} points in ascending order, one wall thickness twice outside the outermost corners.
     */
    public static String getScalePlate(String data) {
        JSONObject plate = new JSONObject();
        try {
            JSONObject model = new JSONObject(data);
            TreeSet<Float> xs = new TreeSet<>();
            TreeSet<Float> ys = new TreeSet<>();
            for (float[] c : corners(model).values()) {
                xs.add((float) Math.round(c[0]));
                ys.add((float) Math.round(c[1]));
            }
            double margin = 0;
            JSONArray walls = model.optJSONArray("walls");
            for (int i = 0; walls != null && i < walls.length(); i++) {
                double t = walls.getJSONObject(i).optDouble("distance");
                margin = Double.isNaN(t) ? margin : Math.max(margin, 2 * t);
            }
            boolean empty = xs.isEmpty();
            plate.put("top", chain(xs, empty ? 0 : ys.first() - margin, true));
            plate.put("bottom", chain(xs, empty ? 0 : ys.last() + margin, true));
            plate.put("left", chain(ys, empty ? 0 : xs.first() - margin, false));
            plate.put("right", chain(ys, empty ? 0 : xs.last() + margin, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plate.toString();
    }

    private static JSONArray chain(TreeSet<Float> values, double fixed, boolean horizontal) throws JSONException {
        JSONArray points = new JSONArray();
        for (float value : values) {
            JSONObject point = new JSONObject();
            point.put("x", horizontal ? value : fixed);
            point.put("y", horizontal ? fixed : value);
            points.put(point);
        }
        return points;
    }

    private static Map<String, float[]> corners(JSONObject model) throws JSONException {
        Map<String, float[]> corners = new HashMap<>();
        JSONArray list = model.optJSONArray("corners");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (!corners.containsKey(c.optString("name"))) { // the first corner of a name wins, as in WallModel
                corners.put(c.optString("name"), new float[]{(float) c.optDouble("x"), (float) c.optDouble("y")});
            }
        }
        return corners;
    }

    private static void write(File file, String text) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
