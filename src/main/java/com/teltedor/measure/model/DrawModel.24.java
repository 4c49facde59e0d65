package com.teltedor.measure.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.common.util.MathUtils;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.widget.DrawHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawModel implements Serializable {

    private ArrayList<WallModel> walls;
    private ArrayList<OpeningModel> openings;

    // 对弧墙进行处理 并在新的弧墙被绘制出来以后 调用此方法 生成新的房间数据
    public WallModel dealArcWall(WallModel zhiWall, WallModel hudWall) {

        // Merges a drawn arc into the straight wall it lies on. There are three cases. When the
        // distances are equal, the arc only reshapes the existing wall. A step of 0 splits the
        // wall into an arc and one straight piece. Otherwise the arc is cut out of the wall,
        // leaving up to two straight pieces. A null argument returns null and changes nothing.
        if (zhiWall == null || hudWall == null)
            return null;

        // Arc corners without a name get a fresh id here, so the name fields written below are
        // never empty; the stop name always follows the end corner.
        if (TextUtils.isEmpty(hudWall.startCorner.name)) {
            hudWall.startCorner.name = IdGenerator.generateId();
            hudWall.startCornerName = hudWall.startCorner.name;
        }

        if (TextUtils.isEmpty(hudWall.endCorner.name)) {
            hudWall.endCorner.name = IdGenerator.generateId();
            hudWall.stopCornerName = hudWall.endCorner.name;
        }

        // Exact float comparison: only an identical distance counts as a pure reshape, in which
        // the wall keeps its name and corners and takes over the arc geometry.
        if (zhiWall.distance == hudWall.distance) { // 墙的长度都是一样的 只不过是墙的弧线改变了形状

            zhiWall.arcControlPoint = hudWall.arcControlPoint;
            zhiWall.arcwallAnchorPoint = hudWall.arcwallAnchorPoint;
            zhiWall.step = hudWall.step;
            zhiWall.stretchLength = hudWall.stretchLength;
            zhiWall.asymptotePoint1 = hudWall.asymptotePoint1;
            zhiWall.asymptotePoint2 = hudWall.asymptotePoint2;
            zhiWall.isArcwall = 1;

            // 校正弧度的上下位置
            Vector2 vector2 = new Vector2(zhiWall.endCorner.x - zhiWall.startCorner.x,
                    zhiWall.endCorner.y - zhiWall.startCorner.y);
            Vector2 v3 = new Vector2(zhiWall.arcControlPoint.x - zhiWall.startCorner.x,
                    zhiWall.arcControlPoint.y - zhiWall.startCorner.y);
            // The sign of the cross product tells which side of start→end the control point is on;
            // when it is positive the anchor's y is negated so the bulge is drawn on that side.
            if (v3.cross(vector2) > 0)
                zhiWall.arcwallAnchorPoint.y = -zhiWall.arcwallAnchorPoint.y;
            // 更新对应的房间的信息属性 取最后一个包含这面墙的房间
            RoomModel lastRoom = null;
            // The inner break only leaves the wall loop, so the search goes on and the last room
            // listing this wall wins; rooms with no realityWalls are skipped.
            for (RoomModel room : getRooms()) {
                if (room.realityWalls == null) continue;
                for (WallModel wall : room.realityWalls) {   // 查找这面墙所在的房间
                    if (zhiWall.name.equals(wall.name)) {
                        lastRoom = room;
                        break;
                    }
                }
            }
            // 如果找到了对象的房间 那么重新绘制它的这部分轮廓线 实体墙因为是弧型的 不进行数据的更改
            if (lastRoom != null) {
                // Clearing the outline makes rebuildRoom regenerate it around the reshaped wall;
                // if no room lists the wall, nothing is rebuilt.
                lastRoom.points.clear();
                rebuildRoom();
            }
            return zhiWall;
        } else if (hudWall.step == 0.0f) {   // 矢高为0时 把直线墙划分为一段弧线墙和一段直线墙

            // 本条线段两个点的坐标
            PointF point1 = zhiWall.startCorner.convertToPoint();
            PointF point2 = zhiWall.endCorner.convertToPoint();

            // 弧线两个端点的坐标
            PointF point3 = hudWall.startCorner.convertToPoint();
            PointF point4 = hudWall.endCorner.convertToPoint();

            // 判断点3是否在直线墙上
            boolean hasPoint3 = GeometryUtils.isPointOnSegment(point1, point2, point3);
            // length2 is the arc's chord; the endpoint checks below allow up to 1 unit of mismatch
            // between it and the span measured along the wall.
            float length2 = GeometryUtils.distance(point3, point4);
            if (hasPoint3) {    // 存在包含点3的情况

                // 点4与点1重合 且弧线长度与点1到点3的距离相差不超过1
                boolean arcFromStart = Math.abs(length2 - GeometryUtils.distance(point1, point3)) <= 1.0f
                        && GeometryUtils.isSamePoint(point1, point4);

                if (arcFromStart) {
                    // 弧线从直线墙的起点开始 在点3处生成新的点5
                    // 后半部分的直线段从点5到原来的终点
                    CornerModel zhiWallpoint5 = new CornerModel();
                    zhiWallpoint5.name = IdGenerator.generateId();
                    zhiWallpoint5.x = point3.x;
                    zhiWallpoint5.y = point3.y;

                    hudWall.startCornerName = zhiWall.startCornerName;
                    hudWall.startCorner = zhiWall.startCorner;
                    hudWall.endCorner = zhiWallpoint5;
                    hudWall.stopCornerName = zhiWallpoint5.name;
                    hudWall.name = IdGenerator.generateId();
                    hudWall.isArcwall = 1;

                    // 校正弧度的上下位置
                    Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                            hudWall.endCorner.y - hudWall.startCorner.y);
                    Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                            hudWall.arcControlPoint.y - hudWall.startCorner.y);
                    if (v4.cross(vector4) >= 0)
                        hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                    WallModel twoZhiWall = new WallModel();
                    twoZhiWall.name = IdGenerator.generateId();
                    twoZhiWall.startCorner = zhiWallpoint5;
                    twoZhiWall.startCornerName = zhiWallpoint5.name;
                    twoZhiWall.endCorner = zhiWall.endCorner;
                    twoZhiWall.stopCornerName = zhiWall.endCorner.name;
                    twoZhiWall.length = zhiWall.length;
                    twoZhiWall.height = zhiWall.height;
                    // The straight remainder gets what is left of the wall's distance, e.g. 300 −
                    // 120 = 180.
                    twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                    // New walls are added before the old one is removed; the old object still
                    // holds its name, which is used below to find its openings.
                    addWall(hudWall);      // 将弧形墙添加到信息架构中
                    addWall(twoZhiWall);   // 第二段划分的直线墙添加到模型信息架构中
                    removeWall(zhiWall);    // 将原来的直线墙 从信息架构中删除

                    // 将点5添加到模型信息架构中
                    addCorner(zhiWallpoint5);

                    // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                    ArrayList<WallModel> modelWalls = new ArrayList<>();
                    // Only the straight remainder is offered, so an opening is moved only when its
                    // midpoint lies on that piece; any other opening keeps the removed wall's
                    // name.
                    modelWalls.add(twoZhiWall);

                    changeOpenModelReferWall(zhiWall.name, modelWalls);

                    rebuildRoom();    // 更新之后 重新绘制墙的实体
                } else {
                    // 弧线从点3开始 到直线墙的终点结束
                    // 前半部分的直线段从原来的起点到点5
                    CornerModel zhiWallpoint5 = new CornerModel();
                    // Otherwise the arc runs from point 3 to the wall's end, and the straight
                    // piece keeps the wall's start.
                    zhiWallpoint5.name = IdGenerator.generateId();
                    zhiWallpoint5.x = point3.x;
                    zhiWallpoint5.y = point3.y;
                    hudWall.startCornerName = zhiWallpoint5.name;
                    hudWall.startCorner = zhiWallpoint5;
                    hudWall.endCorner = zhiWall.endCorner;
                    hudWall.stopCornerName = zhiWall.endCorner.name;
                    hudWall.name = IdGenerator.generateId();
                    hudWall.isArcwall = 1;

                    // 校正弧度的上下位置
                    Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                            hudWall.endCorner.y - hudWall.startCorner.y);
                    Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                            hudWall.arcControlPoint.y - hudWall.startCorner.y);
                    if (v4.cross(vector4) > 0)
                        hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                    WallModel twoZhiWall = new WallModel();
                    twoZhiWall.name = IdGenerator.generateId();
                    twoZhiWall.startCorner = zhiWall.startCorner;
                    twoZhiWall.startCornerName = zhiWall.startCorner.name;
                    twoZhiWall.endCorner = zhiWallpoint5;
                    twoZhiWall.stopCornerName = zhiWallpoint5.name;
                    twoZhiWall.length = zhiWall.length;
                    twoZhiWall.height = zhiWall.height;
                    twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                    addWall(hudWall);    // 将弧形墙添加到信息架构中
                    addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                    removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                    // 将点5添加到模型信息架构中
                    addCorner(zhiWallpoint5);

                    // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                    ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                    modelWalls2.add(twoZhiWall);
                    changeOpenModelReferWall(zhiWall.name, modelWalls2);

                    rebuildRoom();    // 更新之后 重新绘制墙的实体
                }
                return hudWall;
            } else if (Math.abs(length2 - GeometryUtils.distance(point1, point4)) <= 1.0f
                    && GeometryUtils.isSamePoint(point1, point3)) {  // 点3与点1重合

                // 弧线从直线墙的起点开始 在点4处生成新的点5
                // 后半部分的直线段从点5到原来的终点
                CornerModel zhiWallpoint5 = new CornerModel();
                // Point 3 is off the wall: when point 3 matches the wall's start and point 4 is
                // about one chord away, the arc starts at the wall's start and point 4 becomes the
                // split corner.
                zhiWallpoint5.name = IdGenerator.generateId();
                zhiWallpoint5.x = point4.x;
                zhiWallpoint5.y = point4.y;

                hudWall.startCornerName = zhiWall.startCornerName;
                hudWall.startCorner = zhiWall.startCorner;
                hudWall.endCorner = zhiWallpoint5;
                hudWall.stopCornerName = zhiWallpoint5.name;
                hudWall.name = IdGenerator.generateId();
                hudWall.isArcwall = 1;

                // 校正弧度的上下位置
                Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                        hudWall.endCorner.y - hudWall.startCorner.y);
                Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                        hudWall.arcControlPoint.y - hudWall.startCorner.y);
                if (v4.cross(vector4) > 0)
                    hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                WallModel twoZhiWall = new WallModel();
                twoZhiWall.name = IdGenerator.generateId();
                twoZhiWall.startCorner = zhiWallpoint5;
                twoZhiWall.startCornerName = zhiWallpoint5.name;
                twoZhiWall.endCorner = zhiWall.endCorner;
                twoZhiWall.stopCornerName = zhiWall.endCorner.name;
                twoZhiWall.length = zhiWall.length;
                twoZhiWall.height = zhiWall.height;
                twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                addWall(hudWall);    // 将弧形墙添加到信息架构中
                addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                // 将点5添加到模型信息架构中
                addCorner(zhiWallpoint5);

                // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                modelWalls2.add(twoZhiWall);
                changeOpenModelReferWall(zhiWall.name, modelWalls2);

                rebuildRoom();// 更新之后 重新绘制墙的实体
            } else {
                // 弧线从点4开始 到直线墙的终点结束
                // 前半部分的直线段从原来的起点到点5
                CornerModel zhiWallpoint5 = new CornerModel();
                // Every remaining layout is taken as an arc from point 4 to the wall's end, with
                // no further position check.
                zhiWallpoint5.name = IdGenerator.generateId();
                zhiWallpoint5.x = point4.x;
                zhiWallpoint5.y = point4.y;

                hudWall.startCornerName = zhiWallpoint5.name;
                hudWall.startCorner = zhiWallpoint5;
                hudWall.endCorner = zhiWall.endCorner;
                hudWall.stopCornerName = zhiWall.endCorner.name;
                hudWall.name = IdGenerator.generateId();
                hudWall.isArcwall = 1;

                // 校正弧度的上下位置
                Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                        hudWall.endCorner.y - hudWall.startCorner.y);
                Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                        hudWall.arcControlPoint.y - hudWall.startCorner.y);
                if (v4.cross(vector4) > 0)
                    hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                WallModel twoZhiWall = new WallModel();
                twoZhiWall.name = IdGenerator.generateId();
                twoZhiWall.startCorner = zhiWall.startCorner;
                twoZhiWall.startCornerName = zhiWall.startCorner.name;
                twoZhiWall.endCorner = zhiWallpoint5;
                twoZhiWall.stopCornerName = zhiWallpoint5.name;
                twoZhiWall.length = zhiWall.length;
                twoZhiWall.height = zhiWall.height;
                twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                addWall(hudWall);    // 将弧形墙添加到信息架构中
                addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                // 将点5添加到模型信息架构中
                addCorner(zhiWallpoint5);

                // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                modelWalls2.add(twoZhiWall);
                changeOpenModelReferWall(zhiWall.name, modelWalls2);

                rebuildRoom();    // 更新之后 重新绘制墙的实体
            }
            return hudWall;
        }

        // 本条线段两个点的坐标
        PointF sdfPoint1 = zhiWall.startCorner.convertToPoint();
        // General case with a nonzero step: the arc's endpoints are measured from the wall's start
        // to decide its orientation.
        PointF endPoint2 = zhiWall.endCorner.convertToPoint();
        // 弧线两个端点的坐标
        PointF sdfPoint3 = hudWall.startCorner.convertToPoint();
        PointF sdfPoint4 = hudWall.endCorner.convertToPoint();

        // 直线墙起点到弧线两个端点的距离
        float dist3 = GeometryUtils.distance(sdfPoint1, sdfPoint3);
        float dist4 = GeometryUtils.distance(sdfPoint1, sdfPoint4);

        // 与弧线相连的直线墙
        WallModel zhiWallFirst;
        // 三段划分时弧线之后的直线墙
        WallModel theOneWall = null;
        // The wall is longer than the arc's distance plus its step, so it is cut into straight,
        // arc, straight pieces, e.g. 500 against 200 + 20.
        if (zhiWall.distance > hudWall.distance + hudWall.step) {  // 原来的墙比弧墙长 划分为直线墙 弧线墙 直线墙三段

            // Reorients the arc so that it starts at the end nearer the wall's start; new corners
            // with new names replace the drawn ones.
            if (dist3 > dist4) {
                // 点4离起点更近 弧线的两个端点交换 重新生成两个点
                CornerModel pos1 = new CornerModel();
                pos1.name = IdGenerator.generateId();
                pos1.x = sdfPoint4.x;
                pos1.y = sdfPoint4.y;
                CornerModel pos2 = new CornerModel();
                pos2.name = IdGenerator.generateId();
                pos2.x = sdfPoint3.x;
                pos2.y = sdfPoint3.y;
                hudWall.startCorner = pos1;
                hudWall.startCornerName = pos1.name;
                hudWall.endCorner = pos2;
                hudWall.stopCornerName = pos2.name;
                hudWall.isArcwall = 1;
                hudWall.name = IdGenerator.generateId();
            } else {
                // Already in order: the drawn corners are kept but renamed, which replaces any
                // names set at the top.
                hudWall.startCorner.name = IdGenerator.generateId();
                hudWall.startCornerName = hudWall.startCorner.name;
                hudWall.endCorner.name = IdGenerator.generateId();
                hudWall.stopCornerName = hudWall.endCorner.name;
                hudWall.name = IdGenerator.generateId();
                hudWall.isArcwall = 1;
            }
            // lengthb is the on-screen gap from the wall's start to the arc's start; it is turned
            // into a distance through MathUtils.halfDimen and then divided by 0.05, i.e.
            // multiplied by 20.
            float lengthb = GeometryUtils.distance(sdfPoint1
                    , hudWall.startCorner.convertToPoint());
            zhiWallFirst = new WallModel();
            zhiWallFirst.name = IdGenerator.generateId();
            zhiWallFirst.startCorner = zhiWall.startCorner;
            zhiWallFirst.startCornerName = zhiWall.startCorner.name;
            zhiWallFirst.endCorner = hudWall.startCorner;
            zhiWallFirst.stopCornerName = hudWall.startCorner.name;
            zhiWallFirst.length = zhiWall.length;
            zhiWallFirst.height = zhiWall.height;
            zhiWallFirst.distance = MathUtils.halfDimen(lengthb, FWApplication.getInstance()) / 0.05f;
            zhiWallFirst.isArcwall = 0;
            // The last straight piece takes the remainder, e.g. 500 − 150 − 200 = 150; the step is
            // not subtracted.
            float zhiWallMax = zhiWall.distance - zhiWallFirst.distance - hudWall.distance;
            theOneWall = new WallModel();
            theOneWall.name = IdGenerator.generateId();
            theOneWall.startCorner = hudWall.endCorner;
            theOneWall.startCornerName = hudWall.endCorner.name;
            theOneWall.endCorner = zhiWall.endCorner;
            theOneWall.stopCornerName = zhiWall.endCorner.name;
            theOneWall.length = zhiWall.length;
            theOneWall.height = zhiWall.height;
            theOneWall.distance = zhiWallMax;
            theOneWall.isArcwall = 0;

        } else if (zhiWall.distance == hudWall.distance + hudWall.step) {  // 弧墙单位长 和原来的墙单位长 刚好相等
            // Equal lengths are compared exactly, and the arc must touch one end of the wall at
            // zero distance. Here it starts at the wall's start, so one straight piece runs from
            // the arc's end to the wall's end.
            if (dist3 == 0) {   // 弧线的起点在直线墙的起点处
                hudWall.name = IdGenerator.generateId();
                hudWall.isArcwall = 1;
                zhiWallFirst = new WallModel();
                zhiWallFirst.name = IdGenerator.generateId();
                zhiWallFirst.startCorner = hudWall.endCorner;
                zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                zhiWallFirst.endCorner = zhiWall.endCorner;
                zhiWallFirst.stopCornerName = zhiWall.endCorner.name;
                zhiWallFirst.length = zhiWall.length;
                zhiWallFirst.height = zhiWall.height;
                zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                zhiWallFirst.isArcwall = 0;
            } else if (dist4 == 0) {   // 弧线的终点在直线墙的起点处 交换弧线的两个端点
                // The arc's end touches the wall's start, so its corners are swapped to make it
                // start there.
                CornerModel corner = hudWall.startCorner;
                hudWall.startCorner = hudWall.endCorner;
                hudWall.endCorner = corner;
                hudWall.startCornerName = hudWall.startCorner.name;
                hudWall.stopCornerName = hudWall.endCorner.name;
                hudWall.name = IdGenerator.generateId();
                hudWall.isArcwall = 1;
                zhiWallFirst = new WallModel();
                zhiWallFirst.name = IdGenerator.generateId();
                zhiWallFirst.startCorner = hudWall.endCorner;
                zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                zhiWallFirst.endCorner = zhiWall.endCorner;
                zhiWallFirst.stopCornerName = zhiWall.endCorner.name;
                zhiWallFirst.length = zhiWall.length;
                zhiWallFirst.height = zhiWall.height;
                zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                zhiWallFirst.isArcwall = 0;
            } else {
                // 继续判断是否有某个端点与直线墙的终点重合
                float endDist3 = GeometryUtils.distance(endPoint2, sdfPoint3);
                float endDist4 = GeometryUtils.distance(endPoint2, sdfPoint4);
                // The arc's start touches the wall's end: the corners are swapped so the arc ends
                // there, and the straight piece runs from the wall's start to the arc's start.
                if (endDist3 == 0) {
                    CornerModel corner = hudWall.startCorner;
                    hudWall.startCorner = hudWall.endCorner;
                    hudWall.endCorner = corner;
                    hudWall.startCornerName = hudWall.startCorner.name;
                    hudWall.stopCornerName = hudWall.endCorner.name;
                    hudWall.name = IdGenerator.generateId();
                    hudWall.isArcwall = 1;
                    zhiWallFirst = new WallModel();
                    zhiWallFirst.name = IdGenerator.generateId();
                    zhiWallFirst.startCorner = zhiWall.startCorner;
                    zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                    zhiWallFirst.endCorner = hudWall.startCorner;
                    zhiWallFirst.stopCornerName = hudWall.startCorner.name;
                    zhiWallFirst.length = zhiWall.length;
                    zhiWallFirst.height = zhiWall.height;
                    zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                    zhiWallFirst.isArcwall = 0;
                } else if (endDist4 == 0) {
                    hudWall.name = IdGenerator.generateId();
                    hudWall.isArcwall = 1;
                    zhiWallFirst = new WallModel();
                    zhiWallFirst.name = IdGenerator.generateId();
                    zhiWallFirst.startCorner = zhiWall.startCorner;
                    zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                    zhiWallFirst.endCorner = hudWall.startCorner;
                    zhiWallFirst.stopCornerName = hudWall.startCorner.name;
                    zhiWallFirst.length = zhiWall.length;
                    zhiWallFirst.height = zhiWall.height;
                    zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                    zhiWallFirst.isArcwall = 0;
                } else {
                    // The arc touches neither end: no straight piece is made, only the arc
                    // replaces the wall, and openings keep the old wall name because the list
                    // passed below is empty.
                    zhiWallFirst = null;
                }
            }
        } else {
            // For a wall shorter than the arc plus its step, no straight piece is made either.
            zhiWallFirst = null;
        }

        // 校正弧度的上下位置
        Vector2 vector2 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                hudWall.endCorner.y - hudWall.startCorner.y);
        // The side check runs after any swap above, because reversing start→end flips the sign of
        // the cross product.
        Vector2 v3 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                hudWall.arcControlPoint.y - hudWall.startCorner.y);
        if (v3.cross(vector2) > 0)
            hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

        addWall(hudWall);
        if (zhiWallFirst != null)
            addWall(zhiWallFirst);
        if (theOneWall != null)
            addWall(theOneWall);
        removeWall(zhiWall);
        // Both arc corners are registered, even when they are the wall's own corners.
        addCorner(hudWall.startCorner);
        addCorner(hudWall.endCorner);

        // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
        ArrayList<WallModel> modelWalls = new ArrayList<>();
        if (zhiWallFirst != null)
            modelWalls.add(zhiWallFirst);
        if (theOneWall != null)
            modelWalls.add(theOneWall);
        changeOpenModelReferWall(zhiWall.name, modelWalls);

        rebuildRoom();
        return hudWall;
    }

    // 当弧墙移动之后 需要更新门的数据 对位处于弧线和直线中的部分 进行更新
    private void changeOpenModelReferWall(String wallCode, ArrayList<WallModel> moveDateWalls) {

        // 如果所被删除的墙信息和所移动到的墙的信息为空 那么直接返回
        if (TextUtils.isEmpty(wallCode) || moveDateWalls == null || moveDateWalls.size() <= 0
                || getOpenings() == null)
            return;

        // Returns without change for an empty name, an empty target list or missing openings.
        ArrayList<OpeningModel> openModels = getOpenings();

        try {
            // 先将所需要进行处理的门信息对象提取出来
            ArrayList<OpeningModel> doModels = new ArrayList<>();
            for (int i = 0; i < openModels.size(); i++) {
                if (wallCode.equals(openModels.get(i).wallName))
                    doModels.add(openModels.get(i));
            }

            // Openings are collected first; each one then takes the first target wall whose
            // segment contains its midpoint, and openings on none of them keep the old name.
            for (OpeningModel model : doModels) {
                for (WallModel wallf : moveDateWalls) {   // 判断门是位于哪条移动墙上

                    // The opening's position is the midpoint of its first two points. Fewer than
                    // two points throws; the catch below logs it and skips all remaining openings.
                    PointF openPoint = new PointF((model.points.get(0).x + model.points.get(1).x) / 2
                            , (model.points.get(0).y + model.points.get(1).y) / 2);

                    boolean isEqualWall = GeometryUtils.isPointOnSegment(wallf.startCorner.convertToPoint(),
                            wallf.endCorner.convertToPoint(), openPoint);

                    if (isEqualWall) {   // 判断门的点在这条新的线段上 不考虑宽度
                        model.wallName = wallf.name;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError("DrawModel", "changeOpenModelReferWall---" + e.getMessage());
        }
    }

    /**
     * 在某条边移动之后 需要判断墙的上下关系 来确定弧线的上下部分
     */
    private Vector2 getWallVector(WallModel wall) {
        // Returns end minus start; a null wall gives null.
        if (wall != null) {
            Vector2 vector = new Vector2();
            vector.x = wall.endCorner.x - wall.startCorner.x;
            vector.y = wall.endCorner.y - wall.startCorner.y;
            return vector;
        }
        return null;
    }

    /**
     * Replaces an arc wall with one straight wall spanning the outermost corners. Straight walls
     * that are parallel to it and share an endpoint with it are absorbed into the new wall.
     * Returns false when there are no walls, when no room lists the wall, or on any exception,
     * which is not logged.
     */
    public boolean deleteArcWall(WallModel wallm) {

        ArrayList<WallModel> walls = getWalls();
        if (walls == null || walls.size() == 0) {
            return false;
        }

        try {
            /********* 找到删除墙所处的房间对象 这个是必须要知道的数据 ***********/

            RoomModel lastRoom = null;
            for (RoomModel room : getRooms()) {
                if (room.realityWalls == null) continue;
                for (WallModel wall : room.realityWalls) {   // 查找这面墙所在的房间
                    if (wallm.name.equals(wall.name)) {
                        lastRoom = room;
                        break;
                    }
                }
            }
            if (lastRoom == null) return false; // 删除失败 找不到这个房间对象

            int wcount = walls.size();
            ArrayList<WallModel> delWalls = new ArrayList<>();
            CornerModel minPoint = null, maxPoint = null;
            /********* 找出可以连接的墙面进行匹配 将数据处理完成 ***********/

            // 循环匹配到两条线段的相交点 当获取到所有的相交的线段数据 那么就删除下来 并找出最上面或者左边的点
            // 根据最上面或者左边的点和最下面或者右边的点 生成直线墙 清掉原来的数据 再重新加载

            boolean isHeng = Math.abs(wallm.startCorner.x - wallm.endCorner.x) <= 1; // true 是竖线

            // A wall whose ends differ by at most 1 in x counts as vertical and its ends are
            // ordered by y; all other walls are ordered by x.
            if (isHeng) {      // 先判断这条墙的算法类型 在不同的类型中 得到坐标点的最大值区间
                minPoint = wallm.startCorner.y < wallm.endCorner.y ? wallm.startCorner : wallm.endCorner;
                maxPoint = wallm.startCorner.y > wallm.endCorner.y ? wallm.startCorner : wallm.endCorner;
            } else {
                minPoint = wallm.startCorner.x < wallm.endCorner.x ? wallm.startCorner : wallm.endCorner;
                maxPoint = wallm.startCorner.x > wallm.endCorner.x ? wallm.startCorner : wallm.endCorner;
            }

            // Only walls touching wallm's own ends are merged, not walls chained further along.
            for (int i = 0; i < wcount; i++) {   // 遍历所有的直线墙段 找出所有的相交点
                // For every i in range this index equals i.
                int index = (i + wcount) % wcount;
                WallModel wpoint = walls.get(index);
                if (wpoint.isArcwall == 1)
                    continue;                                              // 如果是弧形墙 直接下一个
                if (wpoint.name.equals(wallm.name))
                    continue;                                          // 对比的直线名字相同 直接跳过
                if (delWalls.contains(wpoint))
                    continue;                                          // 已经存在在删除的列表中 直接跳过

                // 找出所有的线段端点一致的线段
                PointF p1 = wallm.startCorner.convertToPoint();
                PointF p2 = wallm.endCorner.convertToPoint();
                PointF p3 = wpoint.startCorner.convertToPoint();
                PointF p4 = wpoint.endCorner.convertToPoint();
                if (GeometryUtils.isParallel(p1, p2, p3, p4) &&
                        (GeometryUtils.isSamePoint(p1, p3)
                                || GeometryUtils.isSamePoint(p1, p4)
                                || GeometryUtils.isSamePoint(p2, p3)
                                || GeometryUtils.isSamePoint(p2, p4))) {  // 两条线段平行 并且有共同的端点

                    // Min and max are extended over both ends of each merged wall, e.g. walls
                    // spanning x 0..100, 100..250 and 250..300 give a new wall from 0 to 300.
                    delWalls.add(wpoint);

                    // 找出最小值和最大值
                    if (isHeng) {      // 先判断这条墙的算法类型 在不同的类型中 得到坐标点的最大值区间
                        minPoint = (wpoint.startCorner.y < minPoint.y ? wpoint.startCorner : minPoint);
                        minPoint = (wpoint.endCorner.y < minPoint.y ? wpoint.endCorner : minPoint);
                        maxPoint = (wpoint.startCorner.y > maxPoint.y ? wpoint.startCorner : maxPoint);
                        maxPoint = (wpoint.endCorner.y > maxPoint.y ? wpoint.endCorner : maxPoint);
                    } else {
                        minPoint = (wpoint.startCorner.x < minPoint.x ? wpoint.startCorner : minPoint);
                        minPoint = (wpoint.endCorner.x < minPoint.x ? wpoint.endCorner : minPoint);
                        maxPoint = (wpoint.startCorner.x > maxPoint.x ? wpoint.startCorner : maxPoint);
                        maxPoint = (wpoint.endCorner.x > maxPoint.x ? wpoint.endCorner : maxPoint);
                    }
                }
            }
            // wallm goes in last so its openings are moved along with those of the merged walls.
            delWalls.add(wallm);

            /********* 处理完成 中间的弧线和找到的直线墙 对其进行删除 并将所有的点位信息也删除 ***********/
            for (WallModel wall1 : delWalls) {
                // The corners of every removed wall are dropped, minPoint and maxPoint included;
                // those two are added back below.
                removeWall(wall1);
                removeCorner(wall1.startCorner, getCorners());
                removeCorner(wall1.endCorner, getCorners());
            }

            /********* 对空出来的地方 划分出一个直线墙 然后再给门窗信息处理其中的门窗信息 ***********/
            WallModel twoZhiWall = new WallModel();
            twoZhiWall.name = IdGenerator.generateId();
            // Length and height come from the canvas limits, not from the removed walls.
            twoZhiWall.length = AppConfig.CANVAS_WIDTH_LIMIT;
            twoZhiWall.height = AppConfig.CANVAS_HEIGHT_LIMIT;
            // Distance is the on-screen length times 10, e.g. 35.5 → 355.
            twoZhiWall.distance = GeometryUtils.distance(minPoint.convertToPoint(), maxPoint.convertToPoint()) * 10f;
            twoZhiWall.isArcwall = 0;
            twoZhiWall.startCorner = minPoint;
            twoZhiWall.startCornerName = minPoint.name;
            twoZhiWall.endCorner = maxPoint;
            twoZhiWall.stopCornerName = maxPoint.name;
            addWall(twoZhiWall);
            addCorner(minPoint);
            addCorner(maxPoint);
            // Clearing the room outline makes rebuildRoom regenerate it.
            lastRoom.points.clear();

            changeOpenModelReferWall(delWalls, twoZhiWall);

            rebuildRoom();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 删除弧墙之后 把依附在被删除的墙上的门窗 转移到新生成的直线墙上
    private void changeOpenModelReferWall(ArrayList<WallModel> delWalls, WallModel twoZhiWall) {

        // 如果所被删除的墙信息和所移动到的墙的信息为空 那么直接返回
        if (delWalls.size() <= 0 || twoZhiWall == null)
            return;

        // Deleted names are joined with commas and each opening's wallName is matched by
        // substring, so a name contained within any deleted name also matches.
        try {
            // 将所删除的墙的信息转变为字符串
            StringBuilder stringBuilder = new StringBuilder();
            for (WallModel wall : delWalls) {
                stringBuilder.append(wall.name);
                stringBuilder.append(",");
            }

            // 开始对所有的门的信息进行处理
            for (int i = 0; i < getOpenings().size(); i++) {
                if (stringBuilder.toString().contains(getOpenings().get(i).wallName)) {   // 这个墙面信息删除了
                    getOpenings().get(i).wallName = twoZhiWall.name;
                }
            }

        } catch (Exception e) {
            Logger.logError("DrawModel", "changeOpenModelReferWall---" + e.getMessage());
        }
    }

    /**
     * 根据弦长和矢高 得到弓形的面积大小
     * S = r^2 * arcsin(a / 2r) - (r - h) * a / 2
     */
    public float getArcArea(float a, float h) {
        // r is the circle radius from chord a and height h. E.g. a = 4, h = 1 gives r = 2.5,
        // half-angle asin(0.8) ≈ 0.927, and area ≈ 0.927·6.25 − 2·1.5 ≈ 2.80. h must be nonzero.
        // Since asin returns at most π/2, the result only fits arcs no higher than r.
        float r = h / 2f + a * a / (8f * h);
        float degreen = (float) Math.asin(a / (2f * r));
        return degreen * r * r - a * 0.5f * (r - h);
    }


    /**
     * 根据弦长和矢高 得到弧线的长度
     * C = 2r * arcsin(a / 2r)
     */
    public float getArcLength(float a, float h) {
        // The same example gives d = 5 and length 5·asin(0.8) ≈ 4.64.
        float d = (h / 2f + a * a / (h * 8f)) * 2f;   // 圆的直径
        return d * (float) Math.asin(a / d);
    }

    private ArrayList<LineSegment> dealArcOutLines(ArrayList<LineSegment> outLines) {
        // With no arc walls, the input list itself is returned.
        ArrayList<LineSegment> finalLine = outLines;
        ArrayList<WallModel> arcWalls = new ArrayList<>();
        ArrayList<WallModel> wallModels = getWalls();
        for (WallModel wallModel : wallModels) {
            if (wallModel.isArcwall == 1) {
                arcWalls.add(wallModel);
            }
        }
        if (arcWalls.size() > 0) {
            ArrayList<LineSegment> newOutLine = new ArrayList<>();
            designOriginOutLine(outLines, arcWalls, this, newOutLine);
            finalLine = newOutLine;
        }
        return finalLine;
    }

    private void designOriginOutLine(ArrayList<LineSegment> originLines, ArrayList<WallModel> arcWalls
            , DrawModel markModel, ArrayList<LineSegment> newOutLine) {
        ArrayList<LineSegment> dealLines = new ArrayList<>();
        for (LineSegment lineSegment : originLines) {
            if (arcWalls.size() > 0) {                  //是否存在与该线段重叠的弧线墙

                // Only the first crossing arc is used for a segment in each pass.
                ArrayList<WallModel> crossWall = DrawHelper.findCrossArcWalls(lineSegment, arcWalls);
                if (crossWall.size() > 0) {   // 如果的确是存在与这条线段当中的 那么进行下列的绘制
                    // 如果存在了一根线段同时和2根或者是多根弧线相交的时候 只选择一根弧线来进行处理
                    ArrayList<LineSegment> redesignLines = DrawHelper.splitLineByArcWall(crossWall.get(0), lineSegment, markModel);
                    if (redesignLines == null || redesignLines.size() == 0) {
                        newOutLine.add(lineSegment);
                        continue;
                    }
                    //重绘线段
                    for (int i = 0; i < redesignLines.size(); i++) {
                        // With one crossing arc, every piece goes to the output. With more, every
                        // piece but the last is queued and split again on the next pass. The last
                        // piece always goes to the output.
                        LineSegment redesignLine = redesignLines.get(i);// 这里是获取到生成的线段集合中的一根线段数据
                        if (i == redesignLines.size() - 1) {              // 最后需要添加进入入列的线段
                            newOutLine.add(redesignLine);
                        } else if (crossWall.size() == 1) {           // 一段线段中只有一根弧线和它相交的时候
                            newOutLine.add(redesignLine);
                        } else if (crossWall.size() >= 2) {           // 一段线段中有多根弧线和它相交的时候
                            dealLines.add(redesignLine);
                        }
                    }
                } else {
                    newOutLine.add(lineSegment);
                }
            } else {
                newOutLine.add(lineSegment);

            }
        }
        // Recursion ends once a pass queues nothing.
        if (dealLines.size() > 0) {
            designOriginOutLine(dealLines, arcWalls, markModel, newOutLine);
        }
    }

    // 判断生成的墙面是否合理
    public boolean isErrorWall(WallModel wall) {

        // A wall is invalid when either corner is missing or sits exactly at (0, 0), or when its
        // distance is not positive; the null checks run before each convertToPoint call.
        if (wall.startCorner == null ||
                wall.startCorner.convertToPoint().equals(new PointF(0, 0)) ||
                wall.endCorner == null ||
                wall.endCorner.convertToPoint().equals(new PointF(0, 0)) ||
                wall.distance <= 0)
            return true;
        else
            return false;
    }

}
