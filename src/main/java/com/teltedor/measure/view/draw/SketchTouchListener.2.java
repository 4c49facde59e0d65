package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.q;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.util.common.DensityUtils;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.common.ScreenUtils;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.KeyboardDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

// Handles touch input on the sketch view.
public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {

    private static final int TOUCH_TOLERANCE = 6;

    private boolean autoJoin = true;
    private static final String TAG = "SketchTouchListener";

    private int drawType;
    private GestureDetector gestureDetector;

    private DrawModel drawModel;
    private Context context;
    private DrawViewNew drawView;
    private WallModel selectedWall;
    public int activeIndex = -1;

    private int editIndex = -1;
    private int editState = -1;

    private ArrayList<DrawModel> undoList = new ArrayList<>();
    private ArrayList<DrawModel> redoHistory = new ArrayList<>();

    public PointF touchPoint;

    /**
     * matrix holds the snapshot taken when an animation starts, and inverseMatrix is the transform
     * that each frame rewrites. Both translateView and animateZoom use matrix.
     */
    public Matrix matrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public float scale = 1.0f;
    public float savedZoom = 0;
    public float minScale2;

    private void showKeyboardDialog(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        KeyboardDialogFragment dialog = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);

        if (selectedWall != null && selectedWall.isArcwall == 1) {
            bundle.putInt("onArcWall", 1);
        }

        bundle.putSerializable("referWall", selectedWall);

        OpeningModel openingModel  = drawView.getTempOpeningModel();
        putOpeningDefaults(bundle, openingModel, selectedWall);

        dialog.setArguments(bundle);
        dialog.show(((android.support.v4.app.n) context).getFragmentManager(), "keyboardfragment");

        dialog.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel model) {
                // The temporary opening can be gone by the time the user confirms. In that case
                // the edit state is reset and nothing is drawn.
                if (drawView.getTempOpeningModel() == null) {
                    drawView.setTempOpendingMode(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.refresh();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }

                OpeningModel createModel = applyKeyboardValues(model, drawView.getTempOpeningModel());
                //绘制完成后的回调
                HashMap<String, Object> result;
                result = (HashMap<String, Object>) drawModel.drawOpening(selectedWall, createModel, false);

                // Type 1007 takes its own path. It adds the model that was built here rather than
                // result's "openModel", and it also clears the edit, delete and start-point state.
                if (createModel.openingType == 1007) {
                    handleOpeningResult(createModel, result);
                    return;
                }

                if ("2".equals(result.get("flag"))) // draw success
                {
                    OpeningModel b;
                    b = (OpeningModel) result.get("openModel");
                    // Type 1006 is held back here. It is added only after createArcWindow succeeds
                    // further down.
                    if (b.openingType != 1006)
                        drawModel.addOpeningModel((OpeningModel) result.get("openModel"));

                    // points[0] and points[1] are the ends of the opening. Types 1003 and 1005
                    // below also read points[4] and points[5], so they need at least six points.
                    b.startCorner = drawModel.getCornerModel(b.points.get(0));
                    b.endCorner = drawModel.getCornerModel(b.points.get(1));
                    if (b.openingType == 1003 || b.openingType == 1005) {
                        b.x = (b.startCorner.x + b.endCorner.x) / 2;
                        b.y = (b.startCorner.y + b.endCorner.y) / 2;

                        PointF p1 = b.points.get(4);
                        PointF p2 = b.points.get(5);

                        CornerModel aa1 = drawModel.getCornerModel(p1);
                        CornerModel aa2 = drawModel.getCornerModel(p2);
                        // The type is set before the corners are added, so they go into the model
                        // as type 3.
                        aa1.type = 3;
                        aa2.type = 3;

                        drawModel.addCorner(aa1);
                        drawModel.addCorner(aa2);

                        if (drawView.getStartPoint() != null) {
                            drawView.setStartPoint(aa1);
                        }

                        WallModel wall = drawModel.getWallByName(b.wallName);
                        // The wall is kept at least as long as the opening is thick.
                        if (wall != null && wall.length < b.thick) {
                            wall.length = b.thick;
                        }
                    } else if (b.openingType == 1001) {

                        b.x = (b.startCorner.x + b.endCorner.x) / 2;
                        b.y = (b.startCorner.y + b.endCorner.y) / 2;
                    }

                    // calc openning rotation
                    if (b.openingType == 1002) {
                        b.rotationZ = drawModel.getAngleOffFlutterWindowWithOpening(b);
                        Logger.d("angle", b.rotationZ + "");
                    } else {
                        b.rotationZ = drawModel.getAngleWithOpening(b);
                        Logger.e("angle", b.rotationZ + "");
                    }

                    if (b.openingType == 1006) {
                        boolean isArcOk = drawModel.createArcWindow(b, selectedWall);

                        if (!isArcOk) {
                            Toast.makeText(context, "弧形窗添加异常", Toast.LENGTH_SHORT).show();
                        } else {
                            drawModel.addOpeningModel(b);
                        }
                    }

                    // Only a successful draw is saved to history. The failure branches just show a
                    // message.
                    saveState(drawModel);

                } else if ("1".equals(result.get("flag"))) {
                    Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result.get("flag"))) {
                    Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(result.get("flag"))) {
                    Toast.makeText(context, "边距应至少等于墙厚！", Toast.LENGTH_SHORT).show();
                } else if ("4".equals(result.get("flag"))) {
                    Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
                } else if ("5".equals(result.get("flag"))) {
                    showToast("与其他房间冲突");
                } else {
                    showToast("绘制异常,请重试");
                }

                // This reset runs for every flag, success or failure, so the next tap always
                // starts with no wall or opening selected.
                drawView.setTempOpendingMode(null);
                editState = -1;
                selectedWall = null;
                drawView.refresh();
                editIndex = -1;

                Logger.e("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());
            }

            @Override
            public void onCancel() {

                drawView.setTempOpendingMode(null);
                drawView.refresh();
                editState = -1;
                editIndex = -1;
                selectedWall = null;
            }
        });
        // The view is fitted after the dialog is shown. A null temporary opening leaves the view
        // unchanged.
        OpeningModel openingModel1 = drawView.getTempOpeningModel();
        fitOpeningToView(openingModel1);
    }

    private void showWallPreview() {
        PointF tempEndPoint = drawView.getEndPoint();
        CornerModel corner = drawView.getStartPoint();
        PointF closePoint = drawView.getClosePoint();

        if (tempEndPoint != null && corner != null) {

            PointF targetPoint = tempEndPoint;
            // A snapped close point takes precedence over the raw end point.
            if (closePoint != null)
                targetPoint = closePoint;

            PointF endPoint = new PointF(targetPoint);

            String cornerName = corner.name;
            WallModel wall = drawModel.getWallByCornerName(cornerName);
            if (wall != null) {
                CornerModel spareCorner = wall.startCorner;
                // Use the far end of the wall that meets the start corner. The preview then fits
                // the far end, the target and the start corner.
                if (cornerName.equals(wall.startCornerName)) {
                    spareCorner = wall.endCorner;
                }
                PointF sparePoint = spareCorner.convertToPoint();

                ArrayList<PointF> array = new ArrayList<PointF>();
                array.add(sparePoint);
                array.add(endPoint);
                array.add(corner.convertToPoint());
                fitPointsToView(array);
            }
        }

    }

    private void fitRoomToView(RoomModel roomModel) {
        fitRoomToView(roomModel, 0, null);
    }

    private void fitRoomToView(RoomModel roomModel, float keyBoardHeight, a_2.a_3 animatorEndListener) {
        if (roomModel == null || roomModel.points == null)
            return;
        ArrayList<PointF> array = new ArrayList<>();
        array.addAll(roomModel.points);
        fitPointsToView(array, keyBoardHeight, animatorEndListener);
    }

    private void fitBoxToView(BoxModel model) {
        if (model == null) return;
        String roomName = model.roomName;

        RoomModel room = drawModel.getRoomByName(roomName);
        if (room != null && room.points != null) {
            ArrayList<PointF> array = new ArrayList<>();
            array.addAll(room.points);
            fitPointsToView(array);
        }
    }

    private void fitOpeningToView(OpeningModel openingModel) {

        if (openingModel == null)
            return;

        ArrayList<PointF> array = new ArrayList<>();
        array.addAll(openingModel.points);

        // The opening's own wall reference is preferred, and the name lookup is only a fallback.
        // Only the first room on the wall is added to the fit.
        WallModel wall = openingModel.wallModel;
        if (wall == null) {
            String wallName = openingModel.wallName;
            wall = drawModel.getWallByName(wallName);
        }

        if (wall != null) {
            ArrayList<RoomModel> rooms = drawModel.getRoomsWithWall(wall);
            if (rooms != null && rooms.size() > 0) {
                RoomModel targetRoom = rooms.get(0);
                if (targetRoom.points != null) {
                    array.addAll(rooms.get(0).points);
                }
            }
        } else {
            // Without a wall, only type 1007 falls back to its named room. Any other type fits to
            // its own points alone.
            if (openingModel.openingType == 1007) {
                RoomModel targetRoom = drawModel.getRoomByName(openingModel.roomName);
                if (targetRoom != null && targetRoom.points.size() > 0) {
                    array.addAll(targetRoom.points);
                }
            }
        }
        fitPointsToView(array);
    }

    /**
     * Both corners must be set, because they are converted without a check.
     */
    private void fitWallToView(WallModel wallModel) {
        if (wallModel == null)
            return;
        ArrayList<PointF> array = new ArrayList<>();
        array.add(wallModel.startCorner.convertToPoint());
        array.add(wallModel.endCorner.convertToPoint());
        fitPointsToView(array);
    }

    private void fitPointsToView(ArrayList<PointF> array) {
        fitPointsToView(array, 0, null);
    }

    private void fitPointsToView(ArrayList<PointF> array, float keyBoardHeight, a_2.a_3 animatorEndListener) {

        float aWidth = drawView.getWidth();

        // visible height: the view height minus the keyboard area
        float height = drawView.getHeight();

        // A keyboard height of 0 means the default 230 dp is reserved. At a density of 3 that is
        // 690 px, so a view 1920 px high leaves 1230 px.
        float aHeight = height - (keyBoardHeight == 0 ? DensityUtils.dip2px(drawView.getContext(), 230) : keyBoardHeight);

        Logger.e(TAG, "aWidth: " + aWidth + " , aHeight:" + aHeight);

        float[] arr = drawModel.getPointsSizeAndCenter(array);
        // No size or centre means there is nothing to fit, so the view stays where it is.
        if (arr == null) return;

        float centerX = arr[2];
        float centerY = arr[3];

        float[] mapxy = mapPoint(inverseMatrix, new PointF(centerX, centerY));

        // This is the pixel offset that puts the mapped centre in the middle of the visible area.
        // The int cast drops any fraction.
        int offx = (int) (aWidth / 2 - mapxy[0]);
        int offy = (int) (aHeight / 2 - mapxy[1]);

        Logger.e(TAG, "offx: " + offx + " , offY:" + offy);

        // first move the points' centre to the middle, then zoom to fit them
        translateView(drawView, offx, offy, new AnimUtil.AnimatorEndListener() {
            @Override
            public void b(a_2 animation) {
                // Map the extents again here because the matrix moved during the translation.
                // arr[0] and arr[1] are the width and height of the points, and arr[2] and arr[3]
                // are their centre.
                float[] mapPointTop = mapPoint(inverseMatrix, new PointF(centerX, centerY - arr[1] / 2));
                float[] mapPointBottom = mapPoint(inverseMatrix, new PointF(centerX, centerY + arr[1] / 2));

                float height = Math.abs(mapPointTop[1] - mapPointBottom[1]);

                float[] mapPointLeft = mapPoint(inverseMatrix, new PointF(centerX - arr[0] / 2, centerY));
                float[] mapPointRight = mapPoint(inverseMatrix, new PointF(centerX + arr[0] / 2, centerY));

                float width = Math.abs(mapPointLeft[0] - mapPointRight[0]);
                // The result is a factor relative to the current zoom, with 150 and 100 px of
                // margin. For example, with aWidth 1080 and a mapped width of 465, xScale is 2.
                // With aHeight 1230 and a mapped height of 1130, yScale is 1. The smaller value,
                // 1, keeps both directions in view.
                float xScale = (aWidth - 150) / width;
                float yScale = (aHeight - 100) / height;

                Logger.e(TAG, "scaleX : " + xScale + " , scaleY : " + yScale + " , width : " + width + " , height: " + height);
                float scale = Math.min(xScale, yScale);

                animateZoom(drawView, aWidth / 2, aHeight / 2, scale, animatorEndListener);
            }
        });
    }

    private void animateZoom(final View view, final float centerX, final float centerY, float scaleBy, a_2.a_3 animatorEndListener) {
        // A zero factor would collapse the drawing, and the start value of 0 would then divide by
        // zero in the update.
        if (scaleBy == 0) return;
        // Take a snapshot of the current transform. Each frame rebuilds inverseMatrix from this
        // snapshot and applies the scale for that frame, so the zoom never compounds from frame to
        // frame.
        matrix.set(inverseMatrix);
        savedZoom = scale;
        Logger.e(TAG, "saveZoom is " + savedZoom + ", scale is " + scaleBy);

        q mAnimator = q.b(new float[]{savedZoom, savedZoom * scaleBy});
        mAnimator.d(500);
        mAnimator.a(new q.b_2() {
            @Override
            public void a(q animation) {
                if (view != null) {
                    float value = (Float) animation.u();
                    // This factor is measured against the zoom at the start, not the previous
                    // frame. For example, with savedZoom 2 and a target of 3 (scaleBy 1.5), a
                    // value of 2.5 gives a factor of 1.25 from the snapshot and leaves scale at
                    // 2.5.
                    float scaleBy = value / savedZoom;
                    scale = savedZoom * scaleBy;
                    inverseMatrix.set(matrix);
                    inverseMatrix.postScale(scaleBy, scaleBy, centerX, centerY);
                    drawView.refresh();
                }
            }
        });
        if (animatorEndListener != null) {
            mAnimator.a(animatorEndListener);
        }
        mAnimator.a();
    }

    private void putOpeningDefaults(Bundle bundle, OpeningModel openingModel, WallModel wall) {
        if (drawType == 1003 || drawType == 1005) {
            // These fixed values are defaults. The last opening of the same type overrides them,
            // and drawTypes other than 1001, 1003 and 1005 put no sizes at all.
            bundle.putInt("openStep", openingModel !=null ? (int) openingModel.step : 0);
            bundle.putInt("openThick", 240);
            bundle.putInt("openHeight", 2000);
            bundle.putInt("openWidth", 800);

            //得到相同的数据
            OpeningModel model = drawModel.getLastSameTypeOpening(drawType);
            if (model != null) {
                bundle.putInt("openThick", (int) model.thick);
                bundle.putInt("openHeight", (int) model.height);
                bundle.putInt("openWidth", (int) model.width);
            }

            if (wall != null && openingModel != null) {
                // If width plus step does not fit the wall, fall back to the temporary opening's
                // width. For example, distance 900, width 800 and step 200 give 1000, which is
                // more than 900, so the temporary width is used.
                if (wall.distance < bundle.getInt("openWidth") + bundle.getInt("openStep"))
                    bundle.putInt("openWidth", (int) openingModel.width);
            }

        } else if (drawType == 1001) {

            bundle.putInt("openStep", openingModel != null ? (int) openingModel.step : 0);
            bundle.putInt("openWidth", 1000);
            bundle.putInt("openHeight", 1000);
            bundle.putInt("openOffGround", 1000);
            bundle.putInt("openStretchLength", 120);


            //得到相同的数据
            OpeningModel model = drawModel.getLastSameTypeOpening(drawType);
            if (model != null) {
                bundle.putInt("openWidth", (int) model.width);
                bundle.putInt("openHeight", (int) model.height);
                bundle.putInt("openOffGround", (int) model.offGroundHeight);
                bundle.putInt("openStretchLength", (int) model.stretchLength);
            }

            if (wall != null && openingModel != null) {
                if (wall.distance < bundle.getInt("openWidth") + bundle.getInt("openStep"))
                    bundle.putInt("openWidth", (int) openingModel.width);
            }
        }
    }


    private void handleOpeningResult(OpeningModel model, HashMap<String, Object> result) {
        String mResult = (String) result.get("flag");
        if ("2".equals(mResult)) // draw success
        {
            drawModel.addOpeningModel(model);
            saveState(drawModel);
        } else if ("1".equals(mResult)) {
            Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
        } else if ("0".equals(mResult)) {
            Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
        } else if ("3".equals(mResult)) {
            Toast.makeText(context, "边距应至少等于墙厚！", Toast.LENGTH_SHORT).show();
        } else if ("4".equals(mResult)) {
            Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
        } else if ("5".equals(mResult)) {
            showToast("与其他房间冲突");
        } else {
            showToast("绘制异常,请重试");
        }
        drawView.setTempOpendingMode(null);
        drawView.setEditOpeningModel(null);
        drawView.setDeleteOpeningModel(null);
        drawView.setStartPoint(null);
        editState = -1;
        selectedWall = null;
        drawView.refresh();
        editIndex = -1;
    }

    /**
     * This fills the passed model in place and returns the same object.
     */
    private OpeningModel applyKeyboardValues(KeyBoardModel model, OpeningModel createModel) {
        if (createModel.openingType == 1003) {
            createModel.height = model.doorHeight;
            createModel.width = model.doorWidth;
            createModel.offGroundHeight = model.doorStageHeight;
            createModel.step = model.doorMargin;
            // A thickness of 0 or less keeps the existing thick. With autoJoin on, the entered
            // value is replaced by a similar thick from drawModel.
            if (model.thick > 0) {
                createModel.thick = model.thick;

                if (autoJoin) {
                    createModel.thick = drawModel.getSimilarThick(model.thick);
                }
            }
        } else if (createModel.openingType == 1005) {
            createModel.height = model.doorHeight;
            createModel.width = model.doorWidth;
            createModel.step = model.doorMargin;
            if (model.thick > 0) {
                createModel.thick = model.thick;

                if (autoJoin) {
                    createModel.thick = drawModel.getSimilarThick(model.thick);
                }
            }
        } else if (createModel.openingType == 1001) {
            createModel.height = model.straightWinHeight;
            createModel.width = model.straightWinWidth;
            createModel.offGroundHeight = model.straightWinGround;
            createModel.step = model.straightWinMargin;
            createModel.stretchLength = model.straightWinThick;
        } else if (createModel.openingType == 1002) {
            createModel.height = model.waveWinHeight;
            createModel.width = model.waveWinWidth;
            createModel.offGroundHeight = model.waveWinGround;
            createModel.step = model.waveWinMargin;
            createModel.stretchLength = model.waveWinDepth;
        } else if (createModel.openingType == 1004) {
            createModel.openingName = model.name;

            // Names found in these lists get fixed sizes. Any other name takes its box size from
            // the keyboard.
            if("强插 弱插 插座 开关".contains(createModel.openingName)){
                createModel.height = 100;
                createModel.width = 100;
            }else if("燃气表  ".contains(createModel.openingName)){
                createModel.height = 300;
                createModel.width = 250;
            }else if("门禁".contains(createModel.openingName)){
                createModel.height = 250;
                createModel.width = 250;
            } else if ("水表".equals(createModel.openingName)){
                createModel.width = 120;
                createModel.height = 120;
            } else if ("上水口".equals(createModel.openingName)){
                createModel.height = 200;
                createModel.width = 40;
            } else {
                createModel.height = model.boxWidth;
                createModel.width = model.boxLength;
            }

            createModel.offGroundHeight = model.boxGround;
            createModel.step = model.boxMargin;
        } else if (createModel.openingType == 1006) {
            // On an arc wall the opening spans the whole wall with a step of 0, taking its width
            // and stretch from the wall rather than the keyboard.
            if (selectedWall != null && selectedWall.isArcwall == 1) {
                createModel.height = model.waveWinHeight;
                createModel.offGroundHeight = model.waveWinGround;
                createModel.width = selectedWall.distance;
                createModel.stretchLength = selectedWall.stretchLength;
                createModel.step = 0;
            } else {
                createModel.height = model.waveWinHeight;
                createModel.offGroundHeight = model.waveWinGround;
                createModel.stretchLength = model.waveWinDepth;
                if (model.waveWinDepth > 0&&model.waveWinWidth>0&&model.waveWinDepth>0) {
                    createModel.width = model.waveWinWidth;
                    createModel.step = model.waveWinMargin;
                }
            }
        } else if (createModel.openingType == 1007) {
            createModel.width = model.straightWinWidth;
            createModel.anotherWidth = model.arcWallStretchLength;
            createModel.stretchLength = model.waveWinDepth;
            createModel.height = model.straightWinHeight;
            createModel.offGroundHeight = model.straightWinGround;
        }
        return createModel;
    }

    private void centerViewAtTouch(MotionEvent event) {
        // move the touched point to the middle of the screen
        float x2 = event.getRawX();
        float y2 = event.getRawY();
        float scx = ScreenUtils.getScreenWidth(drawView.getContext());
        float scy = ScreenUtils.getScreenHeight(drawView.getContext());

        // This offset uses raw screen coordinates. For example, on a 1080×1920 screen a touch at
        // (900, 400) gives (-360, 560).
        double newx = scx * 0.5 - x2;
        double newy = scy * 0.5 - y2;

        translateView(drawView, (int) newx, (int) newy);
    }

    public void translateView(final View view, int offx, int offy) {
        translateView(view, offx, offy, null);
    }

    /**
     * A null listener means nothing runs when the animation ends.
     */
    public void translateView(final View view, final int offx, final int offy, a_2.a_3 animatorEndListener) {
        Logger.e(TAG, "totalOffX : " + offx + ", totalOffY : " + offy);

        // The snapshot lets each frame set the whole translation reached so far, offset times
        // progress, rather than adding a step to the last frame.
        matrix.set(inverseMatrix);

        q mAnimator = q.b(new float[]{0, 1});
        mAnimator.d(500);
        mAnimator.a(new q.b_2() {
            @Override
            public void a(q animation) {
                if (view != null) {

                    float newoffx = offx * (Float) animation.u();
                    float newoffy = offy * (Float) animation.u();

                    inverseMatrix.set(matrix);
                    inverseMatrix.postTranslate(newoffx, newoffy);
                    drawView.refresh();
                }
            }
        });
        if (animatorEndListener != null) {
            mAnimator.a(animatorEndListener);
        }
        mAnimator.a();
    }
}
