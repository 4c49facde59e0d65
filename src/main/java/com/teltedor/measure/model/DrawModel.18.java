package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * mContext is static, so it is not written out with the serialized walls.
 */
public class DrawModel implements Serializable {
	private ArrayList<WallModel> walls;
	public ArrayList<LineSegment> delLines;
	private static Context mContext = FWApplication.getContext();

	/**
	 * Runs only when two consecutive corners coincide. Each wall contributes a left edge (type 0,
	 * bottomLeft to topLeft) and a right edge (type 1, bottomRight to topRight), and collinear
	 * edges of walls in the same room are snapped to a common length.
	 */
	private void correctWall(List<CornerModel> corners) {
		if (!isCorrectWall(corners)) {
			return;
		}

		List<WallModel> wallsforcalculate = new ArrayList<WallModel>(); // 第二次
		// 在左侧和右侧都求一次
		List<WallLineModel> lineModels = new ArrayList<WallLineModel>();
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallModel = walls.get(i);
			WallLineModel lineModel0 = new WallLineModel();
			WallLineModel lineModel1 = new WallLineModel();

			lineModel0.wallName = wallModel.name;
			lineModel0.type = 0;
			LineSegment lineSegment0 = new LineSegment();
			// The edge segments hold the wall's own point objects, not copies. Assigning them to
			// another wall below makes the two walls share one PointF, so a later change to it
			// moves both.
			lineSegment0.start = wallModel.bottomLeftPoint;
			lineSegment0.end = wallModel.topLeftPoint;
			lineModel0.line = lineSegment0;
			lineModels.add(lineModel0);

			lineModel1.wallName = wallModel.name;
			lineModel1.type = 1;
			LineSegment lineSegment1 = new LineSegment();
			lineSegment1.start = wallModel.bottomRightPoint;
			lineSegment1.end = wallModel.topRightPoint;
			lineModel1.line = lineSegment1;
			lineModels.add(lineModel1);
		}
		int count = lineModels.size();
		// 角度修正
		List<List<WallLineModel>> sameLines = new ArrayList<List<WallLineModel>>();
		for (int i = 0; i < count; i++) {
			// collinear
			List<WallLineModel> colleinear = new ArrayList<WallLineModel>();
			WallLineModel lineModel1 = lineModels.get(i);
			for (int j = i + 1; j < count; j++) {
				WallLineModel lineModel2 = lineModels.get(j);
				// The overlap test is tried in both argument orders, and the pair counts if either
				// call reports one. Edges are paired only when both walls belong to rooms with the
				// same name.
				if (GeometryUtils.segmentsOverlapCollinear(lineModel1.line,
						lineModel2.line)
						|| GeometryUtils.segmentsOverlapCollinear(
								lineModel2.line, lineModel1.line)) {
					RoomModel roomModel1 = getRoomWithWall(getWallByName(lineModel1.wallName));
					RoomModel roomModel2 = getRoomWithWall(getWallByName(lineModel2.wallName));
					if (roomModel1 != null && roomModel2 != null
							&& roomModel1.name.equals(roomModel2.name)) {
						colleinear.add(lineModel1);
						colleinear.add(lineModel2);
						sameLines.add(colleinear);
						// Only the first partner after i is recorded, but an edge can still appear
						// again as the partner of an earlier edge.
						break;
					}
				}
			}
		}
		for (int i = 0; i < sameLines.size(); i++) {
			// Cleared for every pair, so after the loop delLines holds only the centre lines
			// queued for the last pair.
			delLines.clear();
			List<PointF> cornerPoints = new ArrayList<PointF>();
			List<WallLineModel> sameLineArr = sameLines.get(i);
			// Every list added above holds exactly two edges.
			if (sameLineArr.size() == 2) {
				WallLineModel model0 = sameLineArr.get(0), model1 = sameLineArr
						.get(1);
				WallModel wallModel0 = getWallByName(model0.wallName);
				WallModel wallModel1 = getWallByName(model1.wallName);
				LineSegment line0 = model0.line;
				LineSegment line1 = model1.line;
				if (wallModel0 == null || wallModel1 == null)
					continue;
				// When several endpoint pairs coincide, the later checks overwrite the earlier
				// ones, so the highest matching index wins (0: start/start, 1: start/end, 2:
				// end/start, 3: end/end).
				int sameindex = -1;
				if (GeometryUtils.isNearlyEqualPoint(line0.start, line1.start)) {
					sameindex = 0;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.start, line1.end)) {
					sameindex = 1;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.end, line1.start)) {
					sameindex = 2;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.end, line1.end)) {
					sameindex = 3;
				}
				if (sameindex != -1) {
					// Only when both edges have collapsed to a point is wallModel0 queued for
					// twiceCorrectWall.
					if (GeometryUtils.isNearlyEqualPoint(line0.start,
							line0.end)
							&& GeometryUtils
							.isNearlyEqualPoint(line1.start, line1.end)) {
						wallsforcalculate.add(wallModel0);
					}
					// An edge of zero length marks its wall; the wall's centre line goes into
					// delLines.
					if (GeometryUtils.isNearlyEqualPoint(line0.start,
							line0.end)) {
						LineSegment tmpdelinewall = new LineSegment(
								wallModel0.startCorner.x,
								wallModel0.startCorner.y,
								wallModel0.endCorner.x, wallModel0.endCorner.y);
						delLines.add(tmpdelinewall);
					}
					if (GeometryUtils.isNearlyEqualPoint(line1.start,
							line1.end)) {
						LineSegment tmpdelinewall = new LineSegment(
								wallModel1.startCorner.x,
								wallModel1.startCorner.y,
								wallModel1.endCorner.x, wallModel1.endCorner.y);

						delLines.add(tmpdelinewall);
					}
					// The longer edge of the pair is changed; on equal length wallModel0 is
					// changed. Its free end, the one not at the shared point, is moved onto the
					// other edge's free end so both edges span the same stretch.
					if (GeometryUtils.distance(line0.start, line0.end) < GeometryUtils
							.distance(line1.start, line1.end)) {
						// 修正wallModel1;
						if (model1.type == 0) {
							if (sameindex == 0) {
								wallModel1.topLeftPoint = line0.end;
							} else if (sameindex == 1) {
								wallModel1.bottomLeftPoint = line0.end;
							} else if (sameindex == 2) {
								wallModel1.topLeftPoint = line0.start;
							} else if (sameindex == 3) {
								wallModel1.bottomLeftPoint = line0.start;
							}
						}
						;
						if (model1.type == 1) {
							if (sameindex == 0) {
								wallModel1.topRightPoint = line0.end;
							} else if (sameindex == 1) {
								wallModel1.bottomRightPoint = line0.end;
							} else if (sameindex == 2) {
								wallModel1.topRightPoint = line0.start;
							} else if (sameindex == 3) {
								wallModel1.bottomRightPoint = line0.start;
							}
						}
					} else {
						// 修正wallModel0;
						if (model0.type == 0) {
							if (sameindex == 0) {
								wallModel0.topLeftPoint = line1.end;
							} else if (sameindex == 1) {
								wallModel0.topLeftPoint = line1.start;
							} else if (sameindex == 2) {
								wallModel0.bottomLeftPoint = line1.end;
							} else if (sameindex == 3) {
								wallModel0.bottomLeftPoint = line1.start;
							}
						}
						;
						if (model0.type == 1) {
							if (sameindex == 0) {
								wallModel0.topRightPoint = line1.end;
							} else if (sameindex == 1) {
								wallModel0.topRightPoint = line1.start;
							} else if (sameindex == 2) {
								wallModel0.bottomRightPoint = line1.end;
							} else if (sameindex == 3) {
								wallModel0.bottomRightPoint = line1.start;
							}
						}
					}
				}
			}
		}
		// Must run after the snapping above, since it relies on the queued walls' neighbours
		// keeping their current edge points.
		twiceCorrectWall(wallsforcalculate);

	}

	// 角度修正后再次修正
	private void twiceCorrectWall(List<WallModel> wallsforcalculate) {
		for (int i = 0; i < wallsforcalculate.size(); i++) {
			WallModel wallmodel = wallsforcalculate.get(i);
			PointF bp = new PointF(wallmodel.startCorner.x,
					wallmodel.startCorner.y);
			PointF tp = new PointF(wallmodel.endCorner.x, wallmodel.endCorner.y);
			// The right edge is reset onto the centre line, using new PointF objects so no other
			// wall shares them.
			wallmodel.bottomRightPoint = bp;
			wallmodel.topRightPoint = tp;
			LineSegment currentLine = new LineSegment(bp, tp);
			int wallDirection = getDirectionByWall(wallmodel);
			// 左侧为主
			if (wallDirection == 0) {

				// 起始点处理
				List<WallModel> startmodel = getWallsByCornerName(wallmodel.startCornerName);
				// getWallsByCornerName includes this wall itself, so a size of 2 means exactly one
				// neighbour, picked as the one with a different name. The stop corner is handled
				// only inside this block, so only when the start corner also has exactly one
				// neighbour.
				if (startmodel.size() == 2) {
					WallModel startWallModel1 = startmodel.get(0);
					WallModel startWallModel2 = startmodel.get(1);
					if (!(startWallModel1.name.equals(wallmodel.name))) {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel1.startCorner.x,
								startWallModel1.startCorner.y);
						tmpline.end = new PointF(startWallModel1.endCorner.x,
								startWallModel1.endCorner.y);

						PointF intersectpoint = GeometryUtils.intersectionOf(currentLine,
								tmpline);
						// A result near (0,0) is taken as no intersection, and continue skips
						// everything left for this wall, including the stop corner.
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							// The neighbour's right-edge point nearer to the intersection is moved
							// onto it. In the branch below, the left-edge points are used instead.
							if (GeometryUtils.distance(intersectpoint,
									startWallModel1.bottomRightPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel1.topRightPoint)) {
								startWallModel1.bottomRightPoint = intersectpoint;
							} else {
								startWallModel1.topRightPoint = intersectpoint;
							}
						}
					} else {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel2.startCorner.x,
								startWallModel2.startCorner.y);
						tmpline.end = new PointF(startWallModel2.endCorner.x,
								startWallModel2.endCorner.y);

						PointF intersectpoint = GeometryUtils.intersectionOf(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel2.bottomRightPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel2.topRightPoint)) {
								startWallModel2.bottomRightPoint = intersectpoint;
							} else {
								startWallModel2.topRightPoint = intersectpoint;
							}
						}
					}

					List<WallModel> stopmodel = getWallsByCornerName(wallmodel.stopCornerName);
					if (stopmodel.size() == 2) {
						WallModel stopWallModel1 = stopmodel.get(0);
						WallModel stopWallModel2 = stopmodel.get(1);

						if (!(stopWallModel1.name.equals(wallmodel.name))) {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel1.startCorner.x,
									stopWallModel1.startCorner.y);
							tmpline.end = new PointF(stopWallModel1.endCorner.x,
									stopWallModel1.endCorner.y);

							PointF intersectpoint = GeometryUtils.intersectionOf(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel1.bottomRightPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel1.topRightPoint)) {
									stopWallModel1.bottomRightPoint = intersectpoint;
								} else {
									stopWallModel1.topRightPoint = intersectpoint;
								}
							}
						} else {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel2.startCorner.x,
									stopWallModel2.startCorner.y);
							tmpline.end = new PointF(stopWallModel2.endCorner.x,
									stopWallModel2.endCorner.y);

							PointF intersectpoint = GeometryUtils.intersectionOf(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel2.bottomRightPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel2.topRightPoint)) {
									stopWallModel2.bottomRightPoint = intersectpoint;
								} else {
									stopWallModel2.topRightPoint = intersectpoint;
								}
							}
						}
					}

				}
			} else {
				List<WallModel> startmodel = getWallsByCornerName(wallmodel.startCornerName);
				if (startmodel.size() == 2) {
					WallModel startWallModel1 = startmodel.get(0);
					WallModel startWallModel2 = startmodel.get(1);
					if (!(startWallModel1.name.equals(wallmodel.name))) {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel1.startCorner.x,
								startWallModel1.startCorner.y);
						tmpline.end = new PointF(startWallModel1.endCorner.x,
								startWallModel1.endCorner.y);

						PointF intersectpoint = GeometryUtils.intersectionOf(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel1.bottomLeftPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel1.topLeftPoint)) {
								startWallModel1.bottomLeftPoint = intersectpoint;
							} else {
								startWallModel1.topLeftPoint = intersectpoint;
							}
						}
					} else {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel2.startCorner.x,
								startWallModel2.startCorner.y);
						tmpline.end = new PointF(startWallModel2.endCorner.x,
								startWallModel2.endCorner.y);

						PointF intersectpoint = GeometryUtils.intersectionOf(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel2.bottomLeftPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel2.topLeftPoint)) {
								startWallModel2.bottomLeftPoint = intersectpoint;
							} else {
								startWallModel2.topLeftPoint = intersectpoint;
							}
						}
					}
					List<WallModel> stopmodel = getWallsByCornerName(wallmodel.stopCornerName);
					if (stopmodel.size() == 2) {
						WallModel stopWallModel1 = stopmodel.get(0);
						WallModel stopWallModel2 = stopmodel.get(1);

						if (!(stopWallModel1.name.equals(wallmodel.name))) {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel1.startCorner.x,
									stopWallModel1.startCorner.y);
							tmpline.end = new PointF(stopWallModel1.endCorner.x,
									stopWallModel1.endCorner.y);

							PointF intersectpoint = GeometryUtils.intersectionOf(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel1.bottomLeftPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel1.topLeftPoint)) {
									stopWallModel1.bottomLeftPoint = intersectpoint;
								} else {
									stopWallModel1.topLeftPoint = intersectpoint;
								}
							}
						} else {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel2.startCorner.x,
									stopWallModel2.startCorner.y);
							tmpline.end = new PointF(stopWallModel2.endCorner.x,
									stopWallModel2.endCorner.y);

							PointF intersectpoint = GeometryUtils.intersectionOf(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel2.bottomLeftPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel2.topLeftPoint)) {
									stopWallModel2.bottomLeftPoint = intersectpoint;
								} else {
									stopWallModel2.topLeftPoint = intersectpoint;
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Matches walls at either end. The result is empty when no wall uses the name.
	 */
	public List<WallModel> getWallsByCornerName(String cornerName) {
		List<WallModel> wallmodels = new ArrayList<WallModel>();
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallmodel = walls.get(i);
			if (wallmodel.startCornerName.equals(cornerName)
					|| wallmodel.stopCornerName.equals(cornerName)) {
				wallmodels.add(wallmodel);
			}
		}
		return wallmodels;
	}

	private boolean isCorrectWall(List<CornerModel> corners) {
		int index = 0;
		int count = corners.size();
		while (index < count) {
			CornerModel cornerModel = corners.get(index);
			PointF cp = new PointF(cornerModel.x, cornerModel.y);
			int index1 = index + 1;
			while (index1 < count) {
				CornerModel tmpcornerModel = corners.get(index1);
				PointF tmpcp = new PointF(tmpcornerModel.x, tmpcornerModel.y);
				// index1 starts at index + 1, so this only holds for index1 == index + 1. Only
				// list-adjacent corners count: with corners (0,0), (3,0), (0,0) the result is
				// false. An empty or single-corner list gives false.
				if (GeometryUtils.isNearlyEqualPoint(cp, tmpcp)
						&& Math.abs(index1 - index) < 2) {
					return true;
				}
				index1++;
			}
			index = index + 1;
		}
		return false;
	}

	/**
	 * Each map must hold both "wallModel" and "wall". A pair matches by wall name in either order.
	 */
	public boolean isExitPublicWallsWithArray(ArrayList<HashMap> arr,
			WallModel model1, WallModel model2) {
		for (int i = 0; i < arr.size(); i++) {
			HashMap tmp = arr.get(i);
			WallModel m1 = (WallModel) tmp.get("wallModel");
			WallModel m2 = (WallModel) tmp.get("wall");
			if ((m1.name.equals(model1.name) && m2.name.equals(model2.name))
					|| (m2.name.equals(model1.name) && m1.name
							.equals(model2.name))) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<WallModel> getRoomsWallWithRoomModel(RoomModel roomModel) {
		ArrayList<WallModel> walls = new ArrayList<WallModel>();
		int index = 0;
		while (index < roomModel.points.size()) {
			PointF currentPoint = roomModel.points.get(index);
			CornerModel startCorner = new CornerModel(currentPoint.x,
					currentPoint.y);
			// The modulo closes the loop: n points give n walls, the last one joining the last
			// point back to the first. A single point gives one wall from that point to itself.
			PointF nextPoint = roomModel.points.get((index + 1) % roomModel.points.size());
			CornerModel endCorner = new CornerModel(nextPoint.x, nextPoint.y);
			WallModel wallModel = new WallModel(startCorner, endCorner);
			walls.add(wallModel);
			index += 1;
		}
		return walls;
	}

	public ArrayList<WallModel> getOutSideRoomWalls() {
		ArrayList<WallModel> walls = new ArrayList<WallModel>();
		for (WallModel wallModel : this.walls) {
			PointF bottomLeftPoint = new PointF(wallModel.startCorner.x,
					wallModel.startCorner.y), bottomRightPoint = new PointF(
					wallModel.endCorner.x, wallModel.endCorner.y);
			if (isRoomWall(wallModel) == false) {
				// Walls with either centre endpoint at an opening are left out.
				if (isOpeningPointWithPoint(bottomLeftPoint) != null
						|| isOpeningPointWithPoint(bottomRightPoint) != null) {

				} else {
					WallModel model = wallModel.deepCopy();
					// When the bottom-left point sits exactly on the start corner, the right face
					// becomes the copy's centre line; otherwise the left face does.
					if (bottomLeftPoint.equals(wallModel.bottomLeftPoint)) {
						model.startCorner.x = wallModel.bottomRightPoint.x;
						model.startCorner.y = wallModel.bottomRightPoint.y;
						model.endCorner.x = wallModel.topRightPoint.x;
						model.endCorner.y = wallModel.topRightPoint.y;
					} else {
						model.startCorner.x = wallModel.bottomLeftPoint.x;
						model.startCorner.y = wallModel.bottomLeftPoint.y;
						model.endCorner.x = wallModel.topLeftPoint.x;
						model.endCorner.y = wallModel.topLeftPoint.y;
					}
					;
					walls.add(model);
				}
			}
		}
		return walls;
	}

	// 工具方法
	// 通过中心线创建墙体线条
	private ArrayList<WallCornerModel> createWalls(
			ArrayList<CornerModel> corners) {
		ArrayList<WallCornerModel> currentWalls = new ArrayList<WallCornerModel>();
		int index = 0;
		// Corners form an open chain: n corners give n - 1 walls, and fewer than two give an empty
		// list.
		while (index < corners.size() - 1) {
			WallModel wallModel = new WallModel();

			CornerModel cornerModel1 = corners.get(index);
			wallModel.startCorner = cornerModel1;
			CornerModel cornerModel2 = corners.get(index + 1);
			wallModel.endCorner = cornerModel2;

			PointF p1 = new PointF(wallModel.endCorner.x,
					wallModel.endCorner.y);
			PointF p0 = new PointF(wallModel.startCorner.x,
					wallModel.startCorner.y);

			Vector2 vec = (new Vector2(p1.x - p0.x, p1.y - p0.y).normalized());

			// Thickness is 5% of length before twiceDimen scales it. The gap is half the scaled
			// value, e.g. a scaled thickness of 20 puts each face 10 from the centre.
			float length = 0.05f * wallModel.length;

			length = AppUtils2.twiceDimen(length, mContext);
			float gap = length / 2;

			LineSegment line1 = GeometryUtils.parallelSegment(gap, p0, p1, 0);
			LineSegment line2 = GeometryUtils.parallelSegment(gap, p0, p1, 1);

			PointF p2 = new PointF((line1.start.x + line1.end.x) / 2,
					(line1.start.y + line1.end.y) / 2);

			WallCornerModel model = new WallCornerModel();
			// The offset line whose midpoint lies outside the room is taken, side 0 first. If
			// neither does, the centre line itself is used.
			if (isOutOfRoom(p2, wallModel)) {
				model.middleLine = line1;
			} else {
				p2 = new PointF((line2.start.x + line2.end.x) / 2, (line2.start.y + line2.end.y) / 2);
				if (isOutOfRoom(p2, wallModel)) {
					model.middleLine = line2;
				} else {
					model.middleLine = new LineSegment(p0, p1);
				}
			}

			model.wallModel = wallModel;
			model.vecotr = vec;
			currentWalls.add(model);
			index += 1;
		};

		return currentWalls;
	}

	// 通过中心点计算墙体点
	private void calculateWallCornerByMiddleCorner(List<CornerModel> corners) {
		// Every wall starts at (0,0) so that any point no corner below assigns has a known value.
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallModel = walls.get(i);
			wallModel.bottomLeftPoint = new PointF(0, 0);
			wallModel.bottomRightPoint = new PointF(0, 0);
			wallModel.topLeftPoint = new PointF(0, 0);
			wallModel.topRightPoint = new PointF(0, 0);
		}

		for (int i = 0; i < corners.size(); i++) {
			CornerModel cornerModel = corners.get(i);
			String cornerModelName = cornerModel.name;
			List<WallCornerModel> wallModels = new ArrayList<WallCornerModel>();
			for (int j = 0; j < walls.size(); j++) {
				WallModel wallModel = walls.get(j);

				float length = 0.05f * wallModel.length;

				length = AppUtils2.twiceDimen(length, mContext);
				float gap = length / 2;

				// At its start corner a wall is described as pointing away from the corner (P0 to
				// P1). At its stop corner it is reversed below, so every wall at a corner points
				// outward and the atan2 angles, in (-π, π], can be ordered around it.
				if (cornerModelName.equals(wallModel.startCornerName)) {
					// 中点
					PointF P1 = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					PointF P0 = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					// 计算角度
					Vector2 vec = (new Vector2(P1.x - P0.x, P1.y - P0.y));

					double vectorAngle = Math.atan2(vec.y, vec.x);

					Vector2 normalizeVec = vec.normalized();
					// 左侧线段0，右侧线段1
					LineSegment line1 = GeometryUtils.parallelSegment(gap, P0,
							P1, 0);
					LineSegment line2 = GeometryUtils.parallelSegment(gap, P0,
							P1, 1);
					WallCornerModel wallModel1 = new WallCornerModel();
					wallModel1.leftLine = line1;
					wallModel1.rightLine = line2;
					wallModel1.wallModel = wallModel;
					wallModel1.angle = (float) vectorAngle;
					wallModel1.vecotr = normalizeVec;
					wallModels.add(wallModel1);

				} else if (cornerModelName.equals(wallModel.stopCornerName)) {
					PointF P0 = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					PointF P1 = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					Vector2 vec = (new Vector2(P0.x - P1.x, P0.y - P1.y));
					// 计算角度
					double vectorAngle = Math.atan2(vec.y, vec.x);
					Vector2 normalizeVec = vec.normalized();

					// 左侧线段0，右侧线段1
					LineSegment line1 = GeometryUtils.parallelSegment(gap, P1,
							P0, 0);
					LineSegment line2 = GeometryUtils.parallelSegment(gap, P1,
							P0, 1);
					WallCornerModel wallModel1 = new WallCornerModel();
					wallModel1.leftLine = line1;
					wallModel1.rightLine = line2;
					wallModel1.wallModel = wallModel;
					wallModel1.angle = (float) vectorAngle;
					wallModel1.vecotr = normalizeVec;
					wallModels.add(wallModel1);
				}

			}

			// After sorting, neighbouring entries are the walls adjacent in angle around the
			// corner, which is what the pairing loop below relies on.
			Collections.sort(wallModels, new SortByAngle());
			int count = wallModels.size();

			// A wall with no other wall at this corner has a free end. Its face points there are
			// squared off by projecting the corner's middle point onto each face.
			if (count == 1) {
				WallCornerModel model = wallModels.get(0);
				WallModel wallModel = model.wallModel;
				LineSegment leftLineModel = model.leftLine;
				LineSegment rightLineModel = model.rightLine;
				if (cornerModelName.equals(wallModel.startCornerName)) {
					PointF MiddlePoint = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					wallModel.bottomLeftPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, leftLineModel);
					wallModel.bottomRightPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, rightLineModel);
				} else if (cornerModelName.equals(wallModel.stopCornerName)) {
					PointF MiddlePoint = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					// At the stop corner the faces were built from P1 to P0, so left and right are
					// swapped relative to the wall's own top points.
					wallModel.topLeftPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, rightLineModel);
					wallModel.topRightPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, leftLineModel);

				}

			}

			for (int m = 0; m < count; m++) {
				// Pairs each wall with the next one cyclically. With count 1, n equals m and
				// nothing is done here; with count 2, both orders (0,1) and (1,0) are processed.
				int n = (m + 1) % count;
				if (m != n) {
					WallCornerModel model1 = wallModels.get(m);
					WallCornerModel model2 = wallModels.get(n);
					WallModel wallModel1 = model1.wallModel;
					WallModel wallModel2 = model2.wallModel;
					LineSegment leftLineModel = model1.leftLine;
					LineSegment rightLineModel = model2.rightLine;
					// 交点坐标计算
					PointF p1 = GeometryUtils.intersectionOf(leftLineModel, rightLineModel), p2 = GeometryUtils.intersectionOf(
							leftLineModel, rightLineModel);
					// An exact (0,0) or (-1,-1) result is treated as parallel faces. The shared or
					// nearest endpoints are used instead, which can leave p1 and p2 at different
					// points.
					if (p1.equals(new PointF(0, 0))
							|| p1.equals(new PointF(-1, -1))) {
						// leftLineModel,rightLineModel重合了。

						if (GeometryUtils.isNearlyEqualPoint(
								leftLineModel.start, rightLineModel.start)) {
							p1 = leftLineModel.start;
							p2 = leftLineModel.start;
						} else if (GeometryUtils.isNearlyEqualPoint(
								leftLineModel.end, rightLineModel.end)) {
							p1 = leftLineModel.end;
							p2 = leftLineModel.end;
						} else {
							if (GeometryUtils.distance(leftLineModel.start,
									rightLineModel.start) < GeometryUtils
									.distance(leftLineModel.end,
											rightLineModel.start)) {
								p1 = leftLineModel.start;
							} else {
								p1 = leftLineModel.end;
							}

							if (GeometryUtils.distance(leftLineModel.start,
									rightLineModel.end) < GeometryUtils
									.distance(leftLineModel.start,
											rightLineModel.start)) {
								p2 = rightLineModel.end;
							} else {
								p2 = rightLineModel.start;
							}

						}

					}

					// p1 belongs to model1's left face, which is bottomLeft at the start corner
					// and topRight at the stop corner because of the reversed direction.
					if (cornerModelName.equals(wallModel1.startCornerName)) {
						wallModel1.bottomLeftPoint = p1;

					} else if (cornerModelName.equals(wallModel1.stopCornerName)) {
						wallModel1.topRightPoint = p1;
					}

					// p2 belongs to model2's right face: bottomRight at the start corner, topLeft
					// at the stop corner.
					if (cornerModelName.equals(wallModel2.startCornerName)) {
						wallModel2.bottomRightPoint = p2;
					} else if (cornerModelName.equals(wallModel2.stopCornerName)) {
						wallModel2.topLeftPoint = p2;
					}
				}
			}

		}

	}

}
