package com.teltedor.measure.view.draw;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.EditTextDialog;
import com.teltedor.measure.widget.KeyboardDialogFragment;
import com.teltedor.measure.widget.MessageDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {
    private static final int MODE_ZOOM = 3;
    private static final int CLOSE_RECT_LIMIT = 5;

    private static final String TAG = "SketchTouchListener";
    public int toolType = -1;
    private DrawViewNew drawView;
    private DrawModel drawModel;

    private Context context;
    private GestureDetector gestureDetector;

    public PointF touchPoint;

    private boolean autoJoin = true;

    private int editState = -1;
    private int inputLocked = 0;

    public Matrix matrix = new Matrix();

    private void showEditTextDialog(final TextModel textModel) {
        EditTextDialog editDialog = new EditTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", textModel.textString);
        editDialog.setArguments(bundle);
        // context must be an android.support.v4.app.n, or the cast throws ClassCastException.
        editDialog.show(((android.support.v4.app.n) context).getFragmentManager(), "edittextfragment");
        editDialog.setEditTextListener(new EditTextDialog.EditTextListener() {
            @Override
            public void onTextConfirmed(String str) {
                // Empty input leaves the text unchanged. The edit highlight is cleared either way.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(context, "输入内容不可以为空", Toast.LENGTH_LONG).show();
                } else {
                    textModel.textString = str;
                    saveState(drawModel);
                }
                drawView.setEditTextModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setEditTextModel(null);
                drawView.redraw();
            }
        });
    }

    private void confirmDeleteText(final TextModel textModel) {
        drawView.clearTempLists();
        FragmentManager fragmentManager = ((android.support.v4.app.n) context).getFragmentManager();
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除文本吗?");
        mdf.setArguments(bundle);
        mdf.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                drawModel.removeTextModel(textModel);
                saveState(drawModel);

                drawView.setDeleteTextModel(null);
                drawView.setEditTextModel(null);

                // The start point is reset only while corners remain.
                if (drawModel.getCorners().size() > 0) {
                    drawView.setStartPoint(null);
                }

                drawView.redraw();
            }

            @Override
            public void onCancel() {
                // Cancel clears the box deletion highlight as well as the text one.
                drawView.setDeleteTextModel(null);
                drawView.setDeleteBoxModel(null);

                drawView.redraw();
            }
        });
        mdf.show(fragmentManager, "deleteFragment");
    }

    private void handleTextTouch(MotionEvent event) {
        PointF clickPoint = toModelPoint(event);
        EventBus.post(5);
        HashMap<String, Object> hashMap = drawModel.drawTextPre(clickPoint);
        // parseInt throws if "flag" is missing or not numeric. editState is updated even when no
        // text model comes back.
        editState = Integer.parseInt((String) hashMap.get("flag"));
        final TextModel textModel = (TextModel) hashMap.get("textModel");

        if (textModel == null) {
            return;
        }
        drawView.setTempTextMode(textModel);
        drawView.redraw();
    }

    /**
     * Only the first rectangle containing the point is closed, in list order. Event 56 is posted
     * only after it is closed. An empty or null list returns false.
     */
    private boolean isCloseRectClicked(PointF point) {
        Logger.e("close", "checkClickCloseRect");
        ArrayList<RectF> arrayList = drawView.getCloseRects();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).contains(point.x, point.y)) {
                    closeRectAt(i);
                    EventBus.post(56);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * When inputLocked is 1 the keypad is shown first and the walls are applied on confirm.
     * Otherwise they are applied at once with no keypad values. A null list does nothing.
     */
    private void closeRectAt(int index) {
        Logger.e("close", "doCloseRect");
        ArrayList<PointF> pointFArrayList = drawView.getCloseList(index);
        if (pointFArrayList == null) {
            return;
        }

        if (inputLocked == 1) {
            showKeyboardDialog(pointFArrayList.size(), pointFArrayList);
        } else {
            applyKeyboardInput(pointFArrayList, null);
        }
    }

    private void showKeyboardDialog(int type, final ArrayList<PointF> list) {
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        // A three-point list gets keyboard type 33, and any other size gets 32.
        int keyboardType = type == 3 ? 33 : 32;
        bundle.putInt("type", keyboardType);
        keyboardDialogFragment.setArguments(bundle);

        keyboardDialogFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "keyboardfragment");
        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                applyKeyboardInput(list, keyBoardModel);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Applies a closing polyline from the close rectangle list. The list may be edited in place. A
     * null list does nothing. keyBoardModel is null when no keypad input was asked for.
     */
    private void applyKeyboardInput(ArrayList<PointF> pointFArrayList, KeyBoardModel keyBoardModel) {
        if (pointFArrayList != null) {
            CornerModel uCornerModel = null;
            CornerModel tCornerModel = null;
            boolean hasWorkedInPrior = false;
            // The three points are U, R, T with R the middle point. The trimming below only runs
            // for a three-point list when inputLocked is not 1. Both getCornerModel results are
            // dereferenced, so each end point must resolve to a corner.
            if (pointFArrayList.size() == 3 && inputLocked != 1) {
                PointF pointU = pointFArrayList.get(0);
                PointF pointR = pointFArrayList.get(1);
                PointF pointT = pointFArrayList.get(2);

                uCornerModel = drawModel.getCornerModel(pointU);
                tCornerModel = drawModel.getCornerModel(pointT);
                // A type 1 U corner whose only wall is crossed by segment U-R has that wall's end
                // at U moved onto R. U is then dropped, so the new walls start at R instead of
                // leaving a stub.
                if (uCornerModel.type == 1) {
                    ArrayList<WallModel> uWallList = drawModel.getWallModelsWithPoint(uCornerModel);
                    if (uWallList != null && uWallList.size() == 1) {
                        WallModel wallModel = uWallList.get(0);
                        boolean intersect = GeometryUtils.segmentsIntersect(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), pointU, pointFArrayList.get(1));

                        if (intersect) {
                            if (GeometryUtils.isNearlyEqualPoint(pointU, wallModel.startCorner.convertToPoint())) {
                                wallModel.startCorner.x = pointR.x;
                                wallModel.startCorner.y = pointR.y;

                                // The wall's own corner object is moved first. Then the corner
                                // stored under the wall's name is moved and rebound, so both
                                // copies agree. uCornerModel becomes that named corner, which is
                                // null when the lookup fails.
                                CornerModel tempCornerModel = drawModel.getCornerByName(wallModel.startCornerName);
                                uCornerModel = tempCornerModel;
                                if (tempCornerModel != null) {
                                    tempCornerModel.x = pointR.x;
                                    tempCornerModel.y = pointR.y;
                                    wallModel.startCorner = uCornerModel;
                                }
                                // The length is measured from the wall's other end to R. For
                                // example, halfDimen giving 1.23 yields round(24.6) = 25.
                                wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel.endCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                // Removing index 0 shifts the list to [R, T]. The T branch below
                                // relies on this when it picks the index to remove.
                                pointFArrayList.remove(0);
                                hasWorkedInPrior = true;
                            } else if (GeometryUtils.isNearlyEqualPoint(pointU, wallModel.endCorner.convertToPoint())) {
                                wallModel.endCorner.x = pointR.x;
                                wallModel.endCorner.y = pointR.y;

                                CornerModel tempCornerModel = drawModel.getCornerByName(wallModel.stopCornerName);
                                uCornerModel = tempCornerModel;
                                if (tempCornerModel != null) {
                                    tempCornerModel.x = pointR.x;
                                    tempCornerModel.y = pointR.y;
                                    wallModel.endCorner = uCornerModel;
                                }
                                wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel.startCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                pointFArrayList.remove(0);
                                hasWorkedInPrior = true;
                            }

                        }
                    }
                }

                if (tCornerModel.type == 1) {
                    ArrayList<WallModel> tWallList = drawModel.getWallModelsWithPoint(tCornerModel);
                    if (tWallList != null && tWallList.size() == 1) {
                        WallModel wallModel1 = tWallList.get(0);
                        boolean intersect1 = GeometryUtils.segmentsIntersect(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint(), pointT, pointR);

                        if (intersect1) {
                            if (GeometryUtils.isNearlyEqualPoint(pointT, wallModel1.startCorner.convertToPoint())) {
                                // If U was already moved onto R and still sits exactly at R, T's
                                // corner is removed and the wall is attached to U's corner. Both
                                // walls then share one corner at R rather than two coinciding
                                // ones.
                                if (hasWorkedInPrior && uCornerModel != null && pointR.equals(uCornerModel.x, uCornerModel.y)) {
                                    drawModel.removeCorner(wallModel1.startCorner, drawModel.getCorners());

                                    wallModel1.startCorner = uCornerModel;
                                    wallModel1.startCornerName = uCornerModel.name;
                                } else {
                                    wallModel1.startCorner.x = pointR.x;
                                    wallModel1.startCorner.y = pointR.y;

                                    CornerModel tempCornerModel = drawModel.getCornerByName(wallModel1.startCornerName);
                                    if (tempCornerModel != null) {
                                        tempCornerModel.x = pointR.x;
                                        tempCornerModel.y = pointR.y;
                                        wallModel1.startCorner = tempCornerModel;
                                    }
                                }
                                wallModel1.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel1.endCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                // T is at index 2 if U was kept and at index 1 if U was removed.
                                // Trimming both ends leaves only [R], so the loop below adds no
                                // wall. Trimming only U leaves [R, T], which gives one wall.
                                if (pointFArrayList.size() == 3) {
                                    pointFArrayList.remove(2);
                                } else if (pointFArrayList.size() == 2) {
                                    pointFArrayList.remove(1);
                                }
                            } else if (GeometryUtils.isNearlyEqualPoint(pointT, wallModel1.endCorner.convertToPoint())) {
                                if (hasWorkedInPrior && uCornerModel != null && pointR.equals(uCornerModel.x, uCornerModel.y)) {
                                    drawModel.removeCorner(wallModel1.endCorner, drawModel.getCorners());

                                    wallModel1.endCorner = uCornerModel;
                                    wallModel1.stopCornerName = uCornerModel.name;
                                } else {
                                    wallModel1.endCorner.x = pointR.x;
                                    wallModel1.endCorner.y = pointR.y;

                                    CornerModel tempCornerModel = drawModel.getCornerByName(wallModel1.stopCornerName);
                                    if (tempCornerModel != null) {
                                        tempCornerModel.x = pointR.x;
                                        tempCornerModel.y = pointR.y;
                                        wallModel1.endCorner = tempCornerModel;
                                    }
                                }
                                wallModel1.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                if (pointFArrayList.size() == 3) {
                                    pointFArrayList.remove(2);
                                } else if (pointFArrayList.size() == 2) {
                                    pointFArrayList.remove(1);
                                }
                            }
                        }

                    }
                }
            } else if (pointFArrayList.size() == 2) {
                ArrayList<CornerModel> corners = drawModel.getCorners();
                boolean alignFinished = false;
                if (corners != null) {
                    // Snap the last corner near either input point; the first such corner ends the search
                    for (int i = corners.size() - 1; i >= 0; i--) {
                        CornerModel cornerModel = corners.get(i);
                        if (cornerModel.type == 3) {
                            continue;
                        }
                        if (GeometryUtils.isWithinTolerance(cornerModel.convertToPoint(), pointFArrayList.get(0), 2.5F)) {
                            cornerModel.set(pointFArrayList.get(0).x, pointFArrayList.get(0).y);
                            WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                            if (wallModel != null) {
                                wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()) * 10);
                                // alignFinished is only set when the snapped corner has a wall. A
                                // snapped corner without one still stops the search but lets the
                                // wall-crossing step below run.
                                alignFinished = true;
                            }
                            break;
                        } else if (GeometryUtils.isWithinTolerance(cornerModel.convertToPoint(), pointFArrayList.get(1), 2.5F)) {
                            cornerModel.set(pointFArrayList.get(1).x, pointFArrayList.get(1).y);
                            WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                            if (wallModel != null) {
                                wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()) * 10);
                                alignFinished = true;
                            }
                            break;
                        }
                    }
                    // If no corner was snapped, the newest wall crossed by the input segment has
                    // its end corner moved to the crossing, and the search stops there. Results
                    // equal to (0,0) or (-1,-1) count as no crossing, so a real crossing at the
                    // origin is skipped as well.
                    if (!alignFinished) {
                        ArrayList<WallModel> walls = drawModel.getWalls();
                        for (int i = walls.size() - 1; i >= 0; i--) {
                            WallModel wallModel = walls.get(i);
                            if (wallModel != null) {
                                PointF intersectionPoint = GeometryUtils.segmentIntersectionPoint(pointFArrayList.get(0), pointFArrayList.get(1), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
                                if ((intersectionPoint != null) && (!intersectionPoint.equals(0, 0)) && (!intersectionPoint.equals(-1, -1))) {
                                    wallModel.endCorner.set(intersectionPoint.x, intersectionPoint.y);
                                    wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner, wallModel.endCorner) * 10);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            ArrayList<WallModel> wallModelArrayList = new ArrayList<>();
            // Consecutive points become walls, so n points give at most n-1 walls. Segments
            // shorter than 1 are skipped by addCloseWall.
            for (int i = 0; i < pointFArrayList.size() - 1; i++) {
                PointF startPoint = pointFArrayList.get(i);
                PointF endPoint1 = pointFArrayList.get(i + 1);
                WallModel wallModel = addCloseWall(startPoint, endPoint1, keyBoardModel, i);
                if (wallModel != null) {
                    wallModelArrayList.add(wallModel);
                }
            }
            // Alignment only runs when three points produced exactly two walls and autoJoin is on.
            if (wallModelArrayList.size() > 0 && pointFArrayList.size() == 3 && wallModelArrayList.size() == 2 && autoJoin) {
                for (WallModel wallModel : wallModelArrayList) {
                    // Walls touching a type 3 corner are never aligned.
                    if (wallModel.startCorner.type == 3 || wallModel.endCorner.type == 3) {
                        continue;
                    }
                    WallModel parallelModel = drawModel.getParallelWall(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
                    if (parallelModel != null) {
                        // Type 0 copies the parallel wall's start y onto both ends, and type 1
                        // copies its start x. Only the parallel wall's start corner is read.
                        int type = drawModel.getWallLineType(parallelModel);
                        // 0:横线
                        if (type == 0) {
                            wallModel.startCorner.y = parallelModel.startCorner.y;
                            wallModel.endCorner.y = parallelModel.startCorner.y;
                        } else if (type == 1) {
                            wallModel.startCorner.x = parallelModel.startCorner.x;
                            wallModel.endCorner.x = parallelModel.startCorner.x;
                        }
                        ArrayList<WallModel> startWall = (ArrayList<WallModel>) drawModel.getWallsByCornerName(wallModel.startCornerName);
                        if (startWall != null) {
                            for (WallModel wallModel1 : startWall) {
                                if (wallModel1.name.equals(wallModel.name)) {
                                    continue;
                                }
                                // Other walls on the start corner get their length recomputed
                                // after the move. int(d*10) <= 1 removes any wall shorter than
                                // 0.2. For example, 0.15 gives 1 and the wall is removed, while
                                // 0.2 gives 2 and the wall is kept.
                                wallModel1.distance = (int) (GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint()) * 10);
                                if (wallModel1.distance <= 1) {
                                    removeWall(wallModel1);
                                    // When the collapsed wall shares the start corner, the new
                                    // wall takes over its far end, which is its stop corner.
                                    // Otherwise the new wall takes its start corner. Both
                                    // overlapping corners are removed by name first.
                                    if (wallModel1.startCornerName.equals(wallModel.startCornerName)) {
                                        drawModel.removeCornerByName(wallModel.startCornerName);
                                        drawModel.removeCornerByName(wallModel1.startCornerName);
                                        wallModel.startCorner = wallModel1.endCorner;
                                        wallModel.startCornerName = wallModel1.stopCornerName;
                                    } else {
                                        drawModel.removeCornerByName(wallModel.startCornerName);
                                        drawModel.removeCornerByName(wallModel1.stopCornerName);
                                        wallModel.startCorner = wallModel1.startCorner;
                                        wallModel.startCornerName = wallModel1.startCornerName;
                                    }
                                }
                            }
                        }
                        if (startWall != null) {
                            startWall.clear();
                        }

                        ArrayList<WallModel> stopWall = (ArrayList<WallModel>) drawModel.getWallsByCornerName(wallModel.stopCornerName);
                        if (stopWall != null) {
                            for (WallModel wallModel1 : stopWall) {
                                if (wallModel1.name.equals(wallModel.name)) {
                                    continue;
                                }
                                wallModel1.distance = (int) (GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint()) * 10);
                                // On the stop side the int length must be 0, so only walls shorter
                                // than 0.1 are removed. This is stricter than the start side. For
                                // example, 0.09 gives 0 and the wall is removed, while 0.15 gives
                                // 1 and the wall is kept.
                                if (wallModel1.distance <= 0.1) {
                                    removeWall(wallModel1);
                                    // The same corner hand-over as on the start side, mirrored for
                                    // the stop corner.
                                    if (wallModel1.startCornerName.equals(wallModel.stopCornerName)) {
                                        drawModel.removeCornerByName(wallModel1.stopCornerName);
                                        drawModel.removeCornerByName(wallModel.stopCornerName);
                                        wallModel.endCorner = wallModel1.startCorner;
                                        wallModel.stopCornerName = wallModel1.startCornerName;
                                    } else {
                                        drawModel.removeCornerByName(wallModel1.startCornerName);
                                        drawModel.removeCornerByName(wallModel.stopCornerName);
                                        wallModel.endCorner = wallModel1.endCorner;
                                        wallModel.stopCornerName = wallModel1.stopCornerName;
                                    }
                                }
                            }
                        }

                    }
                }
            }

            drawView.clearTempLists();

            // Counts are compared around rebuildRoom. Only a gain of exactly one room leads to the
            // pillar check, and the newest room is taken as the last in the list.
            int roomCountBefore = drawModel.getRooms().size();
            drawModel.rebuildRoom();
            int roomCountAfter = drawModel.getRooms().size();

            if (roomCountAfter - roomCountBefore == 1) {
                drawView.setStartPoint(null);
                saveState(drawModel);

                final RoomModel room = (RoomModel) drawModel.getRooms().get(roomCountAfter - 1);
                final ArrayList<Object> arrayList = drawModel.getRoomPillarWall(room);
                if (arrayList != null && arrayList.size() > 0) {
                    showPillarConfirm(room, arrayList);
                } else {
                    drawView.setStartPoint(null);
                    drawView.redraw();
                    saveState(drawModel);
                }
            } else {
                drawView.setStartPoint(null);
                drawView.redraw();
                saveState(drawModel);
            }

            // Entrance door correction is attempted only when the sketch holds exactly one room
            // after the rebuild and checkRoomDirection returns true.
            if (roomCountAfter == 1 && drawModel.checkRoomDirection()) {
                if (drawModel.reSetEntanceDoor()) {
                    if (drawView != null) {
                        drawView.showToast("入户门方向矫正成功");
                    }
                    drawView.redraw();
                    saveState(drawModel);
                } else {
                    if (drawView != null) {
                        drawView.showToast("入户门方向矫正失败");
                    }
                }
            }
        }
    }

    /**
     * The pillar prompt is only shown after the room has been fitted into view with a 200 dp
     * value, once the animation ends.
     */
    private void showPillarConfirm(final RoomModel room, final ArrayList<Object> arrayList) {
        fitRoomToView(room, KeyboardUtils.dpToPx(drawView.getContext(), 200), new AnimUtil.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(com.a.a.a_2 animator) {
                createPillars(room, arrayList);
            }
        });
    }

    /**
     * Each element of arrayList is the wall list of one candidate pillar. They are offered one at
     * a time, starting with index 0 highlighted.
     */
    private void createPillars(final RoomModel room, final ArrayList<Object> arrayList) {
        drawView.setPillarWalls((ArrayList) arrayList.get(0));
        drawView.redraw();

        final ArrayList boxModels = new ArrayList<>();
        final ConvertCountFragment countFragment = ConvertCountFragment.newInstance(arrayList.size());
        countFragment.setListener(new ConvertCountFragment.CountListener() {
            @Override
            public void onConvert(int index) {
                BoxModel boxModel = drawModel.convertWallsToPillars(room, (ArrayList) arrayList.get(index));
                if (boxModel != null) {
                    saveState(drawModel);
                    boxModels.add(boxModel);
                }
                // Convert and skip both advance to the next candidate. After the last index the
                // highlight is cleared, the collected boxes, possibly none, are passed to
                // changePillarStep, and the dialog closes.
                if (index + 1 >= arrayList.size()) {
                    drawView.setPillarWalls(null);
                    drawModel.changePillarStep(boxModels);
                    drawView.redraw();

                    countFragment.dismiss();
                } else {
                    drawView.setPillarWalls((ArrayList) arrayList.get(index + 1));
                    drawView.redraw();

                    countFragment.onItemConverted();
                }
            }

            @Override
            public void onNotConvert(int index) {
                if (index + 1 >= arrayList.size()) {
                    drawView.setPillarWalls(null);
                    drawModel.changePillarStep(boxModels);
                    drawView.redraw();

                    countFragment.dismiss();
                } else {
                    drawView.setPillarWalls((ArrayList) arrayList.get(index + 1));
                    drawView.redraw();

                    countFragment.onItemConverted();
                }
            }
        });
        countFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "confirmFragment");
    }

    /**
     * Returns null without touching the model for segments shorter than 1. The length starts at
     * the default and is replaced by a positive corrected value. If one end is a type 3 corner
     * (start checked first) and the first door-begin wall crosses this wall, its length wins.
     */
    private WallModel addCloseWall(PointF startPoint, PointF endPoint, KeyBoardModel keyBoardModel, int currentIndex) {
        float dis = GeometryUtils.distance(startPoint, endPoint);
        if (dis < 1) {
            return null;
        }
        WallModel wallModel = createWall(startPoint, endPoint);
        wallModel.height = AppConfig.DEFAULT_WALL_HEIGHT;
        wallModel.length = AppConfig.DEFAULT_WALL_LENGTH;
        Float checkWallValue = drawModel.checkAndCorrectWallLength(startPoint, endPoint);
        Logger.e("SketchTouchListener", "addCloseWall -- checkAndCorrectWallLength --" + checkWallValue);
        if (checkWallValue != null && checkWallValue > 0) {
            wallModel.length = checkWallValue;
        }
        ArrayList<WallModel> beginDoorWallList = null;
        if (wallModel.startCorner.type == 3) {
            beginDoorWallList = drawModel.getDoorBeginWallByCorner(wallModel.startCorner);
        } else if (wallModel.endCorner.type == 3) {
            beginDoorWallList = drawModel.getDoorBeginWallByCorner(wallModel.endCorner);
        }
        if (beginDoorWallList != null && beginDoorWallList.size() > 0) {
            WallModel tempWallModel = beginDoorWallList.get(0);
            boolean intersect = GeometryUtils.segmentsIntersect(tempWallModel.startCorner.convertToPoint(), tempWallModel.endCorner.convertToPoint(), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
            if (intersect) {
                wallModel.length = beginDoorWallList.get(0).length;
            }
        }
        drawModel.addWall(wallModel);
        drawModel.addCorner(wallModel.startCorner);
        drawModel.addCorner(wallModel.endCorner);
        // The vector is taken after the corners are added. It points from the start corner to the
        // end corner.
        wallModel.vector = new Vector2(wallModel.endCorner.x - wallModel.startCorner.x, wallModel.endCorner.y - wallModel.startCorner.y);
        return wallModel;
    }

    /**
     * Builds a wall between the corners found for the two points, under a new id. It is not added
     * to the model here.
     */
    private WallModel createWall(PointF pointU, PointF pointT) {
        CornerModel cornerUModel = drawModel.getCornerModel(pointU);
        CornerModel cornerTModel = drawModel.getCornerModel(pointT);
        WallModel wallModel = new WallModel();
        wallModel.startCorner = cornerUModel;
        wallModel.endCorner = cornerTModel;
        wallModel.name = IdGenerator.newId();
        wallModel.startCornerName = cornerUModel.name;
        wallModel.stopCornerName = cornerTModel.name;
        wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(pointU, pointT), FWApplication.getInstance()) / 0.05F);
        return wallModel;
    }

}
