/*
 * Lets the user pick reference images, shows them as thumbnails and uploads them one after
 * another. Position i in imageUrls matches child i of picContainer, and position 0 of each is the
 * add placeholder. Tapping the placeholder starts a gallery pick with request code 110. New images
 * arrive as type-30 events while the view is attached and are appended to both the list and the
 * container. startUpload sends each image that has a localPath but no server url. Each result puts
 * a success or fail icon on the image's thumbnail, and the last one posts a type-31 UploadEvent
 * with 1 when every image succeeded or 2 otherwise.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.avatar.FileService;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.view.quotation.BaseActivity;
import com.teltedor.measure.widget.RectProgressView;
import com.teltedor.measure.widget.LoadingDialog;
import com.android.volley.ext.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 功能描述：图片添加layout
 */
public class PicAddLayout extends LinearLayout implements AdapterView.OnItemClickListener, EventBus.EventListener {
    /**
     * Marker put in the placeholder's localPath; it is compared with equals to tell the add slot
     * apart from real images.
     */
    public static final String EMPTY_ADD_URL="test://empty_add";
    /**
     * Always starts with the placeholder entry, so real images begin at index 1.
     */
    public ArrayList<DesignModel.ImageUrl> imageUrls;
    private LinearLayout picContainer;
    private LayoutInflater inflater;
    public DesignEvaluateService picService;
    private String userId;
    private LoadingDialog progressDialog;
    /**
     * Reset by startUpload and set by any failed image; it decides whether the final event carries
     * 1 or 2.
     */
    private boolean hasUploadFailed;
    private Object lock=new Object();
    private int counter=0;
    /**
     * startUpload proceeds only while this equals 2; each newly added image sets it back to 2.
     */
    private int uploadState=2;
    /**
     * Empty until setOwner is called; sent with every upload and delete.
     */
    private String ownerId="";
    private String ownerType="";
    private int lastResultIndex=-1;
    /**
     * Created on the constructing thread, so the Runnables that simulateProgress posts run on that
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * Unlike the other constructors this one skips initData, which leaves inflater, picService and
     * imageUrls null.
     */
    public PicAddLayout(Context context) {
        super(context);
    }

    public PicAddLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public PicAddLayout(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    /**
     * Replaces the list with a new one holding only the placeholder; resetImages relies on this to
     * start over.
     */
    private void initData() {
        inflater=LayoutInflater.from(getContext());
        picService=new DesignEvaluateService();
        imageUrls=new ArrayList<>();
        DesignModel.ImageUrl imageUrl=new DesignModel.ImageUrl();
        imageUrl.localPath=EMPTY_ADD_URL;
        imageUrls.add(imageUrl);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.layout_design_pic_adds, null);
        addView(container);
        picContainer = (LinearLayout) container.findViewById(R.id.ll_pics_content);
        // The placeholder becomes child 0, which keeps views and list entries at matching
        // positions.
        addImageView(imageUrls.get(0));


    }

    /**
     * Only type 30 is handled; registration follows attach and detach.
     */
    @Override
    public void onEvent(int eventType, EventBus.Event event) {
        switch (eventType){
            case 30:
                handleEvent(event);
                break;
        }

    }

    private void handleEvent(EventBus.Event event) {
        if(event!=null){
            // The event must be an ImageEvent, or the cast throws.
            EventBus.ImageEvent imageEvent= (EventBus.ImageEvent) event;
            DesignModel.ImageUrl url = imageEvent.imageUrl;
            imageUrls.add(url);
            uploadState=2;//有新的图片被添加到容器里
            addImageView(url);
        }

    }

    /**
     * The placeholder keeps the layout's default image and hides its delete icon. Real images are
     * loaded from localPath at 66dp square. Only a click on the placeholder opens the gallery.
     */
    private void addImageView(final DesignModel.ImageUrl imageUrl) {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_pic_add_item, null);
        picContainer.addView(viewGroup);
        final ImageView imageView = (ImageView) viewGroup.findViewById(R.id.img_show);
        final ImageView img_delete = (ImageView) viewGroup.findViewById(R.id.img_delete_pic);
        if(EMPTY_ADD_URL.equals(imageUrl.localPath)){
            img_delete.setVisibility(GONE);
        }else{
            int size = AppUtils2.dpToPx(66, getContext());
            ImageUtils.loadImageSized(imageView,imageUrl.localPath,R.drawable.ic_addpic,R.drawable.ic_addpic,size,size);
        }

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击的是添加照片的占位图
                if(EMPTY_ADD_URL.equals(imageUrl.localPath)){
                    openGallery();
                }
            }
        });
        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image with a server url is deleted remotely and is removed locally only on
                // success. An image with no url is removed locally at once. Removing one entry
                // from both the list and the container shifts later items equally, so their
                // positions still match.
                if(!TextUtils.isEmpty(imageUrl.url)){
                    picService.deleteImage(ownerId, ownerType, imageUrl.url, new DesignEvaluateService.DesignCallback() {
                        @Override
                        public void onFailure(Object error) {
                            showDeleteError((String) error);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            removeItem((String) o);
                        }

                        public void removeItem(String s){
                            imageUrls.remove(imageUrl);
                            picContainer.removeView(viewGroup);
                        }
                        public void showDeleteError(String s){
                            Toast.makeText(getContext(),"删除失败,检查网络",Toast.LENGTH_SHORT).show();

                        }
                    });
                }else{
                    imageUrls.remove(imageUrl);
                    picContainer.removeView(viewGroup);}
            }
        });


    }

    /**
     * A background thread posts the values 10, 20 … 100, one every 400 ms (about 4 s in total). An
     * interrupt skips one step without advancing i, so the loop just carries on.
     */
    private void simulateProgress(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i < 100) {
                    try {
                        Thread.sleep(400);
                        i += 10;
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(finalI, index);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The count includes the placeholder, so 9 photos give size 10 and are refused, while 8 photos
     * give size 9 and one more may be picked. The context must be a BaseActivity, which receives
     * the pick result for code 110.
     */
    private void openGallery() {
        if(imageUrls.size()>9){
            Toast.makeText(getContext(),"最多可以选9张哦",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((BaseActivity)getContext()).startActivityForResult(intent, 110);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(30,this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(30, this);

    }

    /**
     * Copying url into localPath makes each entry show its remote image and count as already
     * uploaded, since uploadImage skips entries with a url. This changes the caller's objects, and
     * a null list is ignored.
     */
    public void addImageUrls(ArrayList<DesignModel.ImageUrl> images) {
        if(images!=null){
            for (int i = 0; i <images.size() ; i++) {
                images.get(i).localPath=images.get(i).url;
                addImageView(images.get(i));
                imageUrls.add(images.get(i));
            }
        }
    }

    /**
     * With only the placeholder, or when uploadState is not 2, success (1) is posted at once.
     * userId is read from config only the first time. The chain starts at 1 to skip the
     * placeholder, and the context must be a FragmentActivity.
     */
    public void startUpload(){
        if(imageUrls.size()<=1||uploadState!=2){
            EventBus.post(31, new EventBus.UploadEvent(1));
            return;
        }
        if(userId==null){
            userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", "");
        }
        progressDialog=new LoadingDialog((FragmentActivity) getContext());
        progressDialog.show("图片上传中");
        hasUploadFailed=false;
        uploadImage(1);
    }
    /**
     * Each next upload starts from inside the previous callback, so uploads run one at a time.
     * Entries without a localPath or already holding a url are skipped. When the last entry is
     * skipped, the dialog closes and the outcome is posted here. Otherwise markUploaded or
     * markUploadFailed posts it for the last index.
     */
    public void uploadImage(final int index){

        final DesignModel.ImageUrl url = imageUrls.get(index);
        final String path = url.localPath;
        // For example, with [placeholder, A with url, B new], index 1 is skipped and B at index 2
        // is uploaded.
        if(TextUtils.isEmpty(path)||(!TextUtils.isEmpty(url.url))){
            if(index+1<imageUrls.size()){
                uploadImage(index+1);
                return;
            }else{
                if(progressDialog!=null)progressDialog.dismiss();
                if(hasUploadFailed==false){
                    showToast("图片上传成功");
                    EventBus.post(31, new EventBus.UploadEvent(1));
                }else{
                    showToast("有图片上传失败,检测网络,重新提交");
                    EventBus.post(31, new EventBus.UploadEvent(2));
                }
                return;
            }
        }
        FileService.uploadDesignReference(path, userId
                , ownerType,
                ownerId, new HttpCallback() {
                    @Override
                    public void onStart() {
                        updateProgress(15,index);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onLoading(long total, long current) {
                        // Guards the division below when the total size is unknown.
                        if (total == 0) {
                            updateProgress(0,index);
                            return;
                        }
                        // Long math keeps large byte counts from overflowing; 512000 of 1024000
                        // gives 50.
                        int progress = (int) (current * 100L / total);

                        updateProgress(progress,index);
                    }

                    @Override
                    public void onResult(String s) {

                        // The response counts as a success only when it is non-empty and contains
                        // the substring "10000"; anything else marks this image failed and moves
                        // on.
                        if(!TextUtils.isEmpty(s)&&s.contains("10000")){
                            Gson gson=new Gson();
                            ResultMsg<DesignModel.ImageUrl> resultMsg = gson.fromJson((String) s, new TypeToken<ResultMsg<DesignModel.ImageUrl>>(){}.getType());
                            if(resultMsg!=null){
                                DesignModel.ImageUrl result = resultMsg.getdata();
                                markUploaded(result.url,index);
                                // The next image is sent only after this one is marked, so results
                                // arrive in list order.
                                if((index+1<imageUrls.size())){
                                    uploadImage(index+1);
                                }
                            }
                        }else{
                            markUploadFailed(index);
                            if((index+1<imageUrls.size())){
                            uploadImage(index+1);}
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        markUploadFailed(index);
                        if((index+1<imageUrls.size()))uploadImage(index+1);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

    }

    /**
     * Swaps the progress bar for the success icon and stores the server url, so a later
     * startUpload skips this image. At the last index it closes the dialog and posts 1, or 2 if an
     * earlier image failed.
     */
    private void markUploaded(String url,int index) {
        Log.d("uploadUrl",url);
        ((RectProgressView) picContainer.getChildAt(index).findViewById(R.id.progress_view)).setVisibility(GONE);
        ImageView childAt = (ImageView) picContainer.getChildAt(index).findViewById(R.id.img_upload_result);
        childAt.setVisibility(VISIBLE);
        childAt.setImageResource(R.drawable.icon_upload_succed);
        imageUrls.get(index).state=1;//表示已经是上传成功的
        imageUrls.get(index).url=url;
        if(progressDialog!=null&&index==imageUrls.size()-1)progressDialog.dismiss();
        if(lastResultIndex==-1){
            lastResultIndex=0;
        }
        if(index==imageUrls.size()-1&&hasUploadFailed==false){
            showToast("图片上传成功");
            EventBus.post(31, new EventBus.UploadEvent(1));
        }else if(index==imageUrls.size()-1){
            showToast("有图片上传失败,检测网络,重新提交");
            EventBus.post(31, new EventBus.UploadEvent(2));
        }
    }

    /**
     * Shows the fail icon and sets the failure flag; at the last index it closes the dialog and
     * posts 2.
     */
    private void markUploadFailed(int index) {
        Log.d("uploadUrl",index+"");
        ((RectProgressView) picContainer.getChildAt(index).findViewById(R.id.progress_view)).setVisibility(GONE);
        ImageView childAt = (ImageView) picContainer.getChildAt(index).findViewById(R.id.img_upload_result);
        childAt.setVisibility(VISIBLE);
        childAt.setImageResource(R.drawable.icon_upload_fail);
        hasUploadFailed=true;
        if(progressDialog!=null&&index==imageUrls.size()-1)progressDialog.dismiss();
        if(lastResultIndex==-1){
            lastResultIndex=0;
        }
        if(index==imageUrls.size()-1){
            showToast("有图片上传失败,检测网络,重新提交");
            EventBus.post(31, new EventBus.UploadEvent(2));
        }
    }
    private void showToast(String s1) {
        Toast.makeText(getContext(),s1,Toast.LENGTH_SHORT).show();
    }

    /**
     * The bar is visible only while progress is below 30 and then shows the raw value; at 30 or
     * more it is hidden. For example, onStart's 15 shows 15, while 45 sets 15 and then hides the
     * bar.
     */
    public void updateProgress(int progress, int index) {
        View parent = picContainer.getChildAt(index);
        final RectProgressView childAt = (RectProgressView) parent.findViewById(R.id.progress_view);
        childAt.setVisibility(VISIBLE);
        childAt.setProgress(progress>30?(progress-30):progress);
        if(progress>=30){
            childAt.setVisibility(GONE);
        }
    }

    /**
     * Stores the first argument as ownerId and the second as ownerType.
     */
    public void setOwner(String orderId, String houseId) {
        ownerId=orderId;
        ownerType=houseId;
    }

    /**
     * Drops each thumbnail's image reference without recycling the bitmap, then asks the VM to
     * collect. Any drawable that is shown must be a BitmapDrawable.
     */
    public void freeBitmaps() {
        if(picContainer!=null&&picContainer.getChildCount()>0){
            Logger.e("view","free bitmap");
            for (int i=0;i<picContainer.getChildCount();i++){
                ViewGroup root = (ViewGroup) picContainer.getChildAt(i);
                ImageView imgShow = (ImageView) root.findViewById(R.id.img_show);
                if(imgShow!=null){
                    Drawable drawable = imgShow.getDrawable();
                    if(drawable!=null){
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if(bitmap!=null&&!bitmap.isRecycled()){
                            imgShow.setImageBitmap(null);
                        }
                    }

                }
            }
            System.gc();
        }
    }

    /**
     * Does nothing before inflation or for a null or empty list. Otherwise it rebuilds the
     * placeholder, removes the first entry from the caller's list and adds the rest as
     * already-uploaded images.
     */
    public void resetImages(ArrayList<DesignModel.ImageUrl> images) {
        if(picContainer!=null&&images!=null&&images.size()>0){
            picContainer.removeAllViews();
            initData();
            addImageView(imageUrls.get(0));
            images.remove(0);
            addImageUrls(images);
        }
    }
}
