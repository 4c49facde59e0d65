/*
 * Covers site photos of a house: adding one through the manager's content picker, marking it in
 * the editor with a typed length line and a text sign, and uploading it to a test backend. Photos
 * are read back from the local database by house number through BaseDao. The editor is driven by
 * posting tool codes on EventBus and dispatching a synthetic drag to the MeasureImageView. photo
 * writes one grey PNG to the cache folder and reuses it, so byte comparisons against it hold.
 */
package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model.ImgMeasureModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.widget.imgview.MeasureImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SitePhotoTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * The application from the Robolectric environment, used for the cache folder and the storage
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPhotoAddedToAHouseIsListedForThatHouseOnly() throws Exception {
        HousePicManagerActivity manager = openManager("H1").get();
        manager.findViewById(R.id.ll_add_pic).performClick();
        // The add button must ask for content. The picker's request is answered with the PNG's
        // file Uri.
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        assertEquals(1, listed(manager));
        // A freshly built manager for the same house lists the photo again, while one for another
        // house lists none.
        assertEquals(1, listed(openManager("H1").get()));
        assertEquals(0, listed(openManager("H2").get()));
        HousePicModel saved = pics("H1").get(0);
        // The new photo's default name is 未命名, and the file at its localUrl holds exactly the
        // picked bytes.
        assertEquals("未命名", saved.picName);
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(new File(saved.localUrl).toPath()));
    }

    @Test
    public void aTypedLineAndATextSignAreSavedInThePhotosMarksAndComeBackOnReopening() throws Exception {
        // The picture row is written straight to the database, without going through the picker.
        HousePicModel pic = addPic("H3");
        ActivityController<HousePicEditActivity> editor = openEditor(pic.no);
        drawLine(editor.get(), "1200");
        placeText(editor.get(), "插座");
        editor.get().onBackPressed();
        // Back plus destroy lets the editor write its marks before the row is read.
        editor.pause().stop().destroy();

        // The saved marks hold the length 1200 and the text 插座, and a drawn copy of the photo is
        // written under img/ as <no>-drawn.jpg.
        ImgMeasureModel marks = ImgMeasureModel.fromJson(pics("H3").get(0).descFile);
        assertEquals(1200, marks.lineArray.get(0).lineContent);
        assertEquals("插座", marks.textSignArray.get(0).textContent);
        // The stored end point has x at most 1, while the reopened editor's exceeds 1, so stored
        // and loaded marks use different coordinate scales.
        assertTrue(marks.lineArray.get(0).endPoint.x <= 1f);
        assertTrue(new File(FileUtils.getStorageDir(app), "img/" + pic.no + "-drawn.jpg").isFile());
        ImgMeasureModel reopened = openEditor(pic.no).get().imageView.getDataModel();
        assertEquals(1200, reopened.lineArray.get(0).lineContent);
        assertEquals("插座", reopened.textSignArray.get(0).textContent);
        assertTrue(reopened.lineArray.get(0).endPoint.x > 1f);
    }

    @Test
    public void anEmptyZeroOrNonNumericLengthIsRefusedAndARangefinderReadingIsTakenWhole() throws Exception {
        HousePicEditActivity editor = openEditor(addPic("H4").no).get();
        final AtomicInteger lengths = new AtomicInteger();
        // Counts every event posted with code 35; none may arrive while all four entries are
        // refused.
        EventBus.register(35, new EventBus.EventListener() {
            @Override
            public void onEvent(int code, EventBus.Event event) {
                lengths.incrementAndGet();
            }
        });
        // Tries an empty entry, zero, a negative value and 12.5. Afterwards the last toast is the
        // not-less-than-0 message and the field is empty.
        for (String typed : new String[] {"", "0", "-5", "12.5"}) {
            ((EditText) editor.findViewById(R.id.et_pic_line_input)).setText(typed);
            editor.findViewById(R.id.img_pic_line_commit).performClick();
        }
        assertEquals(0, lengths.get());
        assertEquals("输入值不可以小于0", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) editor.findViewById(R.id.et_pic_line_input)).getText().toString());

        EventBus.StringData reading = new EventBus.StringData();
        reading.value = "1532.6";
        // A reading posted on code 17 fills the field with its whole part: 1532.6 shows as 1532,
        // not rounded up to 1533.
        EventBus.post(17, reading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1532", ((EditText) editor.findViewById(R.id.et_pic_line_input)).getText().toString());
    }

    @Test
    public void aSavedPhotoIsUploadedAndTheServerKeepsIt() throws Exception {
        Login.as("13900000009");
        final HousePicManagerActivity manager = openManager("H5").get();
        manager.findViewById(R.id.ll_add_pic).performClick();
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        ActivityController<HousePicEditActivity> editor = openEditor(pics("H5").get(0).no);
        drawLine(editor.get(), "800");
        // The right-hand button opens a rename dialog once the looper runs; the name is typed with
        // spaces around it.
        editor.get().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_pic_name)).setText(" 卫生间 ");
        rename.findViewById(R.id.tv_sure).performClick();
        editor.get().onBackPressed();
        editor.pause().stop().destroy();

        // Upload completes asynchronously, so the row is polled until it has a server URL and its
        // modify flag is back to 0.
        Login.until(() -> pics("H5").get(0).picUrl != null && pics("H5").get(0).isModify == 0);
        HousePicModel uploaded = pics("H5").get(0);
        // The stored name has its spaces trimmed, and the manager opened before editing already
        // shows it.
        assertEquals("卫生间", uploaded.picName);
        assertEquals(1, ImgMeasureModel.fromJson(uploaded.descFile).lineArray.size());
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.rv_house_pic);
        assertEquals("卫生间", ((HousePicAdapter) list.getAdapter()).getData().get(0).picName);
        File back = File.createTempFile("back", ".png");
        // Downloading the server's copy yields exactly the original PNG bytes.
        try (InputStream in = new URL(uploaded.picUrl).openStream()) {
            Files.copy(in, back.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(back.toPath()));
    }

    private static ActivityController<HousePicManagerActivity> openManager(String houseNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HousePicManagerActivity.class).putExtra("houseNo", houseNo);
        return Robolectric.buildActivity(HousePicManagerActivity.class, intent).setup();
    }

    private static int listed(HousePicManagerActivity manager) {
        return ((RecyclerView) manager.findViewById(R.id.rv_house_pic)).getAdapter().getItemCount();
    }

    private static List<HousePicModel> pics(String houseNo) {
        // Queries rows whose houseNo column equals the given house number.
        return new BaseDao<HousePicModel>().queryByEq(HousePicModel.class, "houseNo", houseNo);
    }

    private HousePicModel addPic(String houseNo) throws Exception {
        HousePicModel pic = new HousePicModel();
        // The number is built from the house, so H3 gives H3-P1; each house used here gets one
        // such photo.
        pic.no = houseNo + "-P1";
        pic.houseNo = houseNo;
        pic.picName = "客厅";
        pic.localUrl = photo().getPath();
        new BaseDao<HousePicModel>().save(pic);
        return pic;
    }

    /** The editor with the photo shown and its marks attached. */
    private static ActivityController<HousePicEditActivity> openEditor(String no) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HousePicEditActivity.class).putExtra("no", no);
        final ActivityController<HousePicEditActivity> editor = Robolectric.buildActivity(HousePicEditActivity.class, intent).setup();
        // Waits until the image view has its marks model before the editor is handed back.
        Login.until(() -> editor.get().imageView.getDataModel() != null);
        assertNotNull(editor.get().imageView.getDataModel());
        return editor;
    }

    /** Length mark (the toolbar posts 33), a drag across the photo, then the typed length. */
    private static void drawLine(HousePicEditActivity editor, String length) {
        EventBus.post(33);
        // A drag from (60, 240) to (200, 260) on the image view draws the line before its length
        // is typed.
        drag(editor.imageView, 60, 240, 200, 260);
        ((EditText) editor.findViewById(R.id.et_pic_line_input)).setText(length);
        editor.findViewById(R.id.img_pic_line_commit).performClick();
    }

    /** Text mark (the toolbar posts 38), a drag to place the sign, then the typed text. */
    private static void placeText(HousePicEditActivity editor, String text) {
        EventBus.post(38);
        drag(editor.imageView, 100, 200, 110, 220);
        ((EditText) editor.findViewById(R.id.et_pic_text_input)).setText(text);
        editor.findViewById(R.id.img_pic_text_commit).performClick();
    }

    private static void drag(MeasureImageView view, float x1, float y1, float x2, float y2) {
        // All events share one down time. Moves come every 20 ms at fifths of the way, so x runs
        // 88, 116, 144, 172, 200 for a drag from 60 to 200, and the up event at 120 ms ends on the
        // last point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs whatever the gesture posted to the main thread before the caller types.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 400 x 300 PNG in the cache folder. */
    private File photo() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        // The file is written once per cache folder and then reused, so later calls return the
        // same bytes that were picked or uploaded.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }
}
