package com.teltedor.measure.view.draw;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.n;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.KeyboardDialogFragment;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.RoomFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {

    private static final int TOUCH_SLOP = 3;
    private static final int DOUBLE_TOUCH_SLOP = 6;
    private static final String TAG = "SketchTouchListener";

    public PointF touchPoint;
    public float minScale2;
    private DrawModel drawModel;
    private int drawType;
    private WallModel selectedWall;
    public int currentMode = -1;
    private int editState = -1;

    private ArrayList<DrawModel> undoList = new ArrayList<>();
    private ArrayList<DrawModel> redoHistory = new ArrayList<>();

    public Matrix matrix = new Matrix();
    public float scale = 1f;
    private Context context;
    private GestureDetector gestureDetector;
    private DrawViewNew drawView;

    /**
     * The box leaves the model before the dialog opens. It is put back on cancel and on flags "0"
     * and "1" as the untouched original. On flag "2" it is put back as the edited box.
     */
    private void editBox(MotionEvent event, final BoxModel box) {
        drawModel.removeBox(box);

        // Two copies: original stays unchanged for restoring and for the change test, and copy is
        // handed to the dialog and edited.
        final BoxModel original = box.deepCopy();
        final BoxModel copy = box.deepCopy();

        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", box.boxesType);
        bundle.putSerializable("box_model", copy);
        bundle.putSerializable("referWall", box.referWall1);//参照墙体
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((n) context).getFragmentManager(), "keyboardfragment");
        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                BoxModel editedBox = applyBoxKeyboardValues(model, copy);
                HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawBox(editedBox.referWall1, editedBox);
                if (result != null) {
                    if ("2".equals(result.get("flag"))) {
                        BoxModel curBoxModel = (BoxModel) result.get("boxModel");
                        BoxModel cross = (BoxModel) result.get("crossBeam");
                        // With a cross beam, convertBeam takes over. Its restoreBox adds the box,
                        // saves state and resets the view, so the reset below is skipped.
                        if (cross != null) {
                            convertBeam(curBoxModel, cross);
                            return;
                        }
                        drawModel.addBoxModel(curBoxModel);
                        if (curBoxModel.boxesType == 2003) {
                            //重新计算angle
                            float angle = drawModel.getAngleOffBeamWithOpening(curBoxModel);
                            curBoxModel.rotationZ = angle;
                        }
                        // Undo state is recorded only when a compared field differs, so confirming
                        // unchanged values adds no undo step.
                        if (isBoxChanged(original, curBoxModel)) {
                            saveState(drawModel);
                        }
                    } else if ("1".equals(result.get("flag"))) {
                        Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                        drawModel.addBoxModel(original);
                    } else if ("0".equals(result.get("flag"))) {
                        Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                        drawModel.addBoxModel(original);
                    }
                }
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                drawModel.addBoxModel(original);
                drawView.redraw();
            }
        });
        // The view is fitted to the unedited box while the dialog is open.
        fitBoxToView(original);
    }

    /**
     * Both answers end in restoreBox, which saves state even when nothing changed. Only onConvert
     * reshapes the beam's points first.
     */
    private void convertBeam(final BoxModel box, final BoxModel beam) {
        drawView.setEditBoxModel(box);
        drawView.redraw();
        n activity = (n) context;
        final FragmentManager fm = activity.getFragmentManager();
        final ConvertWallFragment convertBeamFragment = ConvertWallFragment.newInstance();
        convertBeamFragment.setConvertListener(new ConvertWallFragment.ConvertListener() {
            @Override
            public void onConvert() {
                drawModel.getNewPointsOfTBeam(box, beam);
                restoreBox(box);
                convertBeamFragment.dismiss();
            }

            @Override
            public void onNotConvert() {
                restoreBox(box);
                convertBeamFragment.dismiss();
            }
        });
        convertBeamFragment.show(fm, "ConvertBeamFragment");
    }

    /**
     * Adds the box, sets its angle with the box already in the model, saves state and clears every
     * edit preview.
     */
    private void restoreBox(BoxModel box) {
        drawModel.addBoxModel(box);
        //重新计算angle
        float angle = drawModel.getAngleOffBeamWithOpening(box);
        box.rotationZ = angle;
        saveState(drawModel);
        drawView.setStartPoint(null);
        drawView.setTempBoxMode(null);
        drawView.setEditBoxModel(null);
        drawView.redraw();
    }

    private boolean isBoxChanged(BoxModel original, BoxModel curBoxModel) {
        // Floats are compared exactly, and curBoxModel.boxName must be non-null. Position and
        // rotationZ are not compared.
        return original.width != curBoxModel.width ||
                original.height != curBoxModel.height ||
                original.length != curBoxModel.length ||
                original.offGroundHeight != curBoxModel.offGroundHeight ||
                original.step != curBoxModel.step ||
                original.droopDistance != curBoxModel.droopDistance ||
                original.contraryDistance != curBoxModel.contraryDistance ||
                !curBoxModel.boxName.equals(original.boxName);
    }

    private void editWall(WallModel wallModel, final RoomModel roomModel) {
        KeyboardDialogFragment keyboardFragment = new KeyboardDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", 31);
        arguments.putSerializable("wall_model", wallModel);
        if (roomModel != null) {
            arguments.putBoolean("isRoomWall", true);
        }
        keyboardFragment.setArguments(arguments);
        keyboardFragment.show(((n) context).getFragmentManager(), "keyboardfragment");
        final WallModel wall = wallModel;
        keyboardFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                if (model == null) {
                    return;
                }
                float newHeight = model.wallHeight;
                WallModel curWall = drawModel.getWallByName(wall.name);
                // The height is written to the wall found by name in the model. It is kept even
                // when the length change below fails, and on its own it records no undo state.
                curWall.height = newHeight;
                if (roomModel != null) {
                    float newLength = model.wallLength;
                    if (!drawModel.changeWallDistance(curWall, newLength, roomModel)) {
                        showToast("修改墙长失败");
                    } else {
                        saveState(drawModel);
                    }
                }
                drawView.setDeleteWall(null);
                drawView.setEditWallOfRoom(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setDeleteWall(null);
                drawView.setEditWallOfRoom(null);
                drawView.redraw();
            }
        });
    }

    private void editOpening(final MotionEvent event, final OpeningModel openingModel) {
        editDoorOpening(event, openingModel, null);
    }

    private void editDoorOpening(final MotionEvent event, final OpeningModel openingModel, final RoomModel roomModel) {
        final OpeningModel copy = openingModel.deepCopy();
        final OpeningModel original = openingModel.deepCopy();

        final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", openingModel.openingType);
        bundle.putSerializable("open_model", copy);
        // Type 1006 adds the onArcWall argument for the dialog.
        if (openingModel.openingType == 1006) {
            bundle.putInt("onArcWall", 1);
        }
        // Without a thickness, the opening takes the length of its wall
        if ((openingModel.openingType == 1003 || openingModel.openingType == 1005)
                && copy.thick <= 0) {
            WallModel wall = drawModel.getWallByName(copy.wallName);
            if (wall != null) {
                copy.thick = wall.length;
                // Both the copy and the live opening get the wall length, so the stored opening
                // keeps it even if the dialog is cancelled.
                openingModel.thick = wall.length;
            }
        }

        // The wall is looked up again, and may be null if no wall has that name.
        WallModel wall = drawModel.getWallByName(copy.wallName);


        bundle.putSerializable("referWall", wall);//参照墙体
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((n) context).getFragmentManager(), "keyboardfragment");

        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // Unlike editBox, the opening leaves the model only on confirm. The flag passed
                // says whether no room is involved.
                drawModel.removeOpening(openingModel, roomModel == null);
                // The thickness is read before applyKeyboardValues and stored after it, so
                // oldThick keeps the pre-edit value whatever that call writes.
                float oldThick = copy.thick;
                OpeningModel curOpendingModel = applyKeyboardValues(model, copy);
                copy.oldThick = oldThick;

                HashMap<String, Object> result;
                if (roomModel != null) {
                    result = (HashMap<String, Object>) drawModel.drawDoor(drawModel.getWallByName(openingModel.wallName), curOpendingModel, roomModel);
                } else {
                    result = (HashMap<String, Object>) drawModel.drawOpening(drawModel.getWallByName(openingModel.wallName), curOpendingModel, true);
                }

                // Type 1007 is handled entirely by handleOpeningResult; none of the flag handling
                // or view reset below runs for it.
                if (openingModel.openingType == 1007) {
                    handleOpeningResult(curOpendingModel, result);
                    return;
                }
                if ("2".equals(result.get("flag"))) {
                    OpeningModel toOpendingModel = (OpeningModel) result.get("openModel");
                    drawModel.addOpeningModel(toOpendingModel);
                    // Type 1006 stops after adding and the change test. It skips the corner
                    // lookup, centring and rotation below.
                    if (openingModel.openingType == 1006) {
                        if (isOpeningChanged(original, toOpendingModel)) {
                            saveState(drawModel);
                        }
                        drawView.setEditOpeningModel(null);
                        drawView.setDeleteOpeningModel(null);
                        drawView.setStartPoint(null);
                        drawView.redraw();
                        return;
                    }


                    // Points 0 and 1 are the opening's end points.
                    toOpendingModel.startCorner = drawModel.getCornerModel(toOpendingModel.points.get(0));
                    toOpendingModel.endCorner = drawModel.getCornerModel(toOpendingModel.points.get(1));
                    if ((toOpendingModel.openingType == 1003 || toOpendingModel.openingType == 1005)
                            && roomModel == null) {
                        // The centre is the midpoint of the two corners: corners (0,0) and (900,0)
                        // give (450,0).
                        toOpendingModel.x = (toOpendingModel.startCorner.x + toOpendingModel.endCorner.x) / 2;
                        toOpendingModel.y = (toOpendingModel.startCorner.y + toOpendingModel.endCorner.y) / 2;
                        if (!toOpendingModel.name.startsWith("00000")) {
                            RoomModel rm = drawModel.hasRoomWithDoor(toOpendingModel);
                            if (null == rm) {//房间外的门洞
                                // Points 4 and 5 are used here, so the opening must carry at least
                                // six points. Their corners are added and marked type 3.
                                PointF d = toOpendingModel.points.get(4);
                                PointF u = toOpendingModel.points.get(5);
                                CornerModel d1 = drawModel.getCornerModel(d);
                                CornerModel u1 = drawModel.getCornerModel(u);
                                drawModel.addCorner(d1);
                                drawModel.addCorner(u1);
                                d1.type = 3;
                                u1.type = 3;
                            }
                        }

                        WallModel wallOfOpening = drawModel.getWallByName(toOpendingModel.wallName);
                        // This mirrors the earlier step: the thickness came from the wall length,
                        // and now the wall length follows the thickness.
                        if (toOpendingModel.name.startsWith("00000") && wallOfOpening != null) {
                            wallOfOpening.length = toOpendingModel.thick;
                        }
                    } else if (toOpendingModel.openingType == 1001) {
                        toOpendingModel.x = (toOpendingModel.startCorner.x + toOpendingModel.endCorner.x) / 2;
                        toOpendingModel.y = (toOpendingModel.startCorner.y + toOpendingModel.endCorner.y) / 2;
                    }

                    float angle;
                    // Type 1002 takes its angle from a separate calculation.
                    if (toOpendingModel.openingType == 1002) {
                        angle = drawModel.getAngleOffFlutterWindowWithOpening(toOpendingModel);
                    } else {
                        angle = drawModel.getAngleWithOpening(toOpendingModel);
                    }
                    toOpendingModel.rotationZ = angle;
                    Logger.e("angle", "" + angle);

                    if (isOpeningChanged(original, toOpendingModel)) {
                        saveState(drawModel);
                    }
                } else if ("1".equals(result.get("flag"))) {
                    Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("0".equals(result.get("flag"))) {
                    Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("3".equals(result.get("flag"))) {
                    // The toast text depends on whether the original type is 1003.
                    Toast.makeText(context, original.openingType == 1003 ? "门洞超出房间墙的范围" : "垭口超出房间墙的范围", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("4".equals(result.get("flag"))) {
                    Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                } else {
                    Toast.makeText(context, "编辑异常!", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                }

                // clearRenderer runs only on this confirm path, not on cancel.
                drawView.setEditOpeningModel(null);
                drawView.clearRenderer();
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.redraw();
                Logger.e("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());
            }

            @Override
            public void onCancel() {
                drawView.setStartPoint(null);
                drawView.setDeleteOpeningModel(null);
                drawView.setEditOpeningModel(null);
                drawView.redraw();
            }
        });
        // The view is fitted to the unedited opening while the dialog is open.
        fitOpeningToView(original);
    }

    protected void editSingleEntranceDoor(final MotionEvent event, final OpeningModel opening) {
        if (opening == null) {
            return;
        }

        final OpeningModel copy = opening.deepCopy();

        final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", opening.openingType);
        // The dialog gets the live opening; the values are applied to the separate copy instead.
        bundle.putSerializable("open_model", opening);
        bundle.putBoolean("isSingleEntranceDoor", true);
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((n) context).getFragmentManager(), "keyboardfragment");

        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // -1 means neither corner was chosen. The start corner is checked first, so 4 wins
                // when both corners have exactly two walls. It becomes 5 only when the start
                // corner lacks two walls and the end corner has two. With no two-wall corner,
                // editing goes on with -1 only if both lists exist and each holds at most one
                // wall.
                int onCornerWallsSize = -1;
                List<WallModel> startCornerWalls;
                List<WallModel> endCornerWalls;
                startCornerWalls = drawModel.getWallsByCornerName(opening.startCorner.name);
                endCornerWalls = drawModel.getWallsByCornerName(opening.endCorner.name);

                if (startCornerWalls != null && startCornerWalls.size() == 2) {
                    onCornerWallsSize = 4;
                } else if (endCornerWalls != null && endCornerWalls.size() == 2) {
                    onCornerWallsSize = 5;
                } else if (startCornerWalls == null || endCornerWalls == null ||
                        startCornerWalls.size() > 1 || endCornerWalls.size() > 1) {
                    drawView.setEditOpeningModel(null);
                    drawView.setStartPoint(null);
                    drawView.setTempCloseList(null);
                    drawView.redraw();
                    showToast("入户门修改失败");
                    return;
                }
                // The old opening is taken out before changeSingleEntranceDoor runs and is put
                // back unchanged if that fails.
                drawModel.removeOpening(opening);
                applyKeyboardValues(model, copy);
                if (drawModel.changeSingleEntranceDoor(copy, opening, onCornerWallsSize)) {
                    drawModel.addOpeningModel(copy);
                    saveState(drawModel);
                } else {
                    drawModel.addOpeningModel(opening);
                    showToast("入户门修改失败");
                }

                drawView.setStartPoint(null);
                drawView.setTempCloseList(null);
                drawView.setEditOpeningModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setEditOpeningModel(null);
                drawView.setTempCloseList(null);
                drawView.setStartPoint(null);
                drawView.redraw();
            }
        });
        // The view is centred on the touch point rather than on the opening.
        centerViewAtTouch(event);
    }

    private boolean isOpeningChanged(OpeningModel original,
                                     OpeningModel toOpendingModel) {
        // openingName of the original must be non-null. Position and rotationZ are not compared,
        // so a move alone records no undo state.
        return original.width != toOpendingModel.width
                || original.height != toOpendingModel.height
                || original.stretchLength != toOpendingModel.stretchLength
                || original.offGroundHeight != toOpendingModel.offGroundHeight
                || original.step != toOpendingModel.step
                || !original.openingName.equals(toOpendingModel.openingName)
                || original.thick != toOpendingModel.thick;
    }

    private void editRoomFunction(final RoomModel room) {
        RoomFragment roomFragment = new RoomFragment();
        roomFragment.show(((n) context).getFragmentManager(), "roomFragment");
        roomFragment.setRoomListener(new RoomFragment.RoomListener() {
            @Override
            public void onRoomSelected(String func) {
                // State is saved on every selection, even when the name stays the same.
                String afterFunc = uniqueFuncName(room.name, func);
                room.funcName = afterFunc;
                saveState(drawModel);//保存
                drawView.redraw();
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Other rooms with the same base function name are renumbered 1..n in list order, and the
     * selected room gets n+1. With rooms "A1" and "A2" and "A" chosen for a third room, they stay
     * "A1" and "A2" and "A3" is returned. With no other match the name comes back with no number.
     * The selected room is skipped by name, so its own old number never counts. These renames
     * happen before the caller saves state, so they share one undo step.
     */
    private String uniqueFuncName(String name_selected, String funcName) { // 房间命名重复校验
        String temp_name = funcName;
        // 判断是否重名，重名则修改名称
        if (drawModel == null || drawModel.getRooms().size() <= 0) {
            return temp_name;
        }

        int idx = 0;
        List<RoomModel> roomListOfSameFuncName = new ArrayList<>();
        for (RoomModel r : drawModel.getRooms()) {
            // Every digit anywhere in the name is removed, so "A2B" compares as "AB". Each room
            // must have a non-null funcName.
            String roomFuncName = Pattern.compile("[0123456789]").matcher(r.funcName).replaceAll("").trim();  // 如：卧室1去掉数字后变为卧室
            if (roomFuncName.equals(funcName) && !r.name.equals(name_selected)) {
                idx++;
                roomListOfSameFuncName.add(r);
            }
        }
        for (int i = 0; i < roomListOfSameFuncName.size(); i++) {
            RoomModel room = roomListOfSameFuncName.get(i);
            room.funcName = funcName + (i + 1);
        }
        if (roomListOfSameFuncName.size() > 0) {
            temp_name = funcName + (idx + 1);
        }
        return temp_name;
    }

    private void touchOpeningPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.postEvent(5);
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawOpeningPre(touchPoint, drawType, scale);
        OpeningModel toOpendingModel = (OpeningModel) result.get("openModel");
        String flag = (String) result.get("flag");
        // An empty flag maps editState to -1. It is set before the null check below, so it changes
        // even when no preview is made.
        editState = TextUtils.isEmpty(flag) ? -1 : Integer.parseInt(flag);
        if (toOpendingModel == null) {
            showToast("请闭合房间后再添加模型");
            return;
        }
        selectedWall = (WallModel) result.get("wall");
        if (toOpendingModel.points != null) {
            drawView.setTempOpendingMode(toOpendingModel);
            drawView.redraw();
        } else if (toOpendingModel.openingType == 1007) {
            drawView.setTempOpendingMode(toOpendingModel);
            drawView.redraw();
        }
    }

    private void touchRoomPre(MotionEvent event) {
        EventBus.postEvent(5);
        PointF touchPoint = toModelPoint(event);
        RoomModel room = drawView.getTempQuickRoom();
        HashMap<String, Object> result = drawModel.drawRoomPre(touchPoint, room);
        if (result != null) {
            String flag = (String) result.get("flag");
            // The flag must be a numeric string here; Integer.parseInt throws
            // NumberFormatException otherwise.
            editState = Integer.parseInt(flag);

            // With at most one corner, editState is forced to 1 whatever the flag said.
            if (drawModel.getCorners().size() <= 1) {
                editState = 1;
            }
            RoomModel roomModel = (RoomModel) result.get("model");
            if (roomModel != null) {
                drawView.setTempQuickRoom(roomModel);
                drawView.setQuickRoomFlag(false);
                drawView.postInvalidate();
            }
        }
    }

    private void touchArcWallPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.postEvent(5);
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawArcWallPre(touchPoint, drawType);
        WallModel arcWall = (WallModel) result.get("arcWall");
        // On a null arc wall the method returns before editState and selectedWall are touched, so
        // both keep their earlier values.
        if (arcWall == null) {
            return;
        }
        editState = Integer.parseInt((String) result.get("flag"));
        selectedWall = (WallModel) result.get("wall");


        // Only a wall with isArcwall == 1 is previewed.
        if (arcWall.isArcwall == 1) {
            drawView.setTempArcWall(arcWall);
            drawView.redraw();
        }
    }

    private void touchBoxPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.postEvent(5);
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawBoxPre(touchPoint, drawType);

        if (result != null) {
            // editState and selectedWall are updated even when no box model comes back.
            editState = Integer.parseInt((String) result.get("flag"));
            selectedWall = (WallModel) result.get("wall");

            BoxModel curBoxModel = (BoxModel) result.get("boxModel");

            if (curBoxModel == null) {
                return;
            }

            if (curBoxModel.points != null) {
                drawView.setTempBoxMode(curBoxModel);
                drawView.redraw();
            }
        }
    }

    private void confirmDeleteBox(final BoxModel box) {
        // Temporary previews are cleared before the dialog, whichever answer is given.
        drawView.clearTempLists();
        n activity = (n) context;
        final FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除" + box.getTypeFromBoxType() + "吗?");
        dialog.setArguments(bundle);
        dialog.setDialogListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onPositive() {
                drawModel.removeBox(box);
                saveState(drawModel);
                drawView.setDeleteBoxModel(null);
                drawView.redraw();
            }

            @Override
            public void onNegative() {
                drawView.setDeleteBoxModel(null);
                drawView.redraw();
            }
        });
        dialog.show(fm, "deleteFragment");
    }

    private void confirmDeleteOpening(final OpeningModel openningModel) {
        drawView.clearTempLists();
        n activity = (n) context;
        final FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除" + openningModel.getTypeFromOpeningType() + "吗?");
        dialog.setArguments(bundle);
        dialog.setDialogListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onPositive() {
                drawModel.removeOpening(openningModel);
                saveState(drawModel);
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.redraw();
            }

            @Override
            public void onNegative() {
                drawView.setDeleteOpeningModel(null);
                drawView.redraw();
            }
        });
        dialog.show(fm, "deleteFragment");
    }
}
