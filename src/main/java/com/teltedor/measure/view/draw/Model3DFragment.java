/*
 * Shows the current sketch as a 3D wireframe that can be turned. When the application's DrawModel
 * already has walls, the model is built at once. Otherwise the fragment waits for event 26, builds
 * the model on the UI thread once walls exist, and unregisters in onEvent or in onDestroyView.
 * buildObjFile hands the model's JSON to NativeLib, which writes an OBJ file. ModelView reads that
 * file's vertices and faces and draws each face's edges after projecting them; a horizontal drag
 * changes the yaw and redraws.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.threeDView.NativeLib;
import com.teltedor.measure.util.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 3D模型: NativeLib turns the saved sketch into an OBJ model (as the upload does), which is shown
 * as a wireframe seen from above at an angle; a horizontal drag turns it.
 */
public class Model3DFragment extends BaseFragment implements EventBus.EventListener {
    private FrameLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_model3d, container, false);
        content = (FrameLayout) rootView.findViewById(R.id.fl_model3d);
        // Opened from the house hub, the sketch is still loading: its walls come with event 26.
        if (hasWalls()) {
            showModel();
        } else {
            EventBus.register(26, this);
        }
        return rootView;
    }

    /**
     * Shared with PlanFragment; true only when a DrawModel exists and holds at least one wall.
     */
    static boolean hasWalls() {
        DrawModel drawModel = FWApplication.getInstance().getDrawModel();
        return drawModel != null && !drawModel.getWalls().isEmpty();
    }

    @Override
    public void onEvent(int type, EventBus.Event event) {
        // Events that arrive before any walls exist leave the listener registered.
        if (!hasWalls()) {
            return;
        }
        EventBus.unregister(26, this);
        // post queues showModel on the thread that owns content, which is where views may be
        // added.
        content.post(new Runnable() {
            @Override
            public void run() {
                showModel();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(26, this);
    }

    private void showModel() {
        // The house number comes from the no argument; without it, the file is named sketch.
        String houseNo = getArguments() == null ? null : getArguments().getString("no");
        File obj = buildObjFile(houseNo == null ? "sketch" : houseNo);
        if (obj == null) {
            showToast("绘制成型房间并保存后查看3d户型");
        } else {
            content.addView(new ModelView(getContext(), obj));
        }
    }

    private File buildObjFile(String houseNo) {
        DrawModel drawModel = FWApplication.getInstance().getDrawModel();
        if (drawModel == null) {
            return null;
        }
        // Output goes to a 3d folder under the app's external Downloads directory, created if
        // needed.
        File dir = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3d");
        dir.mkdirs();
        // The trailing slash is added to the folder path here; a false result means no model file,
        // and the caller shows a toast.
        boolean result = NativeLib.genObjFile(drawModel.modelToJson(true).toString(), houseNo,
                dir.getAbsolutePath() + "/", getContext().getAssets(), getContext().getFilesDir().getAbsolutePath());
        // The file is taken to be <folder>/<houseNo>.obj, and only when the native call reports
        // success.
        return result ? new File(dir, houseNo + ".obj") : null;
    }

    private static class ModelView extends View {
        private final ArrayList<float[]> vertices = new ArrayList<>();
        private final ArrayList<int[]> faces = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Rotation around the vertical axis in degrees, starting at 30.
         */
        private float yaw = 30;
        private float lastX;

        ModelView(Context context, File obj) {
            super(context);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(2);
            // A read error is only logged, keeping whatever vertices and faces were read before
            // it.
            try (BufferedReader reader = new BufferedReader(new FileReader(obj))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    // Only v and f lines are used; any other line is skipped.
                    if (parts[0].equals("v")) {
                        vertices.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    } else if (parts[0].equals("f")) {
                        int[] face = new int[parts.length - 1];
                        for (int i = 1; i < parts.length; i++) {
                            // Keeps the vertex index before any slash and turns OBJ's 1-based
                            // index into a 0-based one: f 1/1 2/2 3/3 gives {0, 1, 2}.
                            face[i - 1] = Integer.parseInt(parts[i].split("/")[0]) - 1;
                        }
                        faces.add(face);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /** x right, z towards the viewer turned by yaw, y up; seen 35 degrees from above. */
        private float[] project(float[] v, float[] center, float scale) {
            // Rotates x and z around the model center by yaw, then tilts the result by 35 degrees.
            // At yaw 0, a vertex one unit right of center gives rx 1 with rz and sy 0, so it lands
            // scale pixels right of the view center.
            double a = Math.toRadians(yaw);
            double x = v[0] - center[0];
            double z = v[2] - center[2];
            double rx = x * Math.cos(a) - z * Math.sin(a);
            double rz = x * Math.sin(a) + z * Math.cos(a);
            double tilt = Math.toRadians(35);
            double sy = (v[1] - center[1]) * Math.cos(tilt) - rz * Math.sin(tilt);
            // Screen y is flipped so that model up points up on screen.
            return new float[]{(float) (getWidth() / 2f + rx * scale), (float) (getHeight() / 2f - sy * scale)};
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Every 4 px of horizontal drag turns the model one degree; 40 px gives 10
                // degrees.
                yaw += (event.getX() - lastX) / 4;
                invalidate();
            }
            // lastX is updated on every event, including the first touch, so a drag is measured
            // from where the finger went down.
            lastX = event.getX();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (vertices.isEmpty()) {
                return;
            }
            // Cloned, so the bounds loop does not overwrite the first vertex.
            float[] min = vertices.get(0).clone();
            float[] max = vertices.get(0).clone();
            for (float[] v : vertices) {
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], v[i]);
                    max[i] = Math.max(max[i], v[i]);
                }
            }
            float[] center = {(min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2};
            // The largest size along any axis sets the scale.
            float extent = Math.max(Math.max(max[0] - min[0], max[2] - min[2]), max[1] - min[1]);
            // That size fills 70% of the shorter view side: an 800 px side and an extent of 10
            // give 56 px per unit. A flat or single-point model uses a scale of 1.
            float scale = extent <= 0 ? 1 : Math.min(getWidth(), getHeight()) * 0.7f / extent;
            for (int[] face : faces) {
                for (int i = 0; i < face.length; i++) {
                    float[] p = project(vertices.get(face[i]), center, scale);
                    // Joining each vertex to the next, and the last back to the first, outlines
                    // the face.
                    float[] q = project(vertices.get(face[(i + 1) % face.length]), center, scale);
                    canvas.drawLine(p[0], p[1], q[0], q[1], paint);
                }
            }
        }
    }
}
