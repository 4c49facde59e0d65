/*
 * Shows the user's avatar and lets them replace it with a gallery image or a camera shot. The
 * avatar is read from the img folder of the app storage dir. If that file is missing, it is
 * downloaded and checked again after a delay. Picking opens a bottom popup whose choices start
 * activities with request codes 1 (gallery) and 2 (camera). onActivityResult decodes the result
 * into the shared selectedBitmap field, displays it and calls saveAvatar, which writes the file
 * and uploads it. selectedBitmap is recycled in onDestroy.
 */
package com.teltedor.measure.view.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.HttpCallback;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.avatar.FileService;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.FileUtils;

import org.json.JSONObject;

import java.io.File;

public class ChangePhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivChange;
    private ImageView ivPic;
    private PopupWindow popupWindow;
    private Bitmap selectedBitmap;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephoto);
        bindViews();
        loadUserPhoto();
    }

    private void loadUserPhoto() {
        // Must match the name saveAvatar writes, "user_photo.jpg" under the img folder of the
        // storage dir; both sides build this path the same way.
        File photoFile = new File(FileUtils.getStorageDir(this) + "/img/user_photo.jpg");
        if(!photoFile.exists()){
            //如果头像文件不存在，则从网络加载
            String photoUrl = AppUtils2.getConfig(getApplicationContext(), "avatar", "");
            // The download gives this screen no completion signal, so the file is simply checked
            // again after a fixed 1500 ms. If it is still missing then, nothing is shown until the
            // screen is opened again.
            ImageUtils.downloadAndSave(photoUrl,"user_photo.jpg",getApplicationContext());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt from the application context, because the runnable may fire after
                    // the activity state has changed.
                    File photoFile = new File(FileUtils.getStorageDir(getApplicationContext()) + "/img/user_photo.jpg");
                    if(photoFile.exists()){
                        Bitmap bitmap = AppUtils2.loadBitmapFile(photoFile, FWApplication.getInstance());
                        ivPic.setImageBitmap(bitmap);
                    }
                }
            }, 1500);
        }
        else{
            Bitmap bitmap = AppUtils2.loadBitmapFile(photoFile, FWApplication.getInstance());
            ivPic.setImageBitmap(bitmap);

        }
    }

    private void bindViews(){
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivChange = (ImageView) findViewById(R.id.iv_change);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        ivBack.setOnClickListener(this);
        ivChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_change:
                showPickDialog();
                break;
        }
    }

    /**
     * 显示选择照片的对话框。
     * 底部弹出，用户可以通过相册或者相机来选择图片
     */
    public void showPickDialog(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View pop = layoutInflater.inflate(R.layout.phone_type, null);

        // The popup spans the full width and is 290 scaled units tall. Its children are placed by
        // absolute top margins in the same units: gallery 35, first divider 96, camera 131, second
        // divider 192, cancel 227. All of them fall inside 290, so a change to the height must
        // keep these margins below it.
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.scaleSize(290, this));

        TextView systemPic = (TextView) pop.findViewById(R.id.system_pic);
        TextView camera = (TextView) pop.findViewById(R.id.camera);
        TextView cancel = (TextView) pop.findViewById(R.id.cancel);
        View fence1 = pop.findViewById(R.id.fence1);
        View fence2 = pop.findViewById(R.id.fence2);
        RelativeLayout.LayoutParams pic = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.scaleSize(1, this));
        pic.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pic.topMargin = AppUtils2.scaleSize(96, this);
        fence1.setLayoutParams(pic);//分割线的位置

        RelativeLayout.LayoutParams pic1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pic1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pic1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pic1.topMargin = AppUtils2.scaleSize(35, this);
        systemPic.setLayoutParams(pic1);//系统图像的位置
        systemPic.setGravity(Gravity.CENTER);
        AppUtils2.scaleTextSize(systemPic, this);

        RelativeLayout.LayoutParams pic2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.scaleSize(1, this));
        pic2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pic2.topMargin = AppUtils2.scaleSize(192, this);
        fence2.setLayoutParams(pic2);//第二个分割线的位置

        RelativeLayout.LayoutParams pic3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pic3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pic3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pic3.topMargin = AppUtils2.scaleSize(131, this);
        camera.setLayoutParams(pic3);
        camera.setGravity(Gravity.CENTER);
        AppUtils2.scaleTextSize(camera, this);

        RelativeLayout.LayoutParams pic4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pic4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pic4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pic4.topMargin = AppUtils2.scaleSize(227, this);
        cancel.setLayoutParams(pic4);
        cancel.setGravity(Gravity.CENTER);
        AppUtils2.scaleTextSize(cancel, this);

        // Being focusable with a background drawable lets the back key and outside taps dismiss
        // the popup. Each dismissal runs the listener below.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.BLACK);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(ivPic, Gravity.BOTTOM, 0, 0);
        //设置背景变暗
        setWindowAlpha(0.5f);
        //监听退出
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景变亮
                setWindowAlpha(1.0f);
            }
        });

        //系统图片
        systemPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks a gallery pick in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,1);
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output URI is passed to the camera, so it returns only a small thumbnail in
                // the "data" extra. Case 2 reads that thumbnail.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                //记录图片存储位置的 imageUri
                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                startActivityForResult(intent,2);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code chosen in the popup decides how the result is read: 1 is a content URI,
        // 2 is a thumbnail bitmap.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if(resultCode != Activity.RESULT_OK){
                    break;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    ContentResolver resolver = getContentResolver();
                    // The content URI is resolved to a file path through the DATA column, because
                    // the image is then decoded from the file path.
                    Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null, null);
                    cursor.moveToFirst();
                    String imgPath = cursor.getString(0);
                    cursor.close();
                    //使用 RGB_565 读取图片，减少内存占用
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 takes 2 bytes per pixel instead of the 4 that ARGB_8888 takes, and a
                    // sample size of 1 keeps full resolution. A 4000×3000 photo therefore needs
                    // about 24 MB instead of 48 MB.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inSampleSize = 1;
                    selectedBitmap = BitmapFactory.decodeFile(imgPath, opts);
                    ivPic.setImageBitmap(selectedBitmap);
                    saveAvatar();
                    popupWindow.dismiss();
                }
                else {
                    Toast.makeText(getApplicationContext(), "图片不存在,请重新选择", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if(resultCode != Activity.RESULT_OK){
                    break;
                }
                // The thumbnail is used only while external storage is mounted. Otherwise the
                // result is ignored and the popup stays open.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    selectedBitmap = (Bitmap) data.getExtras().get("data");
                    ivPic.setImageBitmap(selectedBitmap);
                    saveAvatar();
                    popupWindow.dismiss();
                }
                break;
        }

    }

    /**
     * The picked picture becomes the avatar: written where this screen and Home read it, then
     * uploaded; the URL that the server answers is kept with the user's info.
     */
    private void saveAvatar() {
        final UserManager userManager = new UserManager(this);
        UserInfo userInfo = userManager.getUserInfo();
        // The bitmap is written twice: as user_photo.jpg, which loadUserPhoto reads and the upload
        // below sends, and under the user's id. Writing must come before the upload, since the
        // upload reads the file from disk.
        ImageUtils.saveBitmap(this, null, "user_photo.jpg", selectedBitmap, false);
        ImageUtils.saveBitmap(this, null, userInfo.user_id + ".jpg", selectedBitmap, false);
        String path = FileUtils.getStorageDir(this) + "/img/user_photo.jpg";
        FileService.uploadAvatar(path, userInfo.user_id, String.valueOf(System.currentTimeMillis()), new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // On "10000", the new avatar_url from the reply's data object is stored. User
                    // info is fetched again here, so any other fields saved since the upload began
                    // are kept. A different code, or a parse error, falls through to onError(null)
                    // and shows the failure toast.
                    if ("10000".equals(json.optString("code"))) {
                        UserInfo info = userManager.getUserInfo();
                        info.avatar_url = json.getJSONObject("data").getString("avatar_url");
                        userManager.saveUserInfo(info);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onError(null);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }
        });
    }

    /**
     * 设置屏幕背景透明度
     */
    public void setWindowAlpha(float alpha) {
        // The alpha applies to the whole activity window, which gives the dimming effect behind
        // the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 缩放图片
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int desWidth, int desHeight){
        // The x and y scale are computed separately, so the aspect ratio is not kept. Scaling
        // 200×100 to 100×100 gives sx 0.5 and sy 1.0. Passing filter = true smooths the resampled
        // pixels.
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float)desWidth)/srcWidth, ((float)desHeight)/srcHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory at once. After this the bitmap must not be drawn, and
        // the image view still refers to it only because the activity is being destroyed.
        if(selectedBitmap != null){
            selectedBitmap.recycle();
        }
    }
}
