/*
 * Robolectric tests of the flat-layout screen for a drawn house. Each test saves a house through
 * DrawnHouse and opens FLDisplayActivity with that house's number. It then clicks furniture and
 * toolbar views and sends touches to the FLDrawView, checking the furniture models held by the
 * view's life manager. The first test covers adding, dragging, rotating, mirroring, undo, redo and
 * delete. The second saves, parses the stored flat data and reopens the house. Both tests share
 * the open and touch helpers.
 */
package com.teltedor.measure.view.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.teltedor.measure.R;
import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.testing.DrawnHouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlatLayoutTest {

    @Test
    public void furnitureIsAddedMovedRotatedMirroredDeletedAndUndone() {
        DrawnHouse.save("HLF1");
        FLDisplayActivity screen = open("HLF1");
        FLDrawView view = (FLDrawView) screen.findViewById(R.id.fl_draw_view);
        ((ViewGroup) screen.findViewById(R.id.ll_fl_furniture)).getChildAt(0).performClick();
        // The first item in the furniture strip should add the single sofa as the only model,
        // centred in the room at about (200, 150) within 2 units.
        FurnitureModel sofa = view.getLifeManager().getModels().get(0);
        assertEquals("单人沙发", sofa.name);
        assertEquals(200, sofa.centerPoint.x, 2);  // the middle of the room
        assertEquals(150, sofa.centerPoint.y, 2);

        // dragged 20 px to the right on screen
        float[] at = {sofa.centerPoint.x, sofa.centerPoint.y};
        // The sofa's model coordinates go through the view's current matrix to give screen pixels,
        // so the touches land on it whatever zoom or pan the view starts with.
        view.getCurrentMatirx().mapPoints(at);
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(view, MotionEvent.ACTION_MOVE, at[0] + 20, at[1]);
        touch(view, MotionEvent.ACTION_UP, at[0] + 20, at[1]);
        float[] scale = new float[9];
        view.getCurrentMatirx().getValues(scale);
        // A 20 px drag on screen is divided by the matrix's x scale to get model units. At scale
        // 2, for example, the sofa moves 10 units, from 200 to 210.
        float movedX = 200 + 20 / scale[Matrix.MSCALE_X];
        assertEquals(movedX, sofa.centerPoint.x, 0.5f);

        // Rotate and mirror act on the sofa the drag left selected. Rotate takes it from 0 to 90
        // degrees.
        screen.findViewById(R.id.tv_fl_rotate).performClick();
        screen.findViewById(R.id.tv_fl_mirror).performClick();
        assertEquals(90, sofa.rotate, 0);
        assertTrue(sofa.mirror);
        // Drawing into a bitmap of the view's size runs the view's drawing with the rotated,
        // mirrored sofa. The test only needs this not to throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // Undo works backwards through the steps: first the mirror, then the rotate, then the drag
        // back to 200. The redo after them replays only the drag.
        screen.findViewById(R.id.tv_fl_undo).performClick();
        assertFalse(sofa.mirror);
        screen.findViewById(R.id.tv_fl_undo).performClick();
        assertEquals(0, sofa.rotate, 0);
        screen.findViewById(R.id.tv_fl_undo).performClick();
        assertEquals(200, sofa.centerPoint.x, 0.5f);
        screen.findViewById(R.id.tv_fl_redo).performClick();
        assertEquals(movedX, sofa.centerPoint.x, 0.5f);

        // a tap selects it again, delete removes it, undo brings it back
        touch(view, MotionEvent.ACTION_DOWN, at[0] + 20, at[1]);
        touch(view, MotionEvent.ACTION_UP, at[0] + 20, at[1]);
        screen.findViewById(R.id.tv_fl_delete).performClick();
        assertEquals(0, view.getLifeManager().getModels().size());
        screen.findViewById(R.id.tv_fl_undo).performClick();
        // Undoing the delete should restore the same sofa model as the first and only entry.
        assertEquals(sofa, view.getLifeManager().getModels().get(0));

        // the delete came after the undos: redo has only the delete left, not the undone rotate and mirror
        screen.findViewById(R.id.tv_fl_redo).performClick();
        screen.findViewById(R.id.tv_fl_redo).performClick();
        assertEquals(0, view.getLifeManager().getModels().size());
        assertFalse(view.getLifeManager().canRedo());
    }

    @Test
    public void theLayoutIsSavedToTheHouseAndReloaded() {
        DrawnHouse.save("HLF2");
        FLDisplayActivity screen = open("HLF2");
        FLDrawView view = (FLDrawView) screen.findViewById(R.id.fl_draw_view);
        ((ViewGroup) screen.findViewById(R.id.ll_fl_furniture)).getChildAt(7).performClick();
        screen.findViewById(R.id.tv_fl_rotate).performClick();
        // The model's no is kept so the furniture can be matched after the house is reloaded.
        String no = view.getLifeManager().getModels().get(0).no;
        screen.findViewById(R.id.tv_fl_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The saved layout is read back from the house stored under HLF2 and parsed with
        // FLDrawModel's own JSON parser.
        FLDrawModel saved = FLDrawModel.parseFromJson("HLF2", DrawnHouse.load("HLF2").getFlatData());
        assertEquals(10008, saved.getModels().get(0).type);  // the double bed
        assertEquals(90, saved.getModels().get(0).rotate, 0);

        // A second screen opened on the same house must load the saved furniture, with the same no
        // and the 90 degree rotation.
        FurnitureModel reloaded = ((FLDrawView) open("HLF2").findViewById(R.id.fl_draw_view)).getLifeManager().getModels().get(0);
        assertEquals(no, reloaded.no);
        assertEquals(90, reloaded.rotate, 0);
        // nothing changed since the save: back just closes
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Passes the house number as the "no" extra. setup() creates and resumes the activity, and
     * visible() attaches its window so views are laid out and have sizes, which the bitmap draw
     * relies on.
     */
    private static FLDisplayActivity open(String no) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FLDisplayActivity.class).putExtra("no", no);
        return Robolectric.buildActivity(FLDisplayActivity.class, intent).setup().visible().get();
    }

    private static void touch(FLDrawView view, int action, float x, float y) {
        // Builds a single-pointer event with down time and event time 0 and no meta state. It is
        // handed to onTouchEvent directly, not dispatched through the hierarchy, and is recycled
        // once handled.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
