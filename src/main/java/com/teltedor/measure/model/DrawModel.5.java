package com.teltedor.measure.model;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawModel implements Serializable{

	/**
	 * 画弧形窗
	 */
	private HashMap drawArcWindow(WallModel wall,OpeningModel wallModel){

		HashMap map = new HashMap();
		// The width must be at least 0.94 of stretchLength, or flag "4" is returned. For example,
		// 90 against 100 gives 0.9 and is rejected.
		if ((wallModel.width / wallModel.stretchLength) < 0.94f) {//弧形窗宽度小于矢高
			map.put("flag", "4");
			return map;
		}

		float length = AppUtils2.twiceDimen(wallModel.width * 0.05f, FWApplication.getContext());
		float step = AppUtils2.twiceDimen(wallModel.step * 0.05f, FWApplication.getContext());
		float height = wallModel.height;
		float heightForGround = wallModel.offGroundHeight;
		float arcLength = AppUtils2.twiceDimen(wall.length * 0.05f, FWApplication.getContext());

		PointF[] points = new PointF[6];
		boolean flag = true;

		PointF point1 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF point2 = new PointF(wall.endCorner.x, wall.endCorner.y);

		// The offset is measured from whichever wall corner lies nearer to asymptotePoint2.
		if (GeometryUtils.distance(wallModel.asymptotePoint2, point1) < GeometryUtils.distance(wallModel.asymptotePoint2, point2)) {
			flag = true;
		} else {
			flag = false;
		}

		// Each of these rejections returns flag "0" and leaves the models untouched.
		if (length < 10.0f ) {
			map.put("flag", "0");
			return map;
		} else if (height + heightForGround > wall.height) {
			map.put("flag", "0");
			return map;
		} else if ((step + length - GeometryUtils.distance(point1, point2)) > AppUtils2.twiceDimen(AppConfig.SYNC_BATCH_COUNT * 0.05f, FWApplication.getContext())) {
			map.put("flag", "0");
			return map;
		} else if ((step + length - GeometryUtils.distance(point1, point2)) > 0) {
			length = GeometryUtils.distance(point1, point2) - step;
			wallModel.width = AppUtils2.halfDimen(length, FWApplication.getContext()) / 0.05f;
		}

		if (flag) {

			Vector2 stepVector = new Vector2(point2.x - point1.x,point2.y - point1.y);
			Vector2 stepVector1 = stepVector.unitOf(stepVector).scaled(step);
			PointF point3 = new PointF(stepVector1.x + point1.x, stepVector1.y + point1.y);
			Vector2 stepVector2 = stepVector.unitOf(stepVector).scaled(step + length);
			PointF point4 = new PointF(stepVector2.x + point1.x, stepVector2.y + point1.y);

            // Both ends of the opening must lie on the wall segment.
            if(!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))){
                map.put("flag", "0");
                return map;
            }

            Vector2 normalVector = new Vector2(point4.x - point3.x, point4.y - point3.y).rotated(90f).normalized();
			Vector2 normalVector1 = normalVector.scaled(arcLength / 2.0f);
			PointF point5 = new PointF(normalVector1.x + point3.x, normalVector1.y + point3.y);
			Vector2 normalVector2 = normalVector1.negatedOf(normalVector1);
			PointF point6 = new PointF(normalVector2.x + point3.x, normalVector2.y + point3.y);
			Vector2 normalVector3 = new Vector2(point3.x - point4.x , point3.y - point4.y).rotated(90f).normalized();
			Vector2 normalVector4 = normalVector3.scaled(arcLength / 2.0f);
			PointF point7 = new PointF(normalVector4.x + point4.x, normalVector4.y + point4.y);
			Vector2 normalVector5 = normalVector4.negatedOf(normalVector4);
			PointF point8 = new PointF(normalVector5.x + point4.x, normalVector5.y + point4.y);

			// Array slots 2 and 3 sit on one side of the wall and 4 and 5 on the other, because
			// the normal at point4 is taken from the reversed direction.
			points[0] = point3;
			points[1] = point4;
			points[2] = point7;
			points[3] = point6;
			points[4] = point8;
			points[5] = point5;

		} else {

			Vector2 stepVector = new Vector2(point1.x - point2.x, point1.y - point2.y);
			Vector2 stepVector1 = stepVector.unitOf(stepVector).scaled(step);
			PointF point3 = new PointF(stepVector1.x + point2.x, stepVector1.y + point2.y);
			Vector2 stepVector2 = stepVector.unitOf(stepVector).scaled(step + length);
			PointF point4 = new PointF(stepVector2.x + point2.x, stepVector2.y + point2.y);

            if(!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))){
                map.put("flag", "0");
                return map;
            }

            Vector2 normalVector = new Vector2(point4.x - point3.x, point4.y - point3.y).rotated(90f).normalized();
			Vector2 normalVector1 = normalVector.scaled(arcLength / 2.0f);
			PointF point5 = new PointF(normalVector1.x + point3.x, normalVector1.y + point3.y);
			Vector2 normalVector2 = normalVector1.negatedOf(normalVector1);
			PointF point6 = new PointF(normalVector2.x + point3.x, normalVector2.y + point3.y);
			Vector2 normalVector3 = new Vector2(point3.x - point4.x , point3.y - point4.y).rotated(90f).normalized();
			Vector2 normalVector4 = normalVector3.scaled(arcLength / 2.0f);
			PointF point7 = new PointF(normalVector4.x + point4.x, normalVector4.y + point4.y);
			Vector2 normalVector5 = normalVector4.negatedOf(normalVector4);
			PointF point8 = new PointF(normalVector5.x + point4.x, normalVector5.y + point4.y);

			points[0] = point3;
			points[1] = point4;
			points[2] = point7;
			points[3] = point6;
			points[4] = point8;
			points[5] = point5;

		}

        ArrayList<RoomModel> roomModels = new ArrayList<>();
        if(wall!=null)
            roomModels = getRoomsWithWall(wall);

        HashMap map5 = isInRoomWithPoint(roomModels,points[5]);
        HashMap map6 = isInRoomWithPoint(roomModels, points[4]);//移动数组
        Vector2 vector;
        // Shift the outline half its depth towards the side whose far points are both of type "0"
        // in the rooms on this wall, otherwise towards the other side, so that one long edge lands
        // on the wall line.
        if ("0".equals(map5.get("type")) && "0".equals(map6.get("type"))){
            vector = new Vector2(points[5].x - points[0].x, points[5].y - points[0].y);
        }else{
            vector = new Vector2(points[3].x - points[0].x, points[3].y - points[0].y);
        }

        // The outline replaces any points the opening already had.
        wallModel.points.clear();

        // Fresh PointF objects are made, so the shifted outline shares no instances with the
        // unshifted array.
        for(int i = 0; i < 6; i++)
            points[i] = new PointF(points[i].x + vector.x, points[i].y +vector.y);

        // Both branches leave the same layout: entries 0 and 1 lie on the host wall, 2 and 3 half
        // the depth out, and 4 and 5 at full depth. The code below reads the points by these
        // indices.
        if ("0".equals(map5.get("type")) && "0".equals(map6.get("type"))){
            wallModel.points.add(points[3]);
            wallModel.points.add(points[2]);
            wallModel.points.add(points[0]);
            wallModel.points.add(points[1]);
            wallModel.points.add(points[5]);
            wallModel.points.add(points[4]);
        }else{
            wallModel.points.add(points[5]);
            wallModel.points.add(points[4]);
            wallModel.points.add(points[0]);
            wallModel.points.add(points[1]);
            wallModel.points.add(points[3]);
            wallModel.points.add(points[2]);
        }

        // "2" is the default result. It becomes "1" when both wall corners have type 3 or when an
        // overlap with another opening is found below.
        map.put("flag", "2");
		map.put("openModel",wallModel);

        if (wall.startCorner.type == 3 && wall.endCorner.type == 3) {
            map.put("flag", "1");
        }

		// These are array entries 2 and 3, which lie on the wall line in the first branch and on
		// the far side in the other.
		PointF point5 = points[2];
		PointF point6 = points[3];

		ArrayList<OpeningModel> openings = getOpeningsWithWallName(wall.name);
		if (openings != null||openings.size()!=0) {
			for (int o=0;o<openings.size();o++) {
				OpeningModel model = openings.get(o);
				if (!((model.openingType == 1003) || (wallModel.openingType == 1002)
						|| (model.openingType == 1001) || (wallModel.openingType == 1005)
						|| (model.openingType == 1006))) {
					continue;
				}

				if ((model.openingType != 1003) && (model.openingType != 1005) && (model.openingType != 1001) &&
						(wallModel.openingType != 1005)) {

					PointF temp1 = model.points.get(0);
					PointF temp2 = model.points.get(1);
					boolean flag1 = false;
					boolean flag2 = false;

					if (GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(0)) || GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(1))) {
						flag1 = true;
					}

					if (GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(4)) || GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(5))) {
						flag2 = true;
					}

					if (flag1 || flag2) {
						map.put("flag", "1");
					}

				} else {
					// Indices 4 and 5 are read, so each such opening needs at least six points.
					ArrayList<PointF> nuList = model.points;
					PointF nu1 = nuList.get(0);
					PointF nu2 = nuList.get(1);
					PointF nu3 = nuList.get(4);
					PointF nu4 = nuList.get(5);

					boolean temp1 = false;
					boolean temp2 = false;

					if (GeometryUtils.isOnSegment(point5, point6, nu1) || GeometryUtils.isOnSegment(point5, point6, nu2)
							|| GeometryUtils.isOnSegment(nu1, nu2, point5) || GeometryUtils.isOnSegment(nu1, nu2, point6) ) {
						temp1 = true;
					}
					if (GeometryUtils.isOnSegment(point5, point6, nu3) || GeometryUtils.isOnSegment(point5, point6, nu4)
							|| GeometryUtils.isOnSegment(nu3, nu4, point5) || GeometryUtils.isOnSegment(nu3, nu4, point6) ) {
						temp2 = true;
					}

					if (temp1 || temp2) {
						map.put("flag", "1");
					}
				}
			}

		}

		wallModel.wallName = wall.name;
		wallModel.name = IdGenerator.generateId();
		wallModel.openingName = "弧形窗";

		// The arc is stored as a child wall model, with its corners on the wall-line edge.
		WallModel model = new WallModel();
		model.name = IdGenerator.generateId();
		model.distance = wallModel.width;
		model.length = wall.length;
		model.height = wall.height;
		model.isArcwall = 1;
		model.stretchLength = wallModel.stretchLength;
		model.step = wallModel.step;
		model.startCorner = getCornerModel(wallModel.points.get(0));
		model.endCorner = getCornerModel(wallModel.points.get(1));
		model.startCornerName = model.startCorner.name;
		model.stopCornerName = model.endCorner.name;

		float x = (wallModel.points.get(2).x +wallModel.points.get(3).x) / 2.0f;
		float y = (wallModel.points.get(2).y +wallModel.points.get(3).y) / 2.0f;
		float x1 = (wallModel.points.get(0).x +wallModel.points.get(1).x) / 2.0f;
		float y1 = (wallModel.points.get(0).y +wallModel.points.get(1).y) / 2.0f;

		// This points from the midpoint of the wall-line edge towards the midpoint of entries 2
		// and 3. The control point is placed stretchLength / 10 along it, so 300 gives 30.
		Vector2 controlPoint = new Vector2(x - x1, y - y1 );
		Vector2 arcControlPoint = controlPoint.normalize().scale(wallModel.stretchLength / 10.0f);
		PointF arcControlPoint1 = new PointF(arcControlPoint.x + x1, arcControlPoint.y + y1);

		model.arcControlPoint = arcControlPoint1;
		model.arcwallAnchorPoint = new PointF(0, wallModel.stretchLength / 10.0f);

		wallModel.wallModel = model;

		return map;

	}






	/**
	 * 绘制弧形墙
     */
	public HashMap drawArcWall(WallModel wall,WallModel wallModel){

		HashMap map = new HashMap();

		//墙厚小于矢高
		if (!(checkArcWall(wallModel))) {
			map.put("flag", "1");
			return map;
		}

		float length = AppUtils2.twiceDimen(wallModel.distance * 0.05f, FWApplication.getContext());
		float wallstep = AppUtils2.twiceDimen(wallModel.step * 0.05f, FWApplication.getContext());
		float arcLength = AppUtils2.twiceDimen(wallModel.stretchLength * 0.05f, FWApplication.getContext());
		boolean bool = false;
		PointF point1 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF point2 = new PointF(wall.endCorner.x, wall.endCorner.y);
		PointF point3;
		PointF point4;

		if (GeometryUtils.distance(wallModel.asymptotePoint2, point1) < GeometryUtils.distance(wallModel.asymptotePoint2, point2)) {
			bool = true;
		} else {
			bool = false;
		}

		if (bool) {

			Vector2 vector2 = new Vector2(point2.x - point1.x,point2.y - point1.y);
			Vector2 vector3 = vector2.unitOf(vector2).scaled(wallstep );
			point3 = new PointF(vector3.x + point1.x, vector3.y + point1.y);
			Vector2 vector4 = vector2.unitOf(vector2).scaled(wallstep + length );
			point4 = new PointF(vector4.x + point1.x, vector4.y + point1.y);

			// A step or length that runs past either corner puts an endpoint off the segment and
			// returns flag "0".
			if (!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))) {
				map.put("flag", "0");
				return map;
			}

		} else {

			Vector2 vector2 = new Vector2(point1.x - point2.x, point1.y - point2.y);
			Vector2 vector3 = vector2.unitOf(vector2).scaled(wallstep );
			point3 = new PointF(vector3.x + point2.x, vector3.y + point2.y);
			Vector2 vector4 = vector2.unitOf(vector2).scaled(wallstep + length );
			point4 = new PointF(vector4.x + point2.x, vector4.y + point2.y);

			if (!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))) {
				map.put("flag", "0");
				return map;
			}

		}

		//是否删除重设顶点
		CornerModel startCorner = wall.startCorner;
		CornerModel stopCorner = wall.endCorner;

		// The other arc walls are only checked when an end of the new arc nearly coincides with an
		// existing corner.
		if ((GeometryUtils.isNearlyEqualPoint(startCorner.convertToPoint(), point3) || GeometryUtils.isNearlyEqualPoint(startCorner.convertToPoint(), point4))) {
			if (checkArcWallInsrt(startCorner.name,wall)) {
				map.put("flag", "4");
				return map;
			}
		}

		if ((GeometryUtils.isNearlyEqualPoint(stopCorner.convertToPoint(), point3) || GeometryUtils.isNearlyEqualPoint(stopCorner.convertToPoint(), point4))) {
			if (checkArcWallInsrt(stopCorner.name,wall)) {
				map.put("flag", "4");
				return map;
			}
		}

		ArrayList<OpeningModel> openingModels = getOpeningsWithWallName(wall.name);
		for (int o = 0;o<openingModels.size();o++) {

			OpeningModel openingModel = openingModels.get(o);

			// Only openings of these four types block the arc, and any overlap with one returns
			// "3".
			if (!(openingModel.openingType == 1001
					|| openingModel.openingType == 1002
					|| openingModel.openingType == 1003
					|| openingModel.openingType == 1005)) {
				continue;
			}

			PointF PointA = openingModel.points.get(0);
			PointF PointB = openingModel.points.get(1);

			if (GeometryUtils.segmentsOverlap(PointA, PointB, point3, point4)) {
				map.put("flag", "3");
				return map;
			}

		}

		Vector2 vector5 = new Vector2(point4.x - point3.x, point4.y - point3.y);
		PointF point5 = new PointF((point3.x + point4.x) / 2.0f, (point3.y + point4.y) / 2.0f);
		// Probe 5 units off the chord midpoint. If the probe falls inside the room, the control
		// point is flipped to the other side.
		Vector2 vector6 = vector5.rotated(90.0f);
		Vector2 vector7 = vector6.normalized();
		Vector2 vector8 = vector7.scaled(5.0f);
		PointF point6 = new PointF(point5.x + vector8.x, point5.y + vector8.y);
		Vector2 vector9 = vector7.scaled(arcLength);
		PointF point7 = new PointF(point5.x  + vector9.x, point5.y + vector9.y);


		RoomModel roomModel = getRoomWithWall(wall);
		PointF point9;
		if (roomModel != null) {
			if (isInRoomWithPoint(point6, roomModel)) {
				Vector2 vector10 = vector9.negatedOf(vector9);
				PointF point8 = new PointF(point5.x  + vector10.x, point5.y + vector10.y);
				point9 = point8;
			}else{
				point9 = point7;
			}
		}else{
			point9 = point7;
		}

		// Keep the direction from asymptotePoint2 to asymptotePoint1 but reset the length to the
		// distance to point3. For example, with asymptotePoint2 (0,0), asymptotePoint1 (10,0) and
		// point3 (3,4), asymptotePoint1 becomes (5,0).
		Vector2 vector10 = new Vector2(wallModel.asymptotePoint1.x - wallModel.asymptotePoint2.x, wallModel.asymptotePoint1.y - wallModel.asymptotePoint2.y);
		float distance = GeometryUtils.distance(point3, wallModel.asymptotePoint2);
		Vector2 vector11 = vector10.normalized();
		Vector2 vector12 = vector11.scaled(distance);
		PointF asymptotePoint1 = new PointF(vector12.x + wallModel.asymptotePoint2.x, vector12.y + wallModel.asymptotePoint2.y);

		wallModel.asymptotePoint1 = asymptotePoint1;
		PointF point10 = new PointF(0, arcLength);
		wallModel.startCorner = getCornerModel(point3);
		wallModel.endCorner = getCornerModel(point4);
		wallModel.startCornerName = wallModel.startCorner.name;
		wallModel.stopCornerName = wallModel.endCorner.name;
		wallModel.arcControlPoint = point9;
		wallModel.arcwallAnchorPoint = point10;
		wallModel.height = wall.height;

		map.put("flag", "2");
		return map;
	}




	/**
	 * Returns true only when another wall at the corner, with isArcwall 1, crosses the host wall.
	 * The host wall itself is skipped by name.
	 */
	private boolean checkArcWallInsrt(String cornerName,WallModel wall){

		ArrayList<WallModel> walls = (ArrayList<WallModel>) getWallsByCornerName(cornerName);
		if (walls != null && walls.size() > 0) {
			for (WallModel model : walls) {
				if (!model.name.equals(wall.name)) {
					if (model.isArcwall == 1) {
						if(GeometryUtils.segmentsIntersect(wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint(),
								model.startCorner.convertToPoint(), model.endCorner.convertToPoint())){
							return true;
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Passes when distance / stretchLength is at least 0.94. For example, 94 against 100 passes.
	 */
	private boolean checkArcWall(WallModel wallModel){
		float temp = wallModel.distance / wallModel.stretchLength;
		return !(temp < 0.94f);
	}




	/**
	 * 画门
	 */

	public HashMap drawDoor(WallModel wall, OpeningModel wallModel) {
		// Passes null as the third argument.
		return drawDoor(wall,wallModel,null);
	}

}
