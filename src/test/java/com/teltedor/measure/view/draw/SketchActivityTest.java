package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.testing.DrawnHouse;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.SketchToolsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The sketch editor as HouseDetailFragment and HouseManagerActivity open it, driven by touch and keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SketchActivityTest {
    private ActivityController<SketchActivity> controller;
    private SketchActivity activity;
    private DrawViewNew view;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A new house row and its sketch, as HouseDetailFragment saves and opens it. */
    private void openNewSketch(String no) {
        HouseLayout house = new HouseLayout();
        house.setNo(no);
        house.setCommunity_name("Garden Court");
        new BaseDao<HouseLayout>().insert(house);
        Intent intent = new Intent(FWApplication.getInstance(), SketchActivity.class)
                .putExtra("no", no).putExtra("newFlag", true).putExtra("community", "Garden Court");
        activity = open(intent);
        attachSurface();
    }

    private void attachSurface() {
        view = (DrawViewNew) activity.findViewById(R.id.sketch_draw_view);
        // The platform's surface: Robolectric's holder gives no canvas, so one on a bitmap stands in.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(bitmap) : null));
    }

    private SketchActivity open(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(SketchActivity.class, intent).setup();
        idle(600);
        return controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        idle(100);
    }

    private float[] screen(float x, float y) {
        float[] p = {x, y};
        view.getTouchListener().inverseMatrix.mapPoints(p);
        return p;
    }

    private void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    private void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        idle(400);
    }

    private void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, new float[]{from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5});
        }
        touch(MotionEvent.ACTION_UP, to);
        idle(50);
    }

    private static final int[] DIGITS = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
            R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};

    /** Presses the keys on the open keypad. */
    private void press(int... keys) {
        DialogFragment keypad = (DialogFragment) activity.getFragmentManager().findFragmentByTag("keyboardfragment");
        assertNotNull(keypad);
        for (int key : keys) {
            keypad.getDialog().findViewById(key).performClick();
        }
        idle(50);
    }

    /** Types a length on the open keypad, then OK. */
    private void type(int... keys) {
        press(keys);
        press(R.id.tv_ok);
    }

    private DrawModel model() {
        return FWApplication.getInstance().getDrawModel();
    }

    /** From the entrance door's right corner (tapped to start there): 1000 right, then 2000 down. */
    private void drawTwoWalls() {
        CornerModel doorEnd = model().getCorners().get(1);
        tap(screen(doorEnd.x, doorEnd.y));
        drag(screen(doorEnd.x, doorEnd.y), screen(doorEnd.x + 100, doorEnd.y));
        type(R.id.tv_one, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero);
        CornerModel corner = view.getStartPoint();
        drag(screen(corner.x, corner.y), screen(corner.x, corner.y + 100));
        type(R.id.tv_two, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero);
    }

    /** Two walls, then a tap on the close mark the sketch offers. */
    private void drawRoom() {
        drawTwoWalls();
        view.redraw();
        RectF close = view.getCloseRects().get(0);
        tap(new float[]{close.centerX(), close.centerY()});
    }

    @Test
    public void typedLengthsDrawAClosedRoom() {
        openNewSketch("HL-S1");
        drawRoom();
        assertEquals(1, model().getRooms().size());
        // 1800 × 2000 mm: the two typed walls, the door's wall and the two that close it.
        assertEquals(5, model().getWalls().size());
        assertEquals(3.6f, model().getRoomArea(model().getRooms().get(0)), 0.001f);
    }

    @Test
    public void aDoorOnAWallIsAddedAndATooWideOneIsRefused() {
        openNewSketch("HL-S2");
        drawRoom();
        WallModel right = model().getWalls().get(2);
        door(right, 9, 0, 0);
        assertEquals(2, model().getOpenings().size());
        assertEquals(right.name, model().getOpenings().get(1).wallName);
        assertEquals(900f, model().getOpenings().get(1).width, 0f);

        // 1800 wide with a 500 margin passes the 2000 wall's end: the keypad refuses it.
        door(right, 1, 8, 0, 0);
        assertEquals("宽度加边距不能超过墙长", ShadowToast.getTextOfLatestToast());
        assertEquals(2, model().getOpenings().size());
    }

    /** The door tool, dragged onto the wall's middle; on the keypad the width, margin 500, the thickness tab, OK. */
    private void door(WallModel wall, int... widthDigits) {
        pick(R.id.tv_doors);
        PointF mid = new PointF((wall.startCorner.x + wall.endCorner.x) / 2, (wall.startCorner.y + wall.endCorner.y) / 2);
        drag(screen(mid.x - 40, mid.y + 20), screen(mid.x, mid.y));
        int[] keys = new int[widthDigits.length + 6];
        for (int i = 0; i < widthDigits.length; i++) {
            keys[i] = DIGITS[widthDigits[i]];
        }
        System.arraycopy(new int[]{R.id.tv03, R.id.tv_five, R.id.tv_zero, R.id.tv_zero, R.id.tv05, R.id.tv_ok}, 0, keys, widthDigits.length, 6);
        press(keys);
    }

    /** Opens the tools and touches the icon of one tool, as the user picks it. */
    private void pick(int toolId) {
        activity.findViewById(R.id.iv_sketch_tools).performClick();
        SketchToolsView tools = (SketchToolsView) activity.findViewById(R.id.sketch_tools);
        int[] at = new int[2];
        tools.findViewById(toolId).getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        tools.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
    }

    /** The room tool dragged in front of the entrance door; on the keypad wall 1 3000, wall 2 4000, OK. */
    @Test
    public void aQuickRoomTypedByItsWallsIsBuiltOnTheDoor() {
        openNewSketch("HL-S7");
        pick(R.id.iv_room);
        CornerModel door = model().getCorners().get(1);
        drag(screen(door.x, door.y + 40), screen(door.x, door.y + 200));
        press(R.id.tv01, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(1, model().getRooms().size());
        assertEquals(12f, model().getRoomArea(model().getRooms().get(0)), 0.01f);
    }

    /** The beam tool dragged onto the room's right wall, on the keypad width 300 and 2400 off the ground; then an arc wall. */
    @Test
    public void aBeamAndAnArcWallArePlacedOnWalls() {
        openNewSketch("HL-S8");
        drawRoom();
        WallModel right = model().getWalls().get(2);
        pick(R.id.tv_beams);
        PointF mid = new PointF((right.startCorner.x + right.endCorner.x) / 2, (right.startCorner.y + right.endCorner.y) / 2);
        drag(screen(mid.x - 40, mid.y + 20), screen(mid.x - 5, mid.y));
        press(R.id.tv01, R.id.tv_three, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_two, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(1, model().getBoxes().size());
        assertEquals(2003, model().getBoxes().get(0).boxesType);
        assertEquals(300f, model().getBoxes().get(0).width, 0f);
        assertEquals(2400f, model().getBoxes().get(0).offGroundHeight, 0f);

        // The arc wall tool on a wall that closed the room: its length comes filled in, depth 300, OK.
        WallModel closing = model().getWalls().get(3);
        pick(R.id.tv_arc_wall);
        mid = new PointF((closing.startCorner.x + closing.endCorner.x) / 2, (closing.startCorner.y + closing.endCorner.y) / 2);
        drag(screen(mid.x - 40, mid.y - 20), screen(mid.x + 20, mid.y + 20));
        press(R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        WallModel arc = model().getWallByName(closing.name);
        assertEquals(1, arc.isArcwall);
        assertEquals(300f, arc.stretchLength, 0f);
    }

    /**
     * A double tap on the room's label picks its function in RoomFragment; the text tool dropped
     * inside the room takes the typed text in EditTextDialog.
     */
    @Test
    public void aRoomIsNamedAndATextMarkAdded() {
        openNewSketch("HL-S9");
        drawRoom();
        RoomModel room = model().getRooms().get(0);
        float[] label = screen(room.labelX, room.labelY);
        touch(MotionEvent.ACTION_DOWN, label);
        touch(MotionEvent.ACTION_UP, label);
        idle(100);
        touch(MotionEvent.ACTION_DOWN, label);
        touch(MotionEvent.ACTION_UP, label);
        idle(400);
        AlertDialog rooms = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("roomFragment")).getDialog();
        shadowOf(rooms.getListView()).performItemClick(2);
        assertEquals(AppConfig.ROOM_NAMES.get("2"), room.funcName);

        pick(R.id.tv_weak_box);
        drag(screen(room.labelX + 40, room.labelY + 40), screen(room.labelX + 60, room.labelY + 300));
        AlertDialog text = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("edittextfragment")).getDialog();
        ((EditText) shadowOf(text).getView()).setText("Gas meter");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(1, model().getTexts().size());
        assertEquals("Gas meter", model().getTexts().get(0).textString);
    }

    @Test
    public void undoRemovesTheLastWallAndRedoRestoresIt() {
        openNewSketch("HL-S3");
        drawTwoWalls();
        // the door's own wall and the two typed
        assertEquals(3, model().getWalls().size());

        ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.sketch_bottom);
        bottom.getChildAt(0).performClick();
        assertEquals(2, model().getWalls().size());
        bottom.getChildAt(1).performClick();
        assertEquals(3, model().getWalls().size());
        assertEquals(2000f, model().getWalls().get(2).distance, 0f);
    }

    @Test
    public void saveWritesTheModelToTheHouseRow() throws Exception {
        openNewSketch("HL-S4");
        drawRoom();
        activity.findViewById(R.id.iv_right_2).performClick();
        assertEquals("已保存成功", ShadowToast.getTextOfLatestToast());
        HouseLayout row = DrawnHouse.load("HL-S4");
        assertEquals(3.6f, row.getArea(), 0.001f);
        assertEquals(0, row.getYun_flag());
        DrawModel saved = new DrawModel(row.getData());
        assertEquals(1, saved.getRooms().size());
        assertEquals(5, saved.getWalls().size());
    }

    /** A text mark added to a saved house, then the activity recreated, as after a configuration change. */
    @Test
    public void theOpenSketchComesBackWhenTheActivityIsRecreated() throws Exception {
        DrawnHouse.save("HL-S10");
        activity = open(new Intent(FWApplication.getInstance(), SketchActivity.class).putExtra("no", "HL-S10"));
        attachSurface();
        Login.until(() -> view.getTouchListener().getDrawModel() != null);
        RoomModel room = model().getRooms().get(0);
        pick(R.id.tv_weak_box);
        drag(screen(room.labelX + 40, room.labelY + 40), screen(room.labelX + 60, room.labelY + 200));
        AlertDialog text = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("edittextfragment")).getDialog();
        ((EditText) shadowOf(text).getView()).setText("Gas meter");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Login.until(() -> PreferenceStore.getInstance().getString("sketch_data", "").contains("Gas meter"));

        // as the platform relaunches it: state saved, the old one destroyed, then the new one created
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(SketchActivity.class, activity.getIntent()).setup(state);
        idle(600);
        assertNotNull(model());
        assertEquals("Gas meter", model().getTexts().get(0).textString);
    }

    /** A sketch whose house row is gone: saving from the unsaved dialog fails, and the sketch stays open. */
    @Test
    public void aFailedSaveFromTheUnsavedDialogKeepsTheSketchOpen() {
        openNewSketch("HL-S11");
        drawRoom();
        new BaseDao<HouseLayout>().deleteByEq(HouseLayout.class, "no", "HL-S11");
        activity.onBackPressed();
        idle(50);
        AlertDialog ask = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("deleteFragment")).getDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(activity.isSaveable());
    }

    @Test
    public void theNumberSwitchScreenshotAndShareAnswerTheirButtons() {
        openNewSketch("HL-S6");
        activity.findViewById(R.id.img_num_switch).performClick();
        assertFalse(PreferenceStore.getInstance().getBoolean("num_switch", true));
        activity.findViewById(R.id.img_screen_save).performClick();
        assertEquals("图片已生成,请到相册进行查看", ShadowToast.getTextOfLatestToast());
        // share is for members only
        activity.findViewById(R.id.img_share).performClick();
        assertEquals(activity.getString(R.string.user_notactive_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each tab as the hub opens it: SketchActivity with the tab's type, here on an x86 phone with
     * GLES 3 as the 3D tab asks. The area list (4) is stopped by its blanked colour literal.
     */
    @Test
    public void eachTabOpens() throws Exception {
        DrawnHouse.save("HL-S5");
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) FWApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        String abi = Build.SUPPORTED_ABIS[0];
        Build.SUPPORTED_ABIS[0] = "x86";
        try {
            String[] tabs = {"SketchFragment", "Model3DFragment", "PlanFragment", "ElevationFragment"};
            for (int type = 0; type < tabs.length; type++) {
                // the house's model is published with event 26, which the tabs wait for
                AtomicBoolean loaded = new AtomicBoolean();
                EventBus.EventListener onLoad = (code, event) -> loaded.set(true);
                EventBus.register(26, onLoad);
                activity = open(new Intent(FWApplication.getInstance(), SketchActivity.class)
                        .putExtra("no", "HL-S5").putExtra("type", type).putExtra("isBack", true));
                Login.until(loaded::get);
                EventBus.unregister(26, onLoad);
                idle(100);
                assertNotNull(tabs[type], activity.getSupportFragmentManager().findFragmentByTag(tabs[type]));
                if (type == 1) {
                    // the 3D view, built once the house's model has loaded
                    assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_model3d)).getChildCount());
                } else if (type == 2) {
                    // the plan, drawn once the house's model has loaded
                    View plan = ((ViewGroup) activity.findViewById(R.id.fl_plan)).getChildAt(0);
                    plan.layout(0, 0, 1080, 1600);
                    int[] paths = {0};
                    plan.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)) {
                        @Override
                        public void drawPath(Path path, Paint paint) {
                            paths[0]++;
                        }
                    });
                    assertTrue(paths[0] > 0);
                }
            }
        } finally {
            Build.SUPPORTED_ABIS[0] = abi;
        }
    }
}
