/*
 * Tests the profile screen against the Backend rule. The first test saves a nickname and a city,
 * checks the save toast and the nickname kept by UserManager, then logs in again through
 * ActiveCodeApi.requestLogin and checks both fields in the server's reply. The second test taps
 * the avatar row and builds ChangePhotoActivity from the intent that started. It picks camera from
 * the latest popup window and feeds back a 4x4 bitmap as the camera result. It then expects that
 * bitmap on screen, a non-empty file under img named by the user id, and the local avatar URL
 * matching the one a fresh login returns.
 */
package com.teltedor.measure.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Home's profile screen: nickname and city saved on the server and the device; the avatar picker. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void nicknameAndCityAreSavedOnTheServerAndTheDevice() throws Exception {
        Login.as("13900000031");
        AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("老王");
        ((EditText) activity.findViewById(R.id.et_city)).setText("杭州");
        // Cleared so the wait ends only on the toast from this save.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_save).performClick();
        Login.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老王", new UserManager(RuntimeEnvironment.getApplication()).getUserInfo().first_name);

        AtomicReference<UserInfo> again = new AtomicReference<>();
        // Uses the pw-plus-number password that these tests log in with; the first argument is the
        // current time in milliseconds as text.
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", "13900000031", "pw13900000031", "",
                msg -> again.set(((ResultMsg<UserInfo>) msg).getdata()), error -> { });
        assertEquals("老王", Backend.await(again).first_name);
        assertEquals("杭州", again.get().city);
    }

    @Test
    public void theAvatarRowOpensThePickerWhoseCameraPictureBecomesTheAvatar() throws Exception {
        String userId = Login.as("13900000032");
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        about.findViewById(R.id.rl_avatar).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        ChangePhotoActivity photo = Robolectric.buildActivity(ChangePhotoActivity.class, next).setup().get();
        photo.findViewById(R.id.iv_change).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera).performClick();
        // Storage is reported mounted before the camera result arrives, when the picture gets
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera intent is the next one the photo screen started, and the result carries the
        // bitmap under the extra "data".
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        // assertSame requires the very Bitmap object that was delivered, not an equal one.
        assertSame(picture, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_pic)).getDrawable()).getBitmap());

        // written where Home reads it, uploaded, and the server's URL kept with the user's info
        assertTrue(new File(FileUtils.getStorageDir(photo) + "/img/" + userId + ".jpg").exists());
        assertTrue(new File(FileUtils.getStorageDir(photo) + "/img/" + userId + ".jpg").length() > 0);
        UserManager users = new UserManager(RuntimeEnvironment.getApplication());
        // The upload and the URL update finish after the click returns, so the check waits for a
        // non-empty avatar_url before comparing it with the server.
        Login.until(() -> !users.getUserInfo().avatar_url.isEmpty());
        AtomicReference<UserInfo> again = new AtomicReference<>();
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", "13900000032", "pw13900000032", "",
                msg -> again.set(((ResultMsg<UserInfo>) msg).getdata()), error -> { });
        assertEquals(Backend.await(again).avatar_url, users.getUserInfo().avatar_url);
    }
}
