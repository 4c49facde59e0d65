/*
 * Checks that the plan, facade, 3D and area fragments build their views from the draw model held
 * by the application. The open helper parses the sample asset into a DrawModel, sets it on the
 * application, hosts the given fragment in a bare FragmentActivity with "no" set to "HL1", and
 * returns the fragment's view. Every tab reads that shared model, so it must be set before the
 * fragment is added. The area test instead clears the model and posts event 26, the reload the
 * tabs listen for.
 */
package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.util.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Scanner;

/** The sketch's plan, facade and 3D tabs, each shown for the sample house (two rooms, 7 walls). */
@RunWith(RobolectricTestRunner.class)
public class SketchTabsTest {

    private View open(Fragment fragment) throws Exception {
        // The "\A" delimiter matches only at the input's start, so next() returns the whole asset
        // as one token.
        String sample = new Scanner(FWApplication.getInstance().getAssets().open("data2.json"), "UTF-8")
                .useDelimiter("\\A").next();
        FWApplication.getInstance().setDrawModel(new DrawModel(new JSONObject(sample).getString("data")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("no", "HL1");
        fragment.setArguments(args);
        // commitNow runs the fragment through creation at once, so getView is not null when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void the3dTabBuildsOneBoxPerWall() throws Exception {
        View root = open(new Model3DFragment());
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.fl_model3d)).getChildCount());
        // The 3D tab writes an OBJ file named after the "no" argument, here 3d/HL1.obj, under the
        // app's downloads directory.
        File obj = new File(FWApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3d/HL1.obj");
        // Only "v " lines are vertices; with 8 corners per box and 7 walls, 7 × 8 = 56.
        long vertices = Files.readAllLines(obj.toPath()).stream().filter(l -> l.startsWith("v ")).count();
        assertEquals(7 * 8, vertices);
    }

    @Test
    public void thePlanAndFacadeTabsDrawTheSketch() throws Exception {
        View plan = ((ViewGroup) open(new PlanFragment()).findViewById(R.id.fl_plan)).getChildAt(0);
        // A view has no size until it is laid out, so without this the draw would have no area to
        // paint.
        plan.layout(0, 0, 1080, 1600);
        // There is no assertion here: the test passes as long as drawing the plan throws nothing.
        plan.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));

        View facade = open(new ElevationFragment());
        assertTrue(facade.findViewById(R.id.facade_view).isShown());
        assertEquals(View.INVISIBLE, facade.findViewById(R.id.side_view).getVisibility());
    }

    @Test
    public void thePlanDrawsARoomAreaWithAFractionInACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, which the area label must survive while
        // drawing.
        Locale.setDefault(Locale.GERMANY);
        try {
            View plan = ((ViewGroup) open(new PlanFragment()).findViewById(R.id.fl_plan)).getChildAt(0);
            // 客厅's second corner a unit further out: its area has a fraction
            FWApplication.getInstance().getDrawModel().getRooms().get(0).points.get(1).x += 1;
            plan.layout(0, 0, 1080, 1600);
            plan.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
        } finally {
            // The default locale is process-wide, so it is restored even if drawing throws, to
            // keep later tests unaffected.
            Locale.setDefault(before);
        }
    }

    @Test
    public void theAreaTabTakesAReloadThatComesWithNoPlan() throws Exception {
        FWApplication.getInstance().setDrawModel(new DrawModel());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HouseAreaFragment area = new HouseAreaFragment();
        area.setArguments(new Bundle());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, area).commitNow();

        // Clearing the model after the tab is built makes the event 26 reload arrive with no plan
        // to show.
        FWApplication.getInstance().setDrawModel(null);
        EventBus.post(26);
        // idle runs the work that the event's handling posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) area.getView().findViewById(R.id.ll_root_area)).getChildCount());
        // closed, so the tab leaves the event bus before the next test
        host.pause().stop().destroy();
    }
}
