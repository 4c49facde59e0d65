/*
 * Renders the shared floor-plan model (rooms, merged walls, boxes, openings, numbered tap-target
 * outlines and texts) on a view measured far larger than the screen. The view pans by moving
 * itself with offsetLeftAndRight/offsetTopAndBottom and zooms with scaleX/scaleY around a pivot.
 * reloadFlatView rebuilds the flat view on a background thread, rebuilds tap targets on the main
 * thread through prepareWalls, then applies the model's stored zoom and sets modelReady so onDraw
 * starts drawing. A single tap hit-tests the outline polygons and opens the side view with the
 * walls behind the hit target. onTouchEvent reads sideView, so bindSideView is expected to run
 * before touches arrive; while attached, EventBus event 26 reloads everything from the
 * application's current model.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

public class FacadeView extends View implements EventBus.EventListener{

	/**
	 * Default display size in pixels, used for measuring and for centering the model on screen.
	 */
	private int screenWidth;
	private int screenHeight;
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * touchMode is one of these or -1 for no gesture; MODE_ZOOM blocks panning in onScroll.
	 */
	private static final int MODE_DRAG = 2;
	private static final int MODE_ZOOM = 3;

	private int touchMode = -1;
	/**
	 * Cumulative scale currently set on the view; applyZoom multiplies each relative step into it.
	 */
	private float currentScale = 1.0f;
	private GestureDetector gestureDetector;
	private DrawModel drawModel;
	/**
	 * Relative factor of the most recent zoom step; setZoomMatrix uses it to stop a pinch from
	 * reversing direction abruptly.
	 */
	private float lastScale;
	private static final float MAX_SCALE = 3;
	/**
	 * Distance between the first two pointers at the previous zoom step, and the divisor for the
	 * next step's factor.
	 */
	private float lastPinchDistance;
	/**
	 * Pivot fixed at the first midpoint of a pinch and cleared on pointer up, up or cancel.
	 */
	private PointF zoomCenter;
	private SideViewNew sideView;
	/**
	 * Walls that belong to no room; rebuilt by prepareWalls from a deep copy of the model's walls.
	 */
	private ArrayList<WallModel> tempWalls = new ArrayList<WallModel>();
	private Handler mainHandler = new Handler();
	/**
	 * Set on the main thread after a reload; until then onDraw draws nothing.
	 */
	private boolean modelReady;
	/**
	 * Four-point tap polygons for room edges, index for index with roomWallModels.
	 */
	private ArrayList<ArrayList<PointF>> roomOutlines = new ArrayList<ArrayList<PointF>>();
	private int savedLeft;
	private int savedTop;
	/**
	 * Four-point tap polygons for walls outside rooms, index for index with wallModels.
	 */
	private ArrayList<ArrayList<PointF>> wallOutlines = new ArrayList<ArrayList<PointF>>();
	private ArrayList<WallModel> wallModels = new ArrayList<WallModel>();
	private ArrayList<ArrayList<WallModel>> roomWallModels = new ArrayList<ArrayList<WallModel>>();
	private ImageView overlayView;
	private static final float MIN_SCALE = 0.3f;

	public FacadeView(Context context) {
		super(context);
		initView();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rooms are drawn first so walls, boxes and openings paint over them, and outlines and
		// texts come last on top.
		if(modelReady){
			drawRooms(canvas);
			DrawHelper.drawMergedWallsWithArcs(canvas, drawModel, flatView, false);
			DrawHelper.drawBoxes(canvas, drawModel.getBoxes(), drawModel);
			drawOpenings(canvas);
			drawOutlines(canvas);
			drawTexts(canvas);
		}
	}
	
	
	
	private void drawTexts(Canvas canvas) {
		
		ArrayList<TextModel> texts = drawModel.getTexts();
		if(texts.size() > 0){
			for (int i = 0; i < texts.size(); i++) {
				TextModel textModel = texts.get(i);
				// Texts are numbered from 1 in list order.
				int arit = i + 1;
				DrawHelper.drawTextModel(canvas, textModel, true, false, arit, 0);
			}
		}
		
	}

	private void drawOutlines(Canvas canvas) {
		int size = roomOutlines.size();
		int size2 = wallOutlines.size();
		if(size > 0){
			for (int i = 0; i < roomOutlines.size(); i++) {
				ArrayList<PointF> points = roomOutlines.get(i);
				DrawHelper.drawLookButton(canvas, points, i + 1, 1f);
			}
		}
		if(size2 > 0){
			for (int j = 0; j < size2; j++) {
				ArrayList<PointF> points = wallOutlines.get(j);
				// Wall outline numbers continue after room outlines; with 3 room outlines the
				// first wall outline is numbered 4.
				DrawHelper.drawLookButton(canvas, points, size + j + 1, 1f);
			}
			
		}
	}

	private void drawRooms(Canvas canvas) {
		ArrayList<RoomModel> rooms = drawModel.getRooms();
		for (RoomModel roomModel : rooms) {
			DrawHelper.drawRoomWithArcs(canvas, roomModel, false, drawModel, 0);
		}
	}
	
	HashMap flatView;
	
	public void reloadFlatView() {
		if(drawModel == null){
			return;
		}
		// Reconstruction runs on a fresh thread; each call starts its own thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DrawModel reconstructionDrawModleWithDrawModel = drawModel.getReconstructionDrawModleWithDrawModel(drawModel);
				reconstructionDrawModleWithDrawModel.calculatePlane();
				// prepareWalls only posts its work, so the tap targets are rebuilt later on the
				// main thread from drawModel, not from the reconstructed copy.
				prepareWalls();
				reconstructionDrawModleWithDrawModel.reCalculRoomWalls();
				flatView = reconstructionDrawModleWithDrawModel.caluFlatView();

				// View properties are touched only from the main thread, so the result is posted
				// back through mainHandler.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						modelReady = true;
						float scale = drawModel.getScale();
						PointF centerPoint = drawModel.getCenterPoint();
						// currentScale is reset first, so the model's stored scale becomes the
						// zoom instead of compounding on earlier reloads.
						currentScale = 1f;
						applyZoom(scale, centerPoint);
						invalidate();
					}
				});
				
			}
		}).start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The oversized measure gives room to pan by moving the view; for a 1080x1920 screen the
		// else branch gives 13080 by 14920.
		if(screenHeight < 1920){
			setMeasuredDimension(screenWidth + 11500, screenHeight + 13000);
		}else{
			setMeasuredDimension(screenWidth + 12000, screenHeight + 13000);
		}
		Logger.e("facade", "onMeasure");
	}
	

	private void initView() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		// The model comes from the application instance, and a reload starts straight from the
		// constructor.
		drawModel = FWApplication.getInstance().getDrawModel();
		reloadFlatView();
		
	}

	public FacadeView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
		Logger.e("facade", "init");
		
	}
	
	private boolean firstLayout = true;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recenters when laid out at left 0, or at top 0 while the overlay is hidden; when left is
		// 0, overlayView is not read.
		if(left == 0 || ((top == 0) && overlayView.getVisibility() ==  View.INVISIBLE)){
			centerView();
		}
	}
	
	private void centerView() {
		if(drawModel == null){
			return;
		}
		// With no corners the middle of the oversized view is centered on screen; otherwise the
		// model's center point is moved to screen center.
		if(drawModel.getCorners().size() == 0){
			int[] centerPointOffset = getCenterPointOffset();
			offsetLeftAndRight(-centerPointOffset[0]);
			offsetTopAndBottom(-centerPointOffset[1]);
		}else{
			PointF centerPoint = drawModel.getCenterPoint();
			// Math.abs(getLeft()) treats left as zero or negative. Example: left -5000, screen
			// width 1080, center x 6000 gives -460, so left becomes -5460 and x 6000 lands at
			// screen x 540.
			float differX = Math.abs(getLeft()) + screenWidth/2 - centerPoint.x;
			// The extra 200 places the model center 200 px above the screen's vertical middle.
			float differY = Math.abs(getTop()) + screenHeight/2 - 200 - centerPoint.y;
			offsetLeftAndRight((int)differX);
			offsetTopAndBottom((int)differY);
		}
	}

	private void centerOnFirstLayout() {
		if(firstLayout){
			centerContent();
			firstLayout = false;
		}
		
	}

	/**
	 * Centers the view's middle first, then shifts so the model center sits exactly at screen
	 * center, without the 200 px lift centerView uses.
	 */
	private void centerContent() {
		int[] centerPointOffset = getCenterPointOffset();
		offsetLeftAndRight(-centerPointOffset[0]);
		offsetTopAndBottom(-centerPointOffset[1]);
		if(drawModel != null){
			PointF centerPoint = drawModel.getCenterPoint();
			float differX = Math.abs(getLeft()) + screenWidth/2 - centerPoint.x;
			float differY = Math.abs(getTop()) + screenHeight/2 - centerPoint.y;
			offsetLeftAndRight((int)differX);
			offsetTopAndBottom((int)differY);
		}
		
	}

	public int[] getCenterPointOffset() {
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		// Offsets that put the view's middle on the screen's middle; measured width 13080 and
		// screen width 1080 give 6540 - 540 = 6000.
		return new int[]{measuredWidth/2 - screenWidth/2,measuredHeight/2-screenHeight/2};
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the side view is showing, touches are not consumed here and do not reach the
		// gesture detector.
		if(!isSideViewHidden()){
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Logger.e("test3", "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.e("test3", "ACTION_MOVE");
			// A move with two pointers zooms even if POINTER_DOWN did not set MODE_ZOOM first.
			if(touchMode == MODE_ZOOM || event.getPointerCount() == 2){
				setZoomMatrix(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = MODE_ZOOM;
			lastPinchDistance = pointerDistance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// touchMode stays MODE_ZOOM after one finger lifts, so onScroll does not pan for the
			// rest of that gesture.
			zoomCenter = null;
			lastPinchDistance = 0;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			zoomCenter = null;
			touchMode = -1;
			lastPinchDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			zoomCenter = null;
			touchMode = -1;
			break;

		default:
			break;
		}

		// Every event also reaches the gesture detector, which handles taps and panning.
		return gestureDetector.onTouchEvent(event);
	}
	
	private void setZoomMatrix(MotionEvent event) {
		if(event.getPointerCount() < 2){
			return;
		}
		float distance = pointerDistance(event);
		// Steps where the fingers are 10 px apart or less are ignored.
		if(distance > 10f){
			float scale = distance / lastPinchDistance;
			// A growing pinch cannot switch straight to shrinking, or the reverse: the step
			// becomes 1, which resets lastScale to 1. Example: lastScale 1.05 and step 0.98 gives
			// 1, then a following 0.97 applies.
			if(lastScale > 1 && scale < 1){
				scale = 1;
			}
			if(lastScale < 1 && scale > 1){
				scale = 1;
			}
			lastPinchDistance = distance;
			scale = clampScale(scale);
			// The pivot is taken once per pinch, so the zoom stays anchored at the first midpoint.
			if(zoomCenter == null){
				float midpointX = (event.getX(1) + event.getX(0))/2;
				float midpointY = (event.getY(1) + event.getY(0))/2;
				zoomCenter = new PointF(midpointX, midpointY);
			}
			applyZoom(scale, zoomCenter);
		}
	}

	private void applyZoom(float scale, PointF point) {
		setPivotX(point.x);
		setPivotY(point.y);
		// scale is a relative step; with currentScale 2 and step 1.2 the view is set to 2.4 and
		// currentScale becomes 2.4.
		setScaleX(currentScale * scale);
		setScaleY(currentScale * scale);
		currentScale *= scale;
		lastScale = scale;
	}

	private float clampScale(float scale) {
		// Limits the product to MIN_SCALE..MAX_SCALE: currentScale 2.5 and step 1.5 would give
		// 3.75, so the step becomes 1.2 and the result is exactly 3.
		if(currentScale * scale >= MAX_SCALE){
			scale = MAX_SCALE/currentScale;
		}else if(currentScale * scale <= MIN_SCALE){
			scale = MIN_SCALE/currentScale;
		}
		Logger.e("scaletest", "--------"+scale);
		return scale;
	}

	private float pointerDistance(MotionEvent event) {
		float xdistance = event.getX(1) - event.getX(0);
		float ydistance = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(xdistance * xdistance + ydistance * ydistance);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector deliver the later tap and scroll callbacks.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Tap coordinates are view-local, the same space the outline polygons are built in.
			HashMap<String, Integer> findHitRegion = findHitRegion(new PointF(e.getX(), e.getY()));
			if(findHitRegion != null){
				if(sideView != null){
					if(sideView != null){
						fadeIn(sideView);
						EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_lmt_ck");
						sideView.setVisibility(View.VISIBLE);
						overlayView.setVisibility(View.VISIBLE);
						// Any exception from the index lookups is caught here, and the side view
						// is hidden again.
						try {
							// A room hit indexes roomWallModels and a wall hit indexes wallModels,
							// since both lists are filled in step with their outlines.
							if(findHitRegion.containsKey("room")){
								int key = findHitRegion.get("room");
								sideView.setWallModels(roomWallModels.get(key));
							}else if(findHitRegion.containsKey("wall")){
								int key = findHitRegion.get("wall");
								sideView.setWallModel(wallModels.get(key));
							}
						} catch (Exception e2) {
							sideView.setVisibility(View.INVISIBLE);
							overlayView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Panning happens only outside a pinch and with single-pointer events.
			if(touchMode != MODE_ZOOM && e1.getPointerCount() < 2 && e2.getPointerCount() < 2){
				touchMode = MODE_DRAG;
				// Uses the offset from the gesture's first down event to the current one, not the
				// per-step distanceX/distanceY.
				float offX = e1.getX() - e2.getX();
				float offY = e1.getY() - e2.getY();
				Logger.e("transalte", "disX:"+distanceX+"; disY:"+distanceY+"-------"+"offx:"+ offX + ";" + "offy:"+offY);
				// Keeps a non-positive scale from zeroing or flipping the pan.
				if(currentScale <= 0){
					currentScale = 1;
				}
				// Multiplying by currentScale turns view-local offsets, which shrink and grow with
				// the view's scale, into parent pixels.
				translateBy(offX * currentScale, offY * currentScale);
			}
			return true;
		}

	}

	public void bindSideView(SideViewNew sideView, ImageView overlayView) {
		this.sideView = sideView;
		this.overlayView = overlayView;
		// The side view gets the current model here, and again on every event 26 reload.
		sideView.setDrawMode(drawModel);
	}
	
	
	private void fadeIn(SideViewNew sideView2) {
		// Fades the side view in from fully transparent over 500 ms.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		sideView2.setAnimation(animation);
		animation.startNow();
	}

	private void translateBy(float offX, float offY) {
		// The offsets are negated so the view follows the finger: a drag to the right gives a
		// negative offX and moves the view right.
		offsetLeftAndRight(-(int)offX);
		offsetTopAndBottom(-(int)offY);
		savedLeft = getLeft();
		savedTop = getTop();
	}

	
	private HashMap<String, Integer> findHitRegion(PointF pointF) {
		// Room outlines are checked before wall outlines, so a point inside both gets the room;
		// the result is a single-key map, or null for no hit.
		int size1 = roomOutlines.size();
		if(size1 > 0){
			for (int i = 0; i < roomOutlines.size(); i++) {
				ArrayList<PointF> points = roomOutlines.get(i);
				if(GeometryUtils.isPointInPolygon(points, pointF)){
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					map.put("room", i);
					return map;
				}
			}
		}
		int size2 = wallOutlines.size();
		if(size2 > 0){
			for (int j = 0; j < size2; j++) {
				ArrayList<PointF> points = wallOutlines.get(j);
				if(GeometryUtils.isPointInPolygon(points, pointF)){
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					map.put("wall", j);
					return map;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the tap targets on the main thread, replacing earlier ones. Walls that belong to a room are removed from a
	 * deep copy of the wall list by name. The rest get a target of their own, except walls of type
	 * 1.
	 */
	private void prepareWalls() {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				roomOutlines.clear();
				wallOutlines.clear();
				wallModels.clear();
				roomWallModels.clear();
				ArrayList<RoomModel> rooms = drawModel.getRooms();
				// The deep copy lets room walls be removed from tempWalls without changing the
				// model's own list.
				tempWalls = drawModel.deepCopy()
						.getWalls();
				if(rooms.size()>0){
					for (RoomModel roomModel : rooms) {
						addRoomOutlines(roomModel.points, roomModel);
						// This local list shadows the wallModels field; only tempWalls loses
						// entries here.
						ArrayList<WallModel> wallModels = drawModel.getWallModelsWithPoints(roomModel.points);
						for (WallModel wallModel : wallModels) {
							removeWallModel(tempWalls,wallModel);
						}
					}
				}
				Logger.e("tempWalls", tempWalls.toString());
				if(tempWalls.size() > 0){
					for (WallModel wallModel : tempWalls) {
						// Walls of type 1 get no tap target.
						if(wallModel.type == 1){
							continue;
						}
						addWallOutline(wallModel);
					}
				}
				
				// A second post redraws once the rebuilt outlines are in place.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		});
		
	}
	
	
	
	
	private void addWallOutline(WallModel wallModel) {
		PointF st = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
		PointF et = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
		// No room is passed, so the outline side is not checked against any room.
		ArrayList<PointF> wallOutline = computeWallOutline(st, et, null);
		wallOutlines.add(wallOutline);
		wallModels.add(wallModel);
	}

	private void addRoomOutlines(ArrayList<PointF> points, RoomModel roomModel) {
		for (int i = 0; i < points.size(); i++) {
			PointF st = points.get(i);
			PointF et = null;
			// The last point pairs with the first to close the polygon; 4 points give edges 0-1,
			// 1-2, 2-3 and 3-0.
			if(i == points.size() - 1){
				et = points.get(0);
			}else{
				et = points.get(i + 1);
			}
			ArrayList<PointF> outlinesPoints = computeWallOutline(st, et, roomModel);
			ArrayList<WallModel> roomWall = drawModel.getRoomWall(st, et, roomModel);
			// Edges with no walls from getRoomWall get no tap target and no entry.
			if(roomWall.size() > 0){
				// The outline and its entry are added only when the edge has walls, so this list
				// matches roomOutlines index for index.
				roomOutlines.add(outlinesPoints);
				roomWallModels.add(roomWall);
			}
		}
		Logger.e("wallwithroom", roomWallModels.toString());
	}

	private void removeWallModel(ArrayList<WallModel> tempWalls,
			WallModel wallModel) {
		int index = -1;
		// Only the first wall with an equal name is removed; any later duplicates stay.
		for (int i = 0; i < tempWalls.size(); i++) {
			WallModel wallModel2 = tempWalls.get(i);
			if(wallModel2.name.equals(wallModel.name)){
				index = i;
				break;
			}
		}
		if(index != -1){
			tempWalls.remove(index);
		}
	}


	// Four corners of the tap target placed beside the segment st-et; with a room given it is kept on the room's side.
	private ArrayList<PointF> computeWallOutline(PointF st, PointF et, RoomModel roomModel) {
		// Midpoint of the segment, written as start minus half the difference.
		float centerX = st.x - ((st.x - et.x)/2);
		float centerY = st.y - ((st.y - et.y)/2);
		PointF centerPoint = new PointF(centerX, centerY);
		Logger.e("centerpoint", "px:"+centerPoint.x + ";py:"+centerPoint);
		PointF secondRectPoint = new PointF();
		Vector2 vector2 = new Vector2(st.x-centerPoint.x,st.y-centerPoint.y);
		vector2 = vector2.normalized();
		vector2 = vector2.rotated(90);
		// The perpendicular offset length comes from AppConfig.CANVAS_WIDTH_LIMIT * 0.05 passed
		// through AppUtils2.twiceDimen.
		vector2 = vector2.scaled(AppUtils2.twiceDimen(AppConfig.CANVAS_WIDTH_LIMIT * 0.05f, FWApplication.getInstance()));
		PointF perpendicularPoint = new PointF(vector2.x+centerPoint.x, vector2.y+centerPoint.y);
		PointF perpendicularPoint2 = new PointF(vector2.x+st.x, vector2.y+st.y);
		PointF perpendicularPoint3 = new PointF(vector2.x+et.x, vector2.y+et.y);
		Vector2 secondVector2 = new Vector2(perpendicularPoint2.x-perpendicularPoint.x,perpendicularPoint2.y-perpendicularPoint.y);
		secondVector2 = secondVector2.normalized();
		secondVector2 = secondVector2.rotated(90);
		secondRectPoint.x = perpendicularPoint.x+secondVector2.x;
		secondRectPoint.y = perpendicularPoint.y+secondVector2.y;
		
		// For room edges, when the first guess lies outside the room it is mirrored through
		// perpendicularPoint so the target faces into the room.
		if(roomModel != null){
			if(!drawModel.isInRoomWithPoint(secondRectPoint, roomModel)){
				Vector2 scaledTwin = secondVector2.rotated(180);
				secondRectPoint.x = perpendicularPoint.x+scaledTwin.x;
				secondRectPoint.y = perpendicularPoint.y+scaledTwin.y;
			}
		}
		Vector2 distanceVector = new Vector2(perpendicularPoint.x-secondRectPoint.x, perpendicularPoint.y-secondRectPoint.y);
		PointF firstRectPoint = new PointF();
		PointF thirdRectPoint = new PointF();
		PointF fourthRectPoint = new PointF();
		PointF farFirstPoint = new PointF();
		PointF farFourthPoint = new PointF();
		distanceVector.normalized();
		// Side points are placed 60 units from the reference points.
		distanceVector = distanceVector.scaled(60);
		Vector2 vector3 = distanceVector.rotated(90);
		firstRectPoint.x = vector3.x + secondRectPoint.x;
		firstRectPoint.y = vector3.y + secondRectPoint.y;
		
		Vector2 vector5 = distanceVector.rotatedBack(90);
		fourthRectPoint.x = vector5.x + secondRectPoint.x;
		fourthRectPoint.y = vector5.y + secondRectPoint.y;
		
		Vector2 rotated = distanceVector.rotated(180);
		Vector2 firstVector2 = distanceVector.negatedOf(rotated);
		thirdRectPoint.x = secondRectPoint.x - firstVector2.x;
		thirdRectPoint.y = secondRectPoint.y - firstVector2.y;
		
		firstVector2 = firstVector2.normalized();
		firstVector2 = firstVector2.scaled(60);
		Vector2 vector4 = firstVector2.rotated(90);
		farFirstPoint.x = vector4.x + thirdRectPoint.x;
		farFirstPoint.y = vector4.y + thirdRectPoint.y;
		
		Vector2 vector6 = firstVector2.rotatedBack(90);
		farFourthPoint.x = vector6.x + thirdRectPoint.x;
		farFourthPoint.y = vector6.y + thirdRectPoint.y;
		
		ArrayList<PointF> outLinesPoints = new ArrayList<PointF>();
		// Corners are added in order around the shape so the list works both as a drawn outline
		// and as the polygon for isPointInPolygon.
		outLinesPoints.add(firstRectPoint);
		outLinesPoints.add(fourthRectPoint);
		outLinesPoints.add(farFourthPoint);
		outLinesPoints.add(farFirstPoint);
		return outLinesPoints;
	}

	private void drawOpenings(Canvas canvas) {
		ArrayList<OpeningModel> openings = drawModel.getOpenings();
		if (openings != null && openings.size() > 0) {
			for (OpeningModel opeM : openings) {
				// Types 1001 and 1003 share the mirrored drawing; types not listed here, such as
				// 1005, are not drawn.
				if (opeM.openingType == 1001) {
					DrawHelper.drawOpeningMirrored(canvas,
							opeM, false, false, true);
				} else if (opeM.openingType == 1002) {
					DrawHelper.drawOpening(
							canvas, opeM, false, false, true);
				} else if (opeM.openingType == 1004) {
					DrawHelper.drawWallSymbol(canvas,
									opeM, true, false, false);
				} else if (opeM.openingType == 1003) {
					DrawHelper.drawOpeningMirrored(canvas, opeM, false, false, true);
				} else if (opeM.openingType == 1006) {
					DrawHelper.drawFilledOpening(canvas, opeM, false, false,true);
				}
			}
		}
	}

	public boolean isSideViewHidden() {
		// Returns true for INVISIBLE as well as GONE.
		return sideView.getVisibility() == View.VISIBLE ? false : true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach pairs with registering on attach, so events stop once the view
		// leaves the window.
		EventBus.unregister(26, this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.register(26, this);
	}

	@Override
	public void onEvent(int eventId, EventBus.Event event) {
		if(eventId == 26){
			// The reload is posted so the model swap and the view calls run on the main thread.
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					drawModel = FWApplication.getInstance().getDrawModel();
					sideView.setDrawMode(drawModel);
					// requestLayout leads to onLayout, which can recenter the view for the new
					// model.
					requestLayout();
					reloadFlatView();
				}
			});
		}
	}
}
