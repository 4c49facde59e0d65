/*
 * Hit-tests, snaps and resizes furniture on a flat plan drawn by an FLDrawView, keeping one
 * selected FurnitureModel as shared state. Footprints are rectangles of 8 floats built from the
 * model type's size around a center, then scaled by scaleLength and scaleWidth and rotated by
 * rotate about that center. adsorb snaps a proposed center to the walls of the room containing it.
 * When no footprint corner is within SNAP_DISTANCE of a wall, adsorb instead aligns the center to
 * edges, extreme corners and centers of other furniture in the same room, and stores the guide
 * lines used on nearLines. dragEdge reads the center and scales backed up by selectFurniture and
 * backupState, and hitTestHandle returns the edge codes 10 to 13 that dragEdge takes.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FurnitureAlgorithm {
  private static final String TAG = "ModelAlgorithm";
  /**
   * Snap threshold in coordinate units for walls, furniture guide lines and the center cross; also
   * half the length of the short segments built around extreme corners and centers before
   * makeGuideLine stretches them.
   */
  private static final float SNAP_DISTANCE = 10.0f;

  //region constructs
  private FLDrawView drawView;
  private Context context;
  /**
   * The single selected furniture: set by selectFurniture, cleared by clearSelection, and read by
   * moveTo, hitTestSelected, cloneSelected, adsorb when given null, dragEdge, backupState and the
   * handle tests. moveTo and selectFurniture dereference it without a null check.
   */
  private FurnitureModel selectedModel;

  public FurnitureAlgorithm(FLDrawView drawView) {
    this.drawView = drawView;
    this.context = drawView.getContext().getApplicationContext();
  }
  //endregion

  //region ---find and identify model---

  public FurnitureModel findFurnitureAt(Canvas canvas, float[] point) {
    // Returns null unless the point is an x,y pair that falls inside at least one scaled and
    // rotated footprint.
    if (point == null || point.length != 2) return null;

    List<FurnitureModel> furnitureList = drawView.getLifeManager().getModels();
    if (furnitureList == null || furnitureList.size() <= 0) return null;

    //collect the furniture whose boundary contains the point
    List<FurnitureModel> result = new ArrayList<>();
    for (FurnitureModel furnitureModel : furnitureList) {
      if (isPointInFurniture(point, furnitureModel)) {
        result.add(furnitureModel);
      }
    }

    // With several hits the smallest scaled area wins, which lets a small item lying inside a
    // large one be picked; non-positive scales count as 1. E.g. 100x50 at scale 1 gives 5000,
    // 200x100 at scales 0.2 and 0.2 gives 800, so the second is returned. Ties keep the earlier
    // item because the comparison is strict.
    if (result.size() == 1)
      return result.get(0);
    else if (result.size() > 1) {
      //多个家具包含点击坐标时，选中面积最小的家具
      int maxIndex = 0;
      float maxArea = Float.MAX_VALUE;
      for (int i =0; i < result.size(); i++) {
        FurnitureModel furnitureModel = result.get(i);
        float area = furnitureModel.length * furnitureModel.width * (furnitureModel.scaleLength<=0?1:furnitureModel.scaleLength)
                * (furnitureModel.scaleWidth<=0?1:furnitureModel.scaleWidth);
        if (area < maxArea) {
          maxArea = area;
          maxIndex = i;
        }
      }
      return result.get(maxIndex);
    }
    return null;
  }

  /**
   * calculates whether point in model's boundary
   */
  private boolean isPointInFurniture(float[] point, FurnitureModel model) {
    // Uses the shape from getCorners, so the test follows the scaled, rotated footprint rather
    // than the bare box.
    return GeometryUtils.isPointInPolygon(getCorners(model), new PointF(point[0], point[1]));
  }

  /**
   * Builds the unscaled, unrotated rectangle from the type's size (size[0] along x, size[1] along
   * y), not from length and width, centred on centerModel when given and on model.centerPoint
   * otherwise. When bプラスイン is true, certain type codes get their half height grown by 60, or both
   * halves grown by 30, before the corners are made.
   */
  private float[] getFurnitureCorners(FurnitureModel model, float[] centerModel, boolean bプラスイン) {
    float[] size = FurnitureModel.getModelSize(model.type);

    PointF centerPoint = null;
    if (null != centerModel) {
      centerPoint = new PointF(centerModel[0], centerModel[1]);
    } else {
      centerPoint = model.centerPoint;
    }

    float halfWidth = size[0] / 2.0f;
    float halfHeight = size[1] / 2.0f;

    if (bプラスイン) {
      if (model.type == 10015 || model.type == 10204 || model.type == 10019) {
        halfHeight += 60;
      } else if (model.type == 10111 || model.type == 10203) {
        halfWidth += 30;
        halfHeight += 30;
      }
    }

    // corners point order like this:
    //
    //    0+---------+1
    //     |         |
    //     |    *    |
    //     |         |
    //    3+---------+2

    return new float[] {
            // 0
            centerPoint.x - halfWidth, centerPoint.y - halfHeight,
            // 1
            centerPoint.x + halfWidth, centerPoint.y - halfHeight,
            // 2
            centerPoint.x + halfWidth, centerPoint.y + halfHeight,
            // 3
            centerPoint.x - halfWidth, centerPoint.y + halfHeight
    };
  }

  /**
   * corners of the model placed at the given center, scaled and then rotated about that center
   */
  public float[] transformPoints(FurnitureModel model, float[] centerModel) {
    if (model == null) {
      return null;
    }

    float[] corners = getFurnitureCorners(model, centerModel, false);

    Matrix matrix = new Matrix();
    // centerModel must not be null here, unlike in getFurnitureCorners. Scale comes before
    // rotation, so scaling acts along the model axes, as in getCorners.
    matrix.setScale(model.scaleLength, model.scaleWidth, centerModel[0], centerModel[1]);
    matrix.postRotate(model.rotate, centerModel[0], centerModel[1]);
    // mapPoints overwrites corners in place; the array is new from getFurnitureCorners, so no
    // caller's data changes.
    matrix.mapPoints(corners);

    return corners;
  }

  /**
   * corners of the model scaled and then rotated about its center point
   */
  public float[] getCorners(FurnitureModel model) {
    if (model == null) {
      return null;
    }

    // Gives the same result as transformPoints at the model's own center, but as two passes: scale
    // first, then rotation, each about centerPoint.
    float[] corners = getFurnitureCorners(model, new float[]{model.centerPoint.x, model.centerPoint.y}, false);
    Matrix matrix0 = new Matrix();
    matrix0.setScale(model.scaleLength, model.scaleWidth, model.centerPoint.x, model.centerPoint.y);
    matrix0.mapPoints(corners);

    matrix0.reset();
    matrix0.setRotate(model.rotate, model.centerPoint.x, model.centerPoint.y);
    matrix0.mapPoints(corners);

    return corners;
  }

  /**
   * rotate the given points about the rotation centerModel by the given degree
   */
  public float[] rotatePoints(float rotation, PointF centerModel, float[] points) {
    // Rotates in place and returns the same array; a zero angle, a null array or an odd number of
    // coordinates returns the input untouched. The modulo indexing never wraps because i + 1 stays
    // below the length.
    if (rotation == 0 || points == null || points.length % 2 != 0)
      return points;

    Vector2 v = new Vector2();
    for (int i = 0; i < points.length; i += 2) {
      // Each point is moved into center-relative coordinates, rotated by Vector2, then moved back.
      v.setXYFromPair(points[i % points.length] - centerModel.x, points[(i+1) % points.length] - centerModel.y);
      v.rotate(rotation);

      points[i % points.length] = centerModel.x + v.getX();
      points[(i+1) % points.length] = centerModel.y + v.getY();
    }

    return points;
  }

  public void clearSelection() {
    // Resets the edit flag and the backed-up center along with the selection; does nothing when
    // nothing is selected.
    if (null != selectedModel) {
      selectedModel.isEdit = false;
      selectedModel.oldCenterPoint = null;
      selectedModel = null;
    }
  }

  //endregion

  //region ---selection stuff---
  public void moveTo(final float[] targetPoint) {
    // Writes into the existing centerPoint object, so anything holding that same PointF, such as
    // oldCenterPoint after backupState, sees the change. Throws if nothing is selected.
    selectedModel.centerPoint.x = targetPoint[0];
    selectedModel.centerPoint.y = targetPoint[1];
  }

  public void selectFurniture(final FurnitureModel model) {
    selectedModel = model;
    // Copies the center into a new PointF so later moves of centerPoint leave this start position
    // intact; a null model throws here.
    selectedModel.oldCenterPoint = new PointF(model.centerPoint.x, model.centerPoint.y);
  }

  public boolean hitTestSelected(final float[] pos) {
    if (selectedModel != null) {
      // Tests the selected item only, ignoring any furniture overlapping it.
      return isPointInFurniture(pos, selectedModel);
    }
    return false;
  }

  public FurnitureModel getSelectedModel() {
    return selectedModel;
  }
  public FurnitureModel cloneSelected() {
    // Deep-copies by a Gson round trip, so only fields Gson serializes carry over; any exception
    // yields null.
    try {
      Gson gson = new Gson();
      String furnitureJson = gson.toJson(selectedModel);
      FurnitureModel furnitureModel = gson.fromJson(furnitureJson, FurnitureModel.class);
      return furnitureModel;
    } catch (Exception e) {
      return null;
    }
  }
  //endregion

  //region ---adsorb stuff---
  /**
   *  家具吸附
   */
  public float[] adsorb(FurnitureModel furnitureModel, float[] movePoint) {
    // A null model falls back to the selection; with neither, the point is returned as is.
    if (furnitureModel == null) {
      furnitureModel = selectedModel;
      if (furnitureModel == null) {
        return movePoint;
      }
    }

    DrawModel drawModel = drawView.getDrawModel();
    // Cleared first so guide lines from a previous move do not remain; only the furniture
    // alignment path sets it again.
    furnitureModel.nearLines = null;
    if (drawModel != null) {
      PointF curGeoPoint = new PointF(movePoint[0], movePoint[1]);
      // Snapping only happens inside a room; outside all rooms findRoomContaining clears roomNo
      // and the raw point is returned.
      RoomModel roomModel = findRoomContaining(furnitureModel, drawModel, curGeoPoint);
      if (roomModel == null)
        return movePoint;

      // Footprint at the proposed center, scaled here and then rotated with rotatePoints, the same
      // order getCorners uses.
      float[] scalePoints = getFurnitureCorners(furnitureModel, movePoint, false);
      Matrix matrix = new Matrix();
      matrix.setScale(furnitureModel.scaleLength, furnitureModel.scaleWidth, movePoint[0], movePoint[1]);
      matrix.mapPoints(scalePoints);
      Logger.e(TAG, "scalePoints is ----" + Arrays.toString(scalePoints));

      float[] rotatePoints = rotatePoints(furnitureModel.rotate, curGeoPoint, scalePoints);
      Logger.e(TAG, "rotatePoints is ----" + Arrays.toString(rotatePoints));
      // Walls take priority: alignment with other furniture runs only when no corner is within
      // SNAP_DISTANCE of any of the room's realityWalls.
      List<HashMap<String, Object>> assistantLines = findNearbyWalls(SNAP_DISTANCE, roomModel.realityWalls, rotatePoints);

      if (assistantLines != null) {
        Logger.e(TAG, "adsorption wall size is " + assistantLines.size());
        // Each hit is applied in order, shifting all corners and movePoint, so later hits measure
        // from the already moved shape. E.g. corner (103, 50) near the wall (100, 0)-(100, 200)
        // projects to (100, 50), the shift is (-3, 0), and movePoint moves 3 left.
        for (int i=0; i<assistantLines.size(); i++) {
          HashMap<String, Object> item = assistantLines.get(i);
          WallModel wallModel = (WallModel) item.get("wall");
          // pointIndex is the x slot of the corner's pair, so index + 1 is its y.
          int index = (int) item.get("pointIndex");

          curGeoPoint.set(rotatePoints[index], rotatePoints[index + 1]);
          PointF pointF = GeometryUtils.projectOntoLine(curGeoPoint, wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());

          Vector2 vector = new Vector2(pointF.x - rotatePoints[index], pointF.y - rotatePoints[index + 1]);
          Logger.e(TAG, "vector is ---" + vector.getX() + "," + vector.getY());
          for (int j = 0; j < rotatePoints.length; j++) {
            if (j % 2 == 0) {
              rotatePoints[j] += vector.getX();
            } else {
              rotatePoints[j] += vector.getY();
            }
          }

          // movePoint is changed in place, so the caller's array also holds the snapped center.
          movePoint[0] += vector.getX();
          movePoint[1] += vector.getY();
        }
      } else {
        List<FurnitureModel> furnitures = drawView.getLifeManager().getModels();
        if (furnitures != null && furnitures.size() > 0) {
          // alignWithOthers also writes into movePoint and sets nearLines on the model.
          movePoint = alignWithOthers(furnitures, furnitureModel, movePoint);
        }
      }
    }

    return movePoint;
  }

  /**
   * Prefers the room already named by roomNo if it still contains the point; otherwise the first
   * other room containing it wins and its name is written to roomNo. With no match roomNo becomes
   * null, so on return roomNo always names the room found or is null.
   */
  private RoomModel findRoomContaining(FurnitureModel furnitureModel, DrawModel drawModel, PointF point) {
    RoomModel roomModel;
    if (furnitureModel.roomNo != null) {
      roomModel = drawModel.getRoomByName(furnitureModel.roomNo);
      if (roomModel != null) {
        if (GeometryUtils.isPointInPolygon(roomModel.points, point)) {
          return roomModel;
        }
      }
    }

    for (RoomModel r : drawModel.getRooms()) {
      // The named room was tested above, so it is skipped here; room names must be non-null.
      if (r.name.equals(furnitureModel.roomNo)) continue;
      if (GeometryUtils.isPointInPolygon(r.points, point)) {
        roomModel = r;
        furnitureModel.roomNo = roomModel.name;
        return roomModel;
      }
    }
    // not in any room
    furnitureModel.roomNo = null;
    return null;
  }

  /**
   * 查找范围内的wall
   * @param points corners rotate
   * @return every (wall, corner index) pair whose distance is within the threshold, or null if none
   */
  public List<HashMap<String, Object>> findNearbyWalls(float searchWallThread, ArrayList<WallModel> walls, float[] points) {
    // Returns null both for no walls and for no hits, never an empty list. One wall can appear
    // several times, once per corner within searchWallThread; the keys "wall" and "pointIndex" are
    // what adsorb reads back.
    if (walls == null)
      return null;

    List<HashMap<String, Object>> assistantLines = new ArrayList<>();
    for (int i=0; i<walls.size(); i++) {
      WallModel wallModel = walls.get(i);
      PointF start = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
      PointF end = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);

      for (int j=0; j<points.length; j+=2) {
        // Distance is to the finite segment between the wall's corners, not to its extension past
        // either end.
        float distance = GeometryUtils.distanceToSegment(new PointF(points[j], points[j+1]), start, end);
        if (Math.abs(distance) <= searchWallThread) {
          HashMap<String, Object> map = new HashMap<>();
          map.put("wall", wallModel);
          map.put("pointIndex", j);

          assistantLines.add(map);
        }
      }
    }

    if (assistantLines.size() > 0)
      return assistantLines;

    return null;
  }

  public float[] makeGuideLine(float x0, float y0, float x1, float y1) {
    float[] line = new float[4];

    if (Math.abs(x0-x1) < 1.0f) {
      line[0] = line[2] = x0;

      float centerY = (y0 + y1)/2f;
      line[1] = centerY - 1000.0f;
      line[3] = centerY + 1000.0f;
    } else {
      line[1] = line[3] = y0;

      float centerX = (x0 + x1)/2f;
      line[0] = centerX - 1000.0f;
      line[2] = centerX + 1000.0f;
    }
    return line;
  }
  /**
   * Returns null only for a null list; otherwise snaps oldPosition in place and returns it. Every
   * accepted snap moves oldPosition and rebuilds corners at once, so later guide lines test the
   * shifted shape and snaps from several pieces add up. The guide lines that snapped go to
   * currentFurniture.nearLines, or null when none did.
   */
  public float[] alignWithOthers(List<FurnitureModel> furnitureModels, FurnitureModel currentFurniture, float[] oldPosition) {
    if (furnitureModels == null)
      return null;

    Logger.e(TAG, "oldPosition: [" + oldPosition[0] + "," + oldPosition[1] + "]");
    // These corners are scaled then rotated (transformPoints), like getCorners.
    float[] corners = transformPoints(currentFurniture, oldPosition);
    List<LineSegment> nearLines = new ArrayList<>();
    for (int i=0; i<furnitureModels.size(); i++) {
      FurnitureModel furnitureModel = furnitureModels.get(i);

      //忽略自己
      if (furnitureModel.no.equals(currentFurniture.no)) {
        continue;
      }

      //确定目标家具所在的房间
      if (furnitureModel.roomNo == null) {
        // Resolves the other item's room from its own center; findRoomContaining already writes
        // roomNo itself.
        RoomModel selectedRoom = findRoomContaining(furnitureModel, drawView.getDrawModel(), furnitureModel.centerPoint);
        if (selectedRoom != null)
          furnitureModel.roomNo = selectedRoom.name;
      }

      //排除掉不在同一房间内的家具
      if (currentFurniture.roomNo != null && !currentFurniture.roomNo.equals(furnitureModel.roomNo)) {
        continue;
      }

      float[] points = getCorners(furnitureModel);

      // 得到目标家具的各个坐标点
      if (furnitureModel.rotate % 90 == 0) {
        // At multiples of 90 degrees the edges are axis-aligned, so each edge, wrapping from
        // corner 3 back to 0, becomes a full guide line.
        int size = points.length;
        for (int j=0; j<points.length; j+=2) {
          float[] referenceLine = makeGuideLine(points[j], points[j+1], points[(j + 2)%size], points[(j+3)%size]);
          Vector2 vector2 = computeSnapVector(corners, referenceLine);
          if (vector2 != null) {
            oldPosition[0] += vector2.getX();
            oldPosition[1] += vector2.getY();

            Logger.e(TAG, "newPosition: [" + oldPosition[0] + "," + oldPosition[1] + "]");
            corners = transformPoints(currentFurniture, oldPosition);

            nearLines.add(new LineSegment(new PointF(referenceLine[0], referenceLine[1]), new PointF(referenceLine[2], referenceLine[3])));
          }
        }
      } else {
        // For other angles the edges are slanted, so the top-most, bottom-most, left-most and
        // right-most corners each get a short axis-aligned segment of plus or minus SNAP_DISTANCE
        // instead. Every index points at the x slot of its pair, hence j - 1 for y values.
        int minIndexX = 0, minIndexY = 0, maxIndexX = 0, maxIndexY = 0;
        float minX = 1000000000;
        float minY = 100000000;
        float maxX = -100000000;
        float maxY = -9999999;
        for (int j=0; j<points.length; j++) {
          if (j % 2 == 0) {
            if (points[j] < minX) {
              minX = points[j];
              minIndexX = j;
            }

            if (points[j] > maxX) {
              maxX = points[j];
              maxIndexX = j;
            }
          } else {
            if (points[j] < minY) {
              minY = points[j];
              minIndexY = j - 1;
            }

            if (points[j] > maxY) {
              maxY = points[j];
              maxIndexY = j - 1;
            }
          }
        }

        float[] cornerPoints = new float[] {
                // top-most corner, horizontal
                points[minIndexY] - SNAP_DISTANCE, points[minIndexY + 1], points[minIndexY] + SNAP_DISTANCE, points[minIndexY + 1],
                // bottom-most corner, horizontal
                points[maxIndexY] - SNAP_DISTANCE, points[maxIndexY + 1], points[maxIndexY] + SNAP_DISTANCE, points[maxIndexY + 1],

                // left-most corner, vertical
                points[minIndexX], points[minIndexX + 1] - SNAP_DISTANCE, points[minIndexX], points[minIndexX + 1] + SNAP_DISTANCE,
                // right-most corner, vertical
                points[maxIndexX], points[maxIndexX + 1] - SNAP_DISTANCE, points[maxIndexX], points[maxIndexX + 1] + SNAP_DISTANCE
        };

        // j steps by 4 over 16 floats, so the modulo never wraps; makeGuideLine turns the first
        // two segments into horizontal lines and the last two into vertical ones, since their x
        // values differ by 20 and by 0.
        int length = cornerPoints.length;
        // guide lines through the extreme corners

        for (int j=0; j<length; j += 4) {
          float[] referenceLine = makeGuideLine(cornerPoints[j], cornerPoints[j+1], cornerPoints[(j + 2)%length], cornerPoints[(j+3)%length]);
          Vector2 vector2 = computeSnapVector(corners, referenceLine);
          if (vector2 != null) {
            oldPosition[0] += vector2.getX();
            oldPosition[1] += vector2.getY();

            Logger.e(TAG, "newPosition: [" + oldPosition[0] + "," + oldPosition[1] + "]");
            corners = transformPoints(currentFurniture, oldPosition);

            nearLines.add(new LineSegment(new PointF(referenceLine[0], referenceLine[1]), new PointF(referenceLine[2], referenceLine[3])));
          }
        }
      }

      // 方式：横竖两个十字型线
      float[] pointCross = new float[] {
              // 水平直线
              furnitureModel.centerPoint.x - SNAP_DISTANCE, furnitureModel.centerPoint.y,
              furnitureModel.centerPoint.x + SNAP_DISTANCE, furnitureModel.centerPoint.y,

              // 垂直直线
              furnitureModel.centerPoint.x, furnitureModel.centerPoint.y - SNAP_DISTANCE,
              furnitureModel.centerPoint.x, furnitureModel.centerPoint.y + SNAP_DISTANCE,
      };

      int length = pointCross.length;
      // Snapping here passes oldPosition, a single point, so the dragged center, not a corner,
      // lines up with the other item's center row or column.
      for (int j=0; j<length; j+=4) {
        float[] referenceLine = makeGuideLine(pointCross[j], pointCross[j+1], pointCross[(j + 2)%length], pointCross[(j+3)%length]);
        Vector2 vector2 = computeSnapVector(oldPosition, referenceLine);
        if (vector2 != null) {
          oldPosition[0] += vector2.getX();
          oldPosition[1] += vector2.getY();

          Logger.e(TAG, "newPosition: [" + oldPosition[0] + "," + oldPosition[1] + "]");

          // The rebuilt corners are used by the next furniture item's edge checks.
          corners = transformPoints(currentFurniture, oldPosition);

          nearLines.add(new LineSegment(new PointF(referenceLine[0], referenceLine[1]), new PointF(referenceLine[2], referenceLine[3])));
        }
      }
    }

    if (nearLines.size() > 0) {
      currentFurniture.nearLines = nearLines;
    } else {
      currentFurniture.nearLines = null;
    }

    return oldPosition;
  }

  /**
   * Picks the first corner nearest the guide segment; if it lies within SNAP_DISTANCE, returns the
   * vector moving it onto its projection on the line, else null. With an empty array the distance
   * keeps its start value and null is returned.
   */
  private Vector2 computeSnapVector(float[] corners, float[] referenceLine) {
    PointF refPoint0 = new PointF(referenceLine[0], referenceLine[1]);
    PointF refPoint1 = new PointF(referenceLine[2], referenceLine[3]);
    Logger.e(TAG, "line : [" + refPoint0.toString() + "," + refPoint1.toString() + "]");

    PointF point = new PointF();
    int index = 0;
    float distance = 100000000000f;
    int length = corners.length;
    for (int i=0; i<length; i+=2) {
      // get nearest corner to the guideline
      point.x = corners[i % length];
      point.y = corners[(i+1) % length];
      float dis = GeometryUtils.distanceToSegment(point, refPoint0, refPoint1);
      if (dis < distance) {
        distance = dis;
        index = i;
      }
    }

    if (distance <= SNAP_DISTANCE) {
      point.x = corners[index % length];
      point.y = corners[(index+1) % length];

      PointF pointF = GeometryUtils.projectOntoLine(point, refPoint0, refPoint1);
      Vector2 vector = new Vector2(pointF.x - point.x, pointF.y - point.y);
      Logger.e(TAG, "vector is : " + vector.toString());

      return vector;
    }

    return null;
  }

  //endregion

  // region -resize model-
  /**
   * drag an edge of the selected furniture to resize it
   * @param drag the drag offset
   * @param edge the edge to operate: 10 left, 11 top, 12 right, 13 bottom
   */
  public void dragEdge(Vector2 drag, int edge) {
    FurnitureModel selectedFurniture = getSelectedModel();
    if (selectedFurniture == null || drag == null) {
      return;
    }

    // Rebuilds the footprint as it was at backupState, from oldCenterPoint and the old scales with
    // the current rotation, so each call applies the whole drag to that start shape instead of
    // compounding. Throws if oldCenterPoint is null.
    float[] origin = getFurnitureCorners(selectedFurniture, new float[]{selectedFurniture.oldCenterPoint.x, selectedFurniture.oldCenterPoint.y}, false);
    origin = transformPointsAbout(selectedFurniture.oldScaleLength, selectedFurniture.oldScaleWidth, selectedFurniture.rotate, selectedFurniture.oldCenterPoint, origin);

    // Edge codes match hitTestHandle's results. Each case passes the two corner pairs of its edge:
    // left is corners 3 and 0, top 0 and 1, right 1 and 2, bottom 2 and 3. A current scale above
    // 20 or below 0.5 on that axis stops the resize.
    switch (edge) {
      case 10: // left
        if ((selectedFurniture.scaleLength > 20) || (selectedFurniture.scaleLength < 0.5f))
          return;
        Logger.e(TAG, "drag left return ");
        resizeEdge(selectedFurniture, drag, origin, 6, 7, 0, 1, 10);
        break;
      case 11: // top
        if ((selectedFurniture.scaleWidth > 20) || (selectedFurniture.scaleWidth < 0.5f))
          return;
        Logger.e(TAG, "drag top return ");
        resizeEdge(selectedFurniture, drag, origin, 0, 1, 2, 3, 11);
        break;
      case 12: // right
        if ((selectedFurniture.scaleLength > 20) || (selectedFurniture.scaleLength < 0.5f))
          return;
        Logger.e(TAG, "drag right return ");
        resizeEdge(selectedFurniture, drag, origin, 2, 3, 4, 5, 12);
        break;
      case 13: // bottom
        if ((selectedFurniture.scaleWidth > 20) || (selectedFurniture.scaleWidth < 0.5f))
          return;
        Logger.e(TAG, "drag bottom return ");
        resizeEdge(selectedFurniture, drag, origin, 4, 5, 6, 7, 13);
        break;
      default:
        break;
    }
  }

  /**
   * scale and then rotate the given points about the center; the result is a new array
   */
  private float[] transformPointsAbout(float scaleLength, float scaleWidth, float rotate, PointF rotationCenter, float[] origin) {
    // mapPoints with a separate source leaves origin untouched; the rotation then runs in place on
    // the new array.
    float[] points = new float[origin.length];
    Matrix matrix2 = new Matrix();
    matrix2.setScale(scaleLength, scaleWidth, rotationCenter.x, rotationCenter.y);
    matrix2.mapPoints(points, origin);

    matrix2.reset();
    matrix2.setRotate(rotate, rotationCenter.x, rotationCenter.y);
    matrix2.mapPoints(points);

    return points;
  }

  @Nullable
  private void resizeEdge(FurnitureModel selectedFurniture, Vector2 drag, float[] origin, int index0, int index1, int index2, int index3, int edge) {
    // Only the drag component perpendicular to the edge is kept: the edge midpoint plus drag is
    // projected onto the edge line, and the gap is the shift. E.g. right edge (100, -50)-(100,
    // 50), drag (30, 20): the moved midpoint (130, 20) projects to (100, 20), so both corners
    // shift by (30, 0).
    LineSegment originLRLine = new LineSegment(origin[index0], origin[index1], origin[index2], origin[index3]);
    PointF originPerpenFoot = new PointF(drag.getX() + (origin[index0]+origin[index2])/2f, drag.getY()+(origin[index1]+origin[index3])/2f);
    PointF perpenPoint = GeometryUtils.projectOntoLine(originPerpenFoot, originLRLine);
    // no foot point on the edge line
    if (perpenPoint == null) return;

    Vector2 vector = new Vector2(originPerpenFoot.x - perpenPoint.x, originPerpenFoot.y - perpenPoint.y);
    // move the dragged edge
    origin[index0] += vector.getX();
    origin[index1] += vector.getY();
    origin[index2] += vector.getX();
    origin[index3] += vector.getY();

    float newScaleWidth, newScaleLength;
    // Scales come from the new side lengths: side 0-1 over length and side 1-2 over width, times
    // 10. E.g. side 150 with length 1000 gives scaleLength 1.5.
    newScaleLength = GeometryUtils.distance(new PointF(origin[0], origin[1]), new PointF(origin[2], origin[3])) * 10 / selectedFurniture.length;
    newScaleWidth = GeometryUtils.distance(new PointF(origin[4], origin[5]), new PointF(origin[2], origin[3])) * 10 / selectedFurniture.width;

    // left or right edge
    if (edge == 10 || edge == 12) {
      if (newScaleLength >= 20) return;
      if (newScaleLength <= 0.5f) return;
      selectedFurniture.scaleLength = newScaleLength;
    }
    // top or bottom edge
    if (edge == 11 || edge == 13) {
      if (newScaleWidth >= 20) return;
      if (newScaleWidth <= 0.5f) return;
      selectedFurniture.scaleWidth = newScaleWidth;
    }

    // The center follows the moved edge, so the opposite edge stays where it was.
    selectedFurniture.centerPoint = computeCenter(selectedFurniture, origin);
  }


  /**
   * Intersects the diagonals 0-2 and 1-3 of the rectangle.
   */
  private PointF computeCenter(FurnitureModel selectedFurniture, float[] origin) {
    return GeometryUtils.lineIntersection(new PointF(origin[0], origin[1]), new PointF(origin[4], origin[5]),
            new PointF(origin[2], origin[3]), new PointF(origin[6], origin[7]));
  }

  /**
   * Records the start state dragEdge reads. The center is kept by reference, not copied as in
   * selectFurniture; resizeEdge assigns a new PointF to centerPoint, so the backup keeps the start
   * position during a resize.
   */
  public void backupState() {
    if (null != selectedModel) {
      selectedModel.oldCenterPoint = selectedModel.centerPoint;
      selectedModel.oldScaleLength = selectedModel.scaleLength;
      selectedModel.oldScaleWidth = selectedModel.scaleWidth;
    }
  }
  //endregion

  //region ---处理家具缩放---

  public int hitTestHandle(float[] pos) {
    // Returns 10 left, 11 top, 12 right, 13 bottom or -1, the codes dragEdge takes. Handle
    // rectangles are built unrotated around the center, each reaching 40 units out from its edge;
    // containsPointRotated then turns them by the model's rotation.
    FurnitureModel selectedFurniture = getSelectedModel();
    if (selectedFurniture == null){
      return -1;
    }

    float centerX = selectedFurniture.centerPoint.x;
    float centerY = selectedFurniture.centerPoint.y;
    // Size is length or width times scale over 10, the inverse of resizeEdge's scale formula. Side
    // handles span 80% of the width, end handles 50% of the length, each at least 40 across. E.g.
    // length 1000, width 400, scales 1: lengthHalf 50, horizontalHalf 25, verticalHalf 16 raised
    // to 20.
    float rectLength = selectedFurniture.length * selectedFurniture.scaleLength / 10f;
    float rectWidth = selectedFurniture.width * selectedFurniture.scaleWidth / 10f;
    float lengthHalf = rectLength / 2f;
    float widthHalf = rectWidth / 2f;
    float horizontalHalf = rectLength * 0.5f / 2f;
    float verticalHalf = rectWidth * 0.8f / 2f;
    float handleTouchSize = 40;

    //点击范围不低于40
    if (horizontalHalf < 20) {
      horizontalHalf = 20;
    }
    if (verticalHalf < 20) {
      verticalHalf = 20;
    }

    //left
    float[] left = new float[8];

    left[0] = centerX - lengthHalf - handleTouchSize;
    left[1] = centerY - verticalHalf;

    left[2] = centerX - lengthHalf;
    left[3] = centerY - verticalHalf;

    left[4] = centerX - lengthHalf;
    left[5] = centerY + verticalHalf;

    left[6] = centerX - lengthHalf - handleTouchSize;
    left[7] = centerY + verticalHalf;

    //top
    float[] bottom = new float[8];

    // The array named bottom lies on the smaller-y side and yields 11, which dragEdge treats as
    // top; the one named top lies on the larger-y side and yields 13.
    bottom[0] = centerX - horizontalHalf;
    bottom[1] = centerY - widthHalf - handleTouchSize;

    bottom[2] = centerX + horizontalHalf;
    bottom[3] = centerY - widthHalf - handleTouchSize;

    bottom[4] = centerX + horizontalHalf;
    bottom[5] = centerY - widthHalf;

    bottom[6] = centerX - horizontalHalf;
    bottom[7] = centerY - widthHalf;

    //right
    float[] right = new float[8];

    right[0] = centerX + lengthHalf;
    right[1] = centerY - verticalHalf;

    right[2] = centerX + lengthHalf + handleTouchSize;
    right[3] = centerY - verticalHalf;

    right[4] = centerX + lengthHalf + handleTouchSize;
    right[5] = centerY + verticalHalf;

    right[6] = centerX + lengthHalf;
    right[7] = centerY + verticalHalf;

    // bottom
    float[] top = new float[8];
    top[0] = centerX - horizontalHalf;
    top[1] = centerY + widthHalf;

    top[2] = centerX + horizontalHalf;
    top[3] = centerY + widthHalf;

    top[4] = centerX + horizontalHalf;
    top[5] = centerY + widthHalf + handleTouchSize;

    top[6] = centerX - horizontalHalf;
    top[7] = centerY + widthHalf + handleTouchSize;

    // Handles are checked in the order left, 11, right, 13, so the first one containing the point
    // wins where handles overlap.
    float x = pos[0];
    float y = pos[1];

    // 将所有 坐标点转化矩阵，根据矩阵判断pos是否在范围内
    if (containsPointRotated(x, y, left)) {
      return 10;
    } else if (containsPointRotated(x, y, bottom)) {
      return 11;
    } else if (containsPointRotated(x, y, right)) {
      return 12;
    } else if (containsPointRotated(x, y, top)) {
      return 13;
    } else {
      return -1;
    }
  }

  /**
   * Rotates corners in place about the selected item's center by its rotation, then tests the
   * point against that quad; callers must have a selection.
   */
  private boolean containsPointRotated(float x, float y, float[] corners) {
    Matrix matrix = new Matrix();
    FurnitureModel selectedFurniture = getSelectedModel();
    matrix.setRotate(selectedFurniture.rotate, selectedFurniture.centerPoint.x, selectedFurniture.centerPoint.y);
    matrix.mapPoints(corners);
    return GeometryUtils.isPointInPolygon(corners, new PointF(x, y));
  }

  //endregion
}
