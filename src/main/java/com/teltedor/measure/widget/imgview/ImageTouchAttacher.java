/*
 * Base for touch handlers of a measuring image view: the constructor installs the handler as the
 * view's touch listener. getDisplayRect and getSourceBitmap both work in view coordinates. They
 * apply the same padding offset and image matrix, so a subclass can relate a touch point to the
 * image content under it.
 */
package com.teltedor.measure.widget.imgview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片触控基类：挂在 ImageView 上接收触控，提供图片在视图中的显示区域和显示出的图像
 */
public abstract class ImageTouchAttacher implements View.OnTouchListener {

    private final MeasureImageView imgView;

    public ImageTouchAttacher(ImageView iv) {
        // The cast means the handler can only be built for a MeasureImageView; any other ImageView
        // throws ClassCastException.
        this.imgView = (MeasureImageView) iv;
        iv.setOnTouchListener(this);
    }

    public MeasureImageView getImgView() {
        return imgView;
    }

    /**
     * 图片在视图中的显示区域（视图坐标），没有图片时为空区域
     */
    public RectF getDisplayRect() {
        Drawable d = imgView.getDrawable();
        if (d == null) {
            return new RectF();
        }
        // The drawable's intrinsic bounds are mapped through a copy of the image matrix plus the
        // padding, so the view's own matrix is left unchanged. Example: a 100x50 drawable scaled
        // by 2 with left padding 10 maps to left 10, right 210.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix matrix = new Matrix(imgView.getImageMatrix());
        matrix.postTranslate(imgView.getPaddingLeft(), imgView.getPaddingTop());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * 按视图大小绘出的图片（不含标注），坐标与视图坐标一致
     */
    public Bitmap getSourceBitmap() {
        // The size is held to at least 1, because createBitmap rejects a zero width or height, as
        // a view has before layout. Only the drawable is drawn, through the same translate and
        // matrix the ImageView uses, so bitmap pixel (x, y) matches view point (x, y).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, imgView.getWidth()), Math.max(1, imgView.getHeight()),
                Bitmap.Config.ARGB_8888);
        Drawable d = imgView.getDrawable();
        if (d != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(imgView.getPaddingLeft(), imgView.getPaddingTop());
            canvas.concat(imgView.getImageMatrix());
            d.draw(canvas);
        }
        return bitmap;
    }
}
