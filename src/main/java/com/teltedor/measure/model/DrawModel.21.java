package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawModel implements Serializable{
	
	private ArrayList<BoxModel> boxes;
	private ArrayList<OpeningModel> openings;
	private ArrayList<WallModel> walls;
	private ArrayList<RoomModel> rooms;
	/**
	 * Static fields are not serialized; this context is taken once, when the class is loaded.
	 */
	private static Context mContext = FWApplication
			.getAppContext();
	
	/**
	 * Trims crossing and overlapping lines against the room outline. Returns true only if at least
	 * one true crossing was trimmed. Lines in the list are changed in place: endpoints are moved
	 * and segments are removed.
	 */
	private boolean deleteInsideLines1(ArrayList<LineSegment> lines, RoomModel roommodel) {
		boolean isInSidePonint = false;
		ArrayList<PointF> mInsidePoints = new ArrayList<>();
		ArrayList<PointF> bIsPointOnSegmentPoints = new ArrayList<>();
		ArrayList<LineSegment> bIsPointOnSegmentLines = new ArrayList<>();
		if (lines != null && lines.size() > 1) {
			for (int i = 0; i < lines.size(); i++) {
				LineSegment l0 = lines.get(i);
				for (int j = 0; j < lines.size(); j++) {
					if (i != j) {
						LineSegment l1 = lines.get(j);
						// 是否有交点
						PointF intersectionPoint = GeometryUtils.findIntersection(l0.a, l0.b, l1.a, l1.b);
						// 判断是否重合
						if (intersectionPoint.equals(-1f, -1f)) {
							Logger.e("line", "l0:" + l0.toString());
							Logger.e("line", "l1:" + l1.toString());
							if (GeometryUtils.isOnSegment(l0.a, l0.b, l1.a)) {
								if (!bIsPointOnSegmentPoints.contains(l1.a)) {
									bIsPointOnSegmentPoints.add(l1.a);
								}
								if (GeometryUtils.isOnSegment(l1.a, l1.b, l0.a)) {
									if (!bIsPointOnSegmentPoints.contains(l0.a)) {
										bIsPointOnSegmentPoints.add(l0.a);
									}
								} else {
									if (!bIsPointOnSegmentPoints.contains(l0.b)) {
										bIsPointOnSegmentPoints.add(l0.b);
									}
								}
								// For overlapping lines, l1 is shortened to start where l0 ends,
								// and both lines are marked so the removal pass below leaves them
								// in place.
								l1.a = l0.b;
								if (!bIsPointOnSegmentLines.contains(l0)) {
									bIsPointOnSegmentLines.add(l0);
								}
								if (!bIsPointOnSegmentLines.contains(l1)) {
									bIsPointOnSegmentLines.add(l1);
								}
							}
							continue;
						} else if (intersectionPoint.equals(0, 0)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l0.a)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l0.b)||
								GeometryUtils.isNearlyEqualPoint(intersectionPoint, l1.a)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l1.b)) {
							continue;
						} else {
							// Each probe point lies on the ray from the intersection through the
							// line's a end, 30 units past that end. For example, if a is 50 away,
							// the probe is 80 away. If the probe falls inside the room, the a side
							// is cut off; otherwise the b side is.
							Vector2 vector1 = new Vector2(l0.a.x - intersectionPoint.x, l0.a.y - intersectionPoint.y);
							Vector2 vector2 = new Vector2(l1.a.x - intersectionPoint.x, l1.a.y - intersectionPoint.y);
							float length1 = vector1.length() + 30;
							float length2 = vector2.length() + 30;
							// 是否在polygon内
							Vector2 vectornormalized1 = vector1.normalized().scaled(length1);
							Vector2 vectornormalized2 = vector2.normalized().scaled(length2);
							PointF pointfnew1 = new PointF(intersectionPoint.x + vectornormalized1.x, intersectionPoint.y + vectornormalized1.y);
							PointF pointfnew2 = new PointF(intersectionPoint.x + vectornormalized2.x, intersectionPoint.y + vectornormalized2.y);
							if (GeometryUtils.isPointInPolygon(roommodel.points, pointfnew1)) {
								if (!mInsidePoints.contains(l0.a)) {
									mInsidePoints.add(l0.a);
								}
								l0.a = intersectionPoint;
							} else {
								if (!mInsidePoints.contains(l0.b)) {
									mInsidePoints.add(l0.b);
								}
								l0.b = intersectionPoint;
							}
							if (GeometryUtils.isPointInPolygon(roommodel.points, pointfnew2)) {
								if (!mInsidePoints.contains(l1.a)) {
									mInsidePoints.add(l1.a);
								}
								l1.a = intersectionPoint;
							} else {
								if (!mInsidePoints.contains(l1.b)) {
									mInsidePoints.add(l1.b);
								}
								l1.b = intersectionPoint;
							}
							isInSidePonint = true;
						}
					}
				}
			}
		}

		ArrayList<LineSegment> removelines = new ArrayList<>();
		ArrayList<PointF> nopointfs = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			LineSegment line = lines.get(i);
			PointF pointfa = line.a;
			PointF pointfb = line.b;
			// Zero-length lines left by trimming are dropped. A line can be added to removelines
			// more than once; removeAll handles that.
			if (pointfa.equals(pointfb)) {
				removelines.add(line);
				continue;
			} else {
				for (int j = 0; j < mInsidePoints.size(); j++) {
					PointF pointf = mInsidePoints.get(j);
					if (pointfa.equals(pointf) || pointfb.equals(pointf)) {
						removelines.add(line);
						continue;
					}
				}
				for (int j = 0; j < bIsPointOnSegmentPoints.size(); j++) {
					PointF pointf = bIsPointOnSegmentPoints.get(j);
					if (!bIsPointOnSegmentLines.contains(line)) {
						if (pointfa.equals(pointf) || pointfb.equals(pointf)) {
							removelines.add(line);
							if (pointfa.equals(pointf)) {
								nopointfs.add(pointfb);
							} else {
								nopointfs.add(pointfa);
							}
							continue;
						}
					}
				}
			}
		}
		lines.removeAll(removelines);
		// When exactly two loose endpoints remain, the segment joining them is also removed.
		if (nopointfs.size() == 2) {
			LineSegment OnSegmentLineSegment = new LineSegment(nopointfs.get(0), nopointfs.get(1));
			lines.remove(OnSegmentLineSegment);
		}
		return isInSidePonint;
	}

	public LineSegment calcuWalls(WallModel wall, ArrayList<LineSegment> lines, ArrayList<PointF> points) {
		LineSegment lineSegment1 = new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint);
		LineSegment lineSegment2 = new LineSegment(wall.topRightPoint, wall.bottomRightPoint);
		PointF mWallStartPointf22 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF mWallEndPointf22 = new PointF(wall.endCorner.x, wall.endCorner.y);
		LineSegment WallSegment = new LineSegment(mWallStartPointf22, mWallEndPointf22);
		// The inside edge is the side that is farther from the wall's start corner. The centre
		// line and its endpoints are added to the lists only if they are not already present.
		double lineSegment1Dis = GeometryUtils.distanceToLine(mWallStartPointf22, wall.topLeftPoint, wall.bottomLeftPoint);
		double lineSegment2Dis = GeometryUtils.distanceToLine(mWallStartPointf22, wall.bottomRightPoint, wall.topRightPoint);
		boolean iswhichone = lineSegment1Dis > lineSegment2Dis;
		LineSegment insideLine = iswhichone ? lineSegment1 : lineSegment2;

		if (!lines.contains(WallSegment)) {
			lines.add(WallSegment);
		}
		if (!points.contains(WallSegment.a)) {
			points.add(WallSegment.a);
		}
		if (!points.contains(WallSegment.b)) {
			points.add(WallSegment.b);
		}
		return insideLine;
	}

	/**
	 * With no rooms, each wall's shorter side edge is taken as the inside. For example, with sides
	 * of 3000 and 2800, the 2800 side is inside. With rooms, the map holds only "outsideWalls".
	 */
	public HashMap<String, ArrayList> caluFlatView() {
		HashMap<String, ArrayList> hash = new HashMap<>();
		if (rooms.size() == 0) {
			ArrayList<LineSegment> insideLines = new ArrayList<>();
			ArrayList<LineSegment> outsideLines = new ArrayList<>();
			for (WallModel wall : walls) {
				double lineSegment1Dis = GeometryUtils.distance(wall.topLeftPoint, wall.bottomLeftPoint);
				double lineSegment2Dis = GeometryUtils.distance(wall.topRightPoint, wall.bottomRightPoint);
				boolean isinsidePointf11 = lineSegment1Dis > lineSegment2Dis;
				if (isinsidePointf11) {
					insideLines.add(new LineSegment(wall.topRightPoint, wall.bottomRightPoint));
					outsideLines.add(new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint));
				} else {
					outsideLines.add(new LineSegment(wall.topRightPoint, wall.bottomRightPoint));
					insideLines.add(new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint));
				}
			}
			hash.put("insideWalls", insideLines);
			hash.put("outsideWalls", outsideLines);
		
		} else {
			ArrayList<HashMap<String, ArrayList>> linesAndPoints = calcOutsideWalls();
			HashMap<String, ArrayList> mRoomPolygons = handleRooms(linesAndPoints);
			Logger.e("caluFlatView", mRoomPolygons.get("outsideWalls").size()+"");
			hash = mRoomPolygons;
		}
		return hash;
	}

	/**
	 * Merges all room outlines pairwise into one line set, then drops lines that run through any
	 * room. An empty input gives an empty list; a single room returns that room's own list
	 * instance.
	 */
	public HashMap<String, ArrayList> handleRooms(ArrayList<HashMap<String, ArrayList>> linesAndPoints) {
		ArrayList<LineSegment> outSizeLines = new ArrayList<>();
		int size = linesAndPoints.size();
		if (size > 1) {
			HashMap<String, ArrayList> hashMap1 = linesAndPoints.get(0);
			for (int i = 1; i < size; i++) {
				HashMap<String, ArrayList> hashMap2 = linesAndPoints.get(i); 
				hashMap1 = getNewPloygon2(hashMap1, hashMap2);
				outSizeLines = hashMap1.get("lines");
			}
			ArrayList<LineSegment> list = new ArrayList<>();
			for (int i = 0; i < outSizeLines.size(); i++) {
				LineSegment line = outSizeLines.get(i);
				if (deleteDupLines(line, linesAndPoints)) {
					list.add(line);
				}
			}
			outSizeLines.removeAll(list);
		} else if (size == 1) {
			outSizeLines = (ArrayList<LineSegment>)linesAndPoints.get(0).get("lines");
		}
		HashMap<String, ArrayList> map = new HashMap<>();
		map.put("outsideWalls", outSizeLines);
		return map;
	}

	public boolean deleteDupLines(LineSegment line, ArrayList<HashMap<String, ArrayList>> linesAndPoints) {
		GeometryUtils.distance(line.a, line.b);

		for (int i = 0; i < linesAndPoints.size(); i++) {
			HashMap<String, ArrayList> hash = linesAndPoints.get(i);
			ArrayList<PointF> points = hash.get("points");
			// The midpoint is nudged by 1.5 both ways along the diagonal. Returns true if both
			// probes are inside one room, which means the line runs through that room rather than
			// along its edge. For example, for (0,0)-(100,0) the probes are (51.5,1.5) and
			// (48.5,-1.5).
			PointF pointfc = new PointF((line.a.x + line.b.x) / 2, (line.a.y + line.b.y) / 2);
			PointF pointffc1 = new PointF(pointfc.x + 1.5f, pointfc.y + 1.5f);
			PointF pointffc2 = new PointF(pointfc.x - 1.5f, pointfc.y - 1.5f);
			boolean isinpoint2 = GeometryUtils.isPointInPolygon(points, pointffc1);
			boolean isinpoint3 = GeometryUtils.isPointInPolygon(points, pointffc2);
			if (isinpoint2 && isinpoint3) {
				return true;
			}
		}
		return false;
	}

	public HashMap<String, ArrayList> getNewPloygon(HashMap<String, ArrayList> hashMap1,
			HashMap<String, ArrayList> hashMap2) {
		HashMap hashMap = new HashMap<>();
		ArrayList<LineSegment> lines1 = hashMap1.get("lines");
		ArrayList<LineSegment> lines2 = hashMap2.get("lines");
		ArrayList<LineSegment> list0 = new ArrayList<>();
		ArrayList<LineSegment> list1 = new ArrayList<>();
		for (int i = 0; i < lines1.size(); i++) {
			LineSegment l0 = lines1.get(i);
			for (int j = 0; j < lines2.size(); j++) {
				LineSegment l1 = lines2.get(j);
				// 是否有交点
				PointF mPointa = new PointF(l0.a.x, l0.a.y);
				PointF mPointb = new PointF(l0.b.x, l0.b.y);
				PointF mPointc = new PointF(l1.a.x, l1.a.y);
				PointF mPointd = new PointF(l1.b.x, l1.b.y);
				PointF p = GeometryUtils.findIntersection(mPointa, mPointb, mPointc, mPointd);
				if (p.equals(0.0f, 0.0f)) {
					if (!list0.contains(l0)) {
						list0.add(l0);
					}
					if (!list0.contains(l1)) {
						list0.add(l1);
					}
					continue;
				} else {
					if (p.equals(l0.a) && p.equals(l0.b) && p.equals(l1.a) && p.equals(l1.b)) {
						continue;
					}
					if (p.equals(-1.0f, -1.0f)) {
						PointF pointfddd = null;
						PointF pointffff = null;
						if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
							pointfddd = mPointc;
						} else {
							pointfddd = mPointd;
						}
						if (GeometryUtils.isOnSegment(mPointc, mPointd, mPointa)) {
							pointffff = mPointa;
						} else {
							pointffff = mPointb;
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointfddd)) {
							LineSegment llllinea = new LineSegment(mPointa, pointfddd);
							if (!lines1.contains(llllinea)) {
								lines1.add(llllinea);
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(pointffff, pointfddd)) {
							LineSegment llllineb = new LineSegment(pointfddd, pointffff);
							if (!lines1.contains(llllineb)) {
								lines1.add(llllineb);
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointd, pointffff)) {
							LineSegment llllinec = new LineSegment(mPointd, pointffff);
							if (!lines2.contains(llllinec)) {
								lines2.add(llllinec);
								if (!list1.contains(l1)) {
									list1.add(l1);
								}
							}
						}
					} else {
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, p)) {
							LineSegment llllinea1 = new LineSegment(mPointa, p);
							if (!lines1.contains(llllinea1)) {
								lines1.add(llllinea1);
							}
							if (!list1.contains(l0)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointb, p)) {
									list1.add(l0);
								}
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointb, p)) {
							LineSegment llllinea2 = new LineSegment(p, mPointb);
							if (!lines1.contains(llllinea2)) {
								lines1.add(llllinea2);
							}
							if (!list1.contains(l0)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointa, p)) {
									list1.add(l0);
								}
							}

						}

						if (!GeometryUtils.isNearlyEqualPoint(mPointc, p)) {
							LineSegment llllinea3 = new LineSegment(mPointc, p);
							if (!lines2.contains(llllinea3)) {
								lines2.add(llllinea3);

							}
							if (!list1.contains(l1)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointd, p)) {
									list1.add(l1);
								}
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(p, mPointd)) {
							LineSegment llllinea4 = new LineSegment(p, mPointd);
							if (!lines2.contains(llllinea4)) {
								lines2.add(llllinea4);
							}
							if (!list1.contains(l1)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointc, p)) {
									list1.add(l1);
								}
							}
						}
						continue;
					}
				}
			}
		}
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		lines.addAll(lines1);
		lines.addAll(lines2);
		for (LineSegment llllinea9 : list1) {
			lines.remove(llllinea9);
		}
		hashMap.put("lines", lines);
		hashMap.put("points", "");
		return hashMap;
	}
	public HashMap<String, ArrayList> getNewPloygon2(HashMap<String, ArrayList> hashMap1, HashMap<String, ArrayList> hashMap2) {
		HashMap hashMap = new HashMap<>();
		// The lists are taken from the argument maps and changed in place, so the entries in
		// linesAndPoints are split as a side effect.
		ArrayList<LineSegment> lines1 = hashMap1.get("lines");
		ArrayList<LineSegment> lines2 = hashMap2.get("lines");
		ArrayList<LineSegment> deletelines = new ArrayList<>();
		// The loop bound is read again on every pass, so pieces appended to lines1 are themselves
		// tested against lines2. Originals are only collected here and removed after the loop,
		// which keeps the indices stable while iterating.
		for (int i = 0; i < lines1.size(); i++) {
			LineSegment l0 = lines1.get(i);
			for (int j = 0; j < lines2.size(); j++) {
				LineSegment l1 = lines2.get(j);
				PointF mPointa = new PointF(l0.a.x, l0.a.y);
				PointF mPointb = new PointF(l0.b.x, l0.b.y);
				PointF mPointc = new PointF(l1.a.x, l1.a.y);
				PointF mPointd = new PointF(l1.b.x, l1.b.y);
				PointF point = GeometryUtils.findIntersection(mPointa, mPointb, mPointc, mPointd);
				// findIntersection results are read as sentinels here: (0,0) means the segments do
				// not meet, and (-1,-1) means they overlap on one line. Pairs that only share an
				// endpoint are skipped, so corners are never split.
				if (point.equals(0, 0) || !point.equals(-1f, -1f) && (mPointa.equals(mPointc) || mPointa.equals(mPointd) || mPointb.equals(mPointc) || mPointb.equals(mPointd))) {
					continue;
				}
				if (point.equals(-1f, -1f)) {
					deletelines.add(l0);
					PointF pointff = null;
					if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
						pointff = mPointc;
					} else {
						pointff = mPointd;
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointff)) {
						LineSegment line1 = new LineSegment(mPointa, pointff);
						if (!lines1.contains(line1)) {
							lines1.add(line1);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, pointff)) {
						LineSegment line2 = new LineSegment(mPointb, pointff);
						if (!lines1.contains(line2)) {
							lines1.add(line2);
						}
					}
				} else {
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
						LineSegment line3 = new LineSegment(mPointa, point);
						if (!lines1.contains(line3)) {
							lines1.add(line3);
						}
						// 是否将要被删除的点
						if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
							deletelines.add(l0);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
						LineSegment line4 = new LineSegment(point, mPointb);
						if (!lines1.contains(line4)) {
							lines1.add(line4);
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
							deletelines.add(l0);
						}
					}
				}
			}
		}
		for (LineSegment aLine : deletelines) {
			lines1.remove(aLine);
		}
		deletelines.clear();
		// This second pass splits lines2 against lines1 after lines1 has already been split, so
		// the crossing points of both sides line up.
		for (int i = 0; i < lines2.size(); i++) {
			LineSegment l1 = lines2.get(i);
			for (int j = 0; j < lines1.size(); j++) {
				LineSegment l0 = lines1.get(j);
				PointF mPointa = new PointF(l1.a.x, l1.a.y);
				PointF mPointb = new PointF(l1.b.x, l1.b.y);
				PointF mPointc = new PointF(l0.a.x, l0.a.y);
				PointF mPointd = new PointF(l0.b.x, l0.b.y);
				PointF point = GeometryUtils.findIntersection(mPointa, mPointb,
						mPointc, mPointd);
				if (point.equals(0, 0) || !point.equals(-1f, -1f) && (mPointa.equals(mPointc) || mPointa.equals(mPointd) || mPointb.equals(mPointc) || mPointb.equals(mPointd))) {
					continue;
				}
				if (point.equals(-1f, -1f)) {
					deletelines.add(l1);
					deletelines.add(l0);
					PointF pointff = null;
					if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
						pointff = mPointc;
					} else {
						pointff = mPointd;
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointff)) {
						LineSegment llllinea = new LineSegment(mPointa, pointff);
						if (!lines2.contains(llllinea)) {
							lines2.add(llllinea);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, pointff)) {
						LineSegment llllineb = new LineSegment(mPointb, pointff);
						if (!lines2.contains(llllineb)) {
							lines2.add(llllineb);
						}
					}
				} else {
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
						LineSegment line5 = new LineSegment(mPointa, point);
						if (!lines2.contains(line5)) {
							lines2.add(line5);
							deletelines.add(l1);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
						LineSegment line6 = new LineSegment(point, mPointb);
						if (!lines2.contains(line6)) {
							lines2.add(line6);
							deletelines.add(l1);
						}
					}
				}
			}
		}
		for (LineSegment aLine : deletelines) {
			lines2.remove(aLine);
		}
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		lines.addAll(lines1);
		lines.addAll(lines2);
		// "points" is stored as a String, not a list; callers of the merged map may read only
		// "lines".
		hashMap.put("lines", lines);
		hashMap.put("points", "");
		return hashMap;
	}
	
	/**
	 * 获取点击的box
	 */
	public BoxModel getSelectedBoxByPoint(PointF point) {

		// Types 2003 and 2002 stop at the first hit. For 2001 and 2004 the loop goes on, so the
		// last matching box wins. The circle test allows twice the scaled 15 radius.
		BoxModel selectBoxModel = null;
		for (int i = 0; i < boxes.size(); i++) {
			BoxModel bm = boxes.get(i);
			if (bm.boxesType == 2003) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points, point);
				if (contains) {
					selectBoxModel = bm;
					break;
				}

				continue;
			} else if (bm.boxesType == 2001 || bm.boxesType == 2004) {
				float radius = 15;
				radius = AppUtils2.twiceDimen(radius, mContext);
				double distance = GeometryUtils.distance(point, bm.circleCentre);
				boolean contains = distance <= radius * 2;
				if (contains) {
					selectBoxModel = bm;
				}
				continue;
			} else if (bm.boxesType == 2002) {

				float radius = bm.width > bm.length ? bm.width : bm.length;
				float radius0 = radius * 0.05f;
				radius0 = AppUtils2.twiceDimen(radius0, FWApplication.getAppContext());

				ArrayList<PointF> points = new ArrayList<PointF>();
				points.add(bm.points.get(0));
				points.add(bm.points.get(1));
				points.add(bm.points.get(2));
				points.add(bm.points.get(3));
				float distance = GeometryUtils.distance(bm.circleCentre, point);

				boolean contains = distance <= radius0;
				if (contains) {
					selectBoxModel = bm;
					break;
				}
				continue;
			}

		}
		return selectBoxModel;
	}

	/**
	 * 获取点击的box
	 */
	public ArrayList<BoxModel> getSelectedBoxsByPoint(PointF point) {

		// Returns every box under the point, in list order. Type 2002 uses a fixed 28 with no
		// dimension scaling, while 2001 and 2004 use the scaled 10 radius without doubling it.
		ArrayList<BoxModel> selectBoxModels = new ArrayList<BoxModel>();
		for (BoxModel bm : boxes) {
			if (bm.boxesType == 2003) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points,
						point);
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			} else if (bm.boxesType == 2001
					|| bm.boxesType == 2004) {
				float radius = 10;
				radius = AppUtils2.twiceDimen(radius, mContext);
				double distance = GeometryUtils.distance(point, bm.circleCentre);
				boolean contains = distance <= radius;
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			} else if (bm.boxesType == 2002) {
				float distance = GeometryUtils.distance(bm.circleCentre, point);

				boolean contains = distance <= 28;
				if (contains) {
					selectBoxModels.add(bm);
				}
			} else if (bm.boxesType==2008||
					bm.boxesType==2009) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points,
						point);
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			}

		}
		return selectBoxModels;
	}

	/**
	 * 删除box
	 */
	public void removeBox(BoxModel selectBoxModel) {

		// Boxes are matched by name, not by reference, and only the first match is removed.
		int index = -1;
		for (int i = 0; i < boxes.size(); i++) {
			BoxModel tempBoxModel = boxes.get(i);
			if (tempBoxModel.name.equals(selectBoxModel.name)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			boxes.remove(index);
		}
	}

	/**
	 * 获取点击的opening
	 */
	public OpeningModel getSelectedOpeningByPoint(PointF point) {
		// Type 1004 is hit near the crossing of the segments points[0]-points[4] and
		// points[1]-points[5]. The radius is 5% of the larger of width and height before scaling;
		// for example, 800 by 200 gives 40. Type 1002 uses the order 0,4,5,1 so the polygon
		// vertices run in sequence. Both types need at least six points.
		OpeningModel selectOpeningModel = null;
		for (OpeningModel om : openings) {
			float radius = 0;
			if (om.openingType == 1004) {
				float tempRadius = om.width > om.height ? om.width : om.height;
				float radius0 = tempRadius * 0.05f;
				radius = AppUtils2.twiceDimen(radius0, FWApplication.getAppContext());
				ArrayList<PointF> pfs = new ArrayList<PointF>();
				pfs.add(om.points.get(0));
				pfs.add(om.points.get(1));
				pfs.add(om.points.get(4));
				pfs.add(om.points.get(5));
				boolean isDelete = isContianPoint(pfs, point, radius);
				if (isDelete) {
					selectOpeningModel = om;
					break;
				}
				continue;
			} else if (om.openingType == 1002) {
				ArrayList<PointF> pfs = new ArrayList<PointF>();
				pfs.add(om.points.get(0));
				pfs.add(om.points.get(4));
				pfs.add(om.points.get(5));
				pfs.add(om.points.get(1));
				boolean contains = GeometryUtils.isPointInPolygon(pfs,
						point);
				if (contains) {
					selectOpeningModel = om;
					break;
				}
				continue;
			}
		}
		return selectOpeningModel;
	}
	public boolean isContianPoint(ArrayList<PointF> points, PointF point, float radius0){
		// The point is tested against where the segments from points 0 to 2 and 1 to 3 cross, so
		// the list needs four points.
		PointF segmentIntersectionPoint = GeometryUtils.segmentIntersectionPoint(points.get(0), points.get(2), points.get(1), points.get(3));

		float distance = GeometryUtils.distance(segmentIntersectionPoint, point);
		return distance <= radius0;
	}
	
	/**
	 * 获取房间面积
	 */
	public float getRoomArea(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		if(room.points==null||room.points.size()<=0){
			return 0.0f;
		}
		
		float keepTypeOneDecimalPlace = 0.00f;
		ArrayList<PointF> points = room.points;
		
		// z is an int, so each float term is truncated by the compound assignment. The shoelace
		// sum is twice the area. For example, the square (0,0),(100,0),(100,100),(0,100) gives z =
		// 20000, and dividing by 20000 gives 1.
		int z = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			PointF pointa = points.get(i);
			PointF pointb = points.get(i + 1);
			
			z += (pointa.x - pointb.x) * (pointa.y + pointb.y);
		}
		
		int i = points.size() - 1;
		z += (points.get(i).x - points.get(0).x) * (points.get(i).y + points.get(0).y);
		
		// 多边形面积(鞋带公式)，点的顺序相反时为负值，所以取绝对值
		float sum = Math.abs((float) z/20000);
		
		// "#.##" rounds to at most two decimals, using half-even rounding.
		DecimalFormat decimalFormat=new DecimalFormat("#.##");
		keepTypeOneDecimalPlace = Float.parseFloat(decimalFormat.format(sum));
		
		// 是否有圆弧墙
		float arcWallArea = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {
				if (wm.isArcwall == 1) { // 是圆弧墙
					// Arc wall length and height are divided by 1000 here, the same scale used for
					// the perimeter.
					float distance = wm.distance / 1000;// 弦长l
					float pingfangsquare = (wm.stretchLength / 1000);// 弧形高h

					arcWallArea += getArcArea(distance, pingfangsquare);
				}
			}

			if (arcWallArea > 0) {
				float mTempArea = keepTypeOneDecimalPlace + arcWallArea;
				keepTypeOneDecimalPlace = Float.parseFloat(decimalFormat.format(mTempArea));
			}

		}
		
		return keepTypeOneDecimalPlace;
	}
	
	/**
	 * 计算房间周长
	 */
	public float getRoomLength(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		
		float distance = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
		
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {

				if (wm.isArcwall == 1) { // 是圆弧墙
					
					
					distance += getArcLength(wm.distance, wm.stretchLength);

				} else {
					
					distance += wm.distance;
					
					// Only openings with offGroundHeight 0 reduce the length; openings above the
					// floor still count as wall.
					ArrayList<OpeningModel> openings = getDoorByWall(wm);
					if(null==openings||openings.size()<=0){
						continue;
					}
					
					for (int i = 0; i < openings.size(); i++) {
						if(openings.get(i).offGroundHeight==0){//是门，而非窗
							distance -= openings.get(i).width;
						}
					}
					
				}
			}
		}
		
		// Walls and openings are summed first, then divided by 1000 once. For example, walls of
		// 4000 and 3000 with a 900 door give 6.1.
		distance = distance/1000f;
		
		return distance;
	}
	
	/**
	 * 计算房间周长
	 */
	public float getRoomTopLength(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		
		// Same sum as getRoomLength, but nothing is subtracted for openings.
		float distance = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
	
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {

				if (wm.isArcwall == 1) { // 是圆弧墙
					
					
					distance += getArcLength(wm.distance, wm.stretchLength);

				} else {
					distance += wm.distance;	
				}
			}
		}
		
		distance = distance/1000f;
		
		return distance;
	}

}
