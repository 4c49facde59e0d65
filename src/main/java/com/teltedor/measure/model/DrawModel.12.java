package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrawModel implements Serializable
{
  
  private ArrayList<WallModel> walls;
  private ArrayList<RoomModel> rooms;
  private static Context mContext = FWApplication.getAppContext();
  
  private Map drawWindFlue(WallModel referWall, BoxModel boxModel)
  {
    float pillarWidthLength;
    float pillarSetoutLength;
    float pillarLayoutLength;
    // Sizes are scaled by 0.05 before conversion. Example: a length of 700 becomes 35 before
    // twiceDimen.
    pillarWidthLength = AppUtils2.twiceDimen(boxModel.length * 0.05f,mContext);
    pillarSetoutLength = AppUtils2.twiceDimen(boxModel.width * 0.05f,mContext);
    
    // The box name is matched as a substring of this literal. A match sizes both sides from
    // diameter, so the footprint is square.
    if ("裸管道圆柱".contains(boxModel.boxName))
    {
      pillarWidthLength = AppUtils2.twiceDimen(boxModel.diameter * 0.05f,mContext);
      pillarSetoutLength = pillarWidthLength;
    }
    
    pillarLayoutLength = AppUtils2.twiceDimen(boxModel.step * 0.05f,mContext);
    HashMap<String, Object> map = new HashMap<>();
    
    //有垂点就转用壁柱的方法
    if (!(boxModel.droopPoint == null || boxModel.droopPoint.equals(0.0f, 0.0f)))
    {
      return drawPillar(referWall, boxModel);
    }
    
    
    RoomModel room = getRoomByName(boxModel.roomName);  //所在的房间
    PointF[] suspensions = new PointF[4];
    PointF start = new PointF(referWall.startCorner.x, referWall.startCorner.y);
    PointF end = new PointF(referWall.endCorner.x, referWall.endCorner.y);
    // If the set-out plus the offset along the wall exceeds the wall length, nothing is placed and
    // flag "0" is returned. In that case boxModel is left untouched.
    if (pillarSetoutLength + pillarLayoutLength > GeometryUtils.distance(start, end))
    {
      //柱子的宽加上距离比墙本身的距离还大, 就不绘制返回
      
      map.put("flag", "0");
      return map;
    }
    PointF sus1;
    PointF sus2;
    // Build the box from whichever wall end lies nearer asymptotePoint2. sus1 sits
    // pillarLayoutLength along the wall from that end, and sus2 sits pillarWidthLength further on.
    // Example: layout 20 and width 10 give sus1 at 20 and sus2 at 30 from that end.
    if (GeometryUtils.distance(boxModel.asymptotePoint2, start) < GeometryUtils.distance(boxModel.asymptotePoint2, end))
    {
      Vector2 eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength);
      sus1
              = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
      eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength + pillarWidthLength);
      sus2 = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
    }
    else
    {
      Vector2 eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength);
      sus1
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
      eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength + pillarWidthLength);
      sus2
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
    }
    suspensions[0] = sus1;
    suspensions[1] = sus2;
    
    
    int clockwise = 0;
    PointF roomTmpCenter = new PointF((sus1.x + sus2.x) / 2,
            (sus1.y + sus2.y) / 2);
    Vector2 tempVector1;
    tempVector1 = new Vector2(sus2.x - sus1.x, sus2.y - sus1.y);
    // Probe half the box depth off the wall, on one side of sus1→sus2, to find which side faces
    // into the room. The sign of clockwise then turns both edge vectors toward the room side.
    Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
    tempVector2 = tempVector2.rotated(90f);
    tempVector2 = tempVector2.normalized();
    PointF centroidCentroid = new PointF(
            roomTmpCenter.x + tempVector2.x * pillarSetoutLength / 2,
            roomTmpCenter.y + tempVector2.y * pillarSetoutLength / 2);
    if (!isInRoomWithPoint(centroidCentroid, room))
    {
      clockwise = 1;
    }
    else
    {
      clockwise = -1;
    }
    Vector2 vector3 = new Vector2(sus1.x - sus2.x, sus1.y - sus2.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotatedBack(clockwise * 90f);
    vector3 = vector3.scaled(pillarSetoutLength);
    
    // s3 is offset from sus2 and s4 from sus1, so points run sus1, sus2, s3, s4 around the
    // rectangle.
    PointF s3 = new PointF(sus2.x + vector3.x, sus2.y + vector3.y);
    
    vector3 = new Vector2(sus2.x - sus1.x, sus2.y - sus1.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotated(clockwise * 90f);
    vector3 = vector3.scaled(pillarSetoutLength);
    PointF s4 = new PointF(sus1.x + vector3.x, sus1.y + vector3.y);
    
    
    Vector2 vector4 = new Vector2(boxModel.asymptotePoint1.x
            - boxModel.asymptotePoint2.x,
            boxModel.asymptotePoint1.y
                    - boxModel.asymptotePoint2.y);
    // asymptotePoint1 keeps its direction from asymptotePoint2 but is moved to the same distance
    // from asymptotePoint2 as sus1.
    float length = GeometryUtils.distance(suspensions[0], boxModel.asymptotePoint2);
    vector4 = vector4.normalized().scaled(length);
    PointF asymptotePoint1 = new PointF(vector4.x
            + boxModel.asymptotePoint2.x,
            vector4.y + boxModel.asymptotePoint2.y);
    boxModel.asymptotePoint1 = asymptotePoint1;
    
    boxModel.points.clear();
    boxModel.points.add(suspensions[0]);
    boxModel.points.add(suspensions[1]);
    boxModel.points.add(s3);
    boxModel.points.add(s4);
    
    PointF tempCentroid1 = new PointF((suspensions[1].x + suspensions[0].x) / 2,
            (suspensions[1].y + suspensions[0].y) / 2);
    PointF tempCentroid2 = new PointF((s3.x + s4.x) / 2,
            (s3.y + s4.y) / 2);
    // The average of the two edge midpoints is the rectangle's centre.
    PointF circleCentre = new PointF((tempCentroid1.x + tempCentroid2.x) / 2,
            (tempCentroid1.y + tempCentroid2.y) / 2);
    
    
    //保存中心点
    boxModel.circleCentre = circleCentre;
    
    boxModel.name = IdGenerator.generate();
    boxModel.referWall1 = referWall;
    
    
    // Flag "2" means the box was placed. It becomes "1" only when both corners of the reference
    // wall have type 3.
    map.put("flag", "2");
    map.put("boxModel", boxModel);
    if ((referWall.startCorner.type == 3) &&
            (referWall.endCorner.type == 3))
    {
      map.put("flag", "1");
    }
    //取参考墙的高度为柱子的高度
    boxModel.height = referWall.height;
    return map;
  }
  
  private HashMap getWindFlue(PointF touchPoint, int boxModelName)
  {
    float length = AppUtils2.twiceDimen(35f,mContext);
    float width = AppUtils2.twiceDimen(35f,mContext);
    HashMap<String, Object> map = new HashMap<>();
    // This shifts the caller's PointF in place, and canDropPoint aliases the same object. Calling
    // this twice with one point shifts it twice.
    touchPoint.x -= 120;
    touchPoint.y -= 80;
    PointF canDropPoint = touchPoint;
    
    BoxModel boxModel = new BoxModel(boxModelName);
    
    
    // Only walls within 30 of the shifted point count as selected.
    WallModel canDropWall = getSelectedWallBydistance(canDropPoint, 30f, walls, true);
    //选中了墙的情况
    if (canDropWall != null)
    {
      boxModel.droopPoint = new PointF(0, 0);
      boxModel.contraryPoint = new PointF(0, 0);
      ArrayList<RoomModel> rooms1 = getRoomsWithWall(canDropWall);
      RoomModel room1 = (RoomModel) isInRoomWithPoint(canDropPoint, rooms).get("room");
      if (room1 != null)
      {
        canDropWall = (WallModel) rebuildWall(room1, canDropWall).get("tempWall");
        PointF[] tempPoint = new PointF[4];
        PointF start = new PointF(canDropWall.startCorner.x, canDropWall.startCorner.y);
        PointF end = new PointF(canDropWall.endCorner.x, canDropWall.endCorner.y);
        PointF canDropPoint2 = GeometryUtils.getFootPoint(canDropPoint, start, end);
        // A foot point of (0,0) is treated as "no foot". The box is laid out at the drop point
        // with flag "0".
        if (canDropPoint2.equals(0.0f, 0.0f))
        {
          map.put("flag", "0");
          getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
          map.put("boxModel", boxModel);
          return map;
        }
        //首先确认烟道的长度
        double temNum = GeometryUtils.distance(start, end);
        temNum = temNum * 0.8;
        if (length > temNum)
        {
          length = (float) temNum;
        }
        
        PointF suspension1 = new PointF(0, 0);
        PointF suspension2 = new PointF(0, 0);
        boolean isUpMiddle = true;
        //第一种情况:starrt在落点内(要使中点落在落点内)
        if (GeometryUtils.distance(start, canDropPoint2) < length / 2)
        {
          Vector2 eleInterTmp = new Vector2(end.x - start.x,
                  end.y - start.y);
          eleInterTmp = eleInterTmp.normalized().scaled(
                  length);
          suspension2 = new PointF(start.x + eleInterTmp.x,
                  start.y + eleInterTmp.y);
          isUpMiddle = false;
          suspension1 = start;
        }
        //第二种情况:end在落点内
        if (GeometryUtils.distance(end, canDropPoint2) < length / 2)
        {
          Vector2 eleInterTmp = new Vector2(start.x - end.x,
                  start.y - end.y);
          eleInterTmp = eleInterTmp.normalized().scaled(
                  length);
          suspension1
                  = new PointF(end.x + eleInterTmp.x,
                  end.y + eleInterTmp.y);
          suspension2 = end;
          isUpMiddle = false;
        }
        //第三种情况,end,start都不在落点内,在落点中心两端取长度的一半
        if (isUpMiddle)
        {
          Vector2 eleInterTmp = new Vector2(start.x - canDropPoint2.x,
                  start.y - canDropPoint2.y);
          eleInterTmp = eleInterTmp.normalized().scaled(length / 2);
          suspension1
                  = new PointF(canDropPoint2.x + eleInterTmp.x,
                  canDropPoint2.y + eleInterTmp.y);
          eleInterTmp = new Vector2(end.x - canDropPoint2.x,
                  end.y - canDropPoint2.y);
          eleInterTmp = eleInterTmp.normalized().scaled(length / 2);
          suspension2 = new PointF(canDropPoint2.x + eleInterTmp.x,
                  canDropPoint2.y + eleInterTmp.y);
        }
        
        tempPoint[0] = suspension1;
        tempPoint[1] = suspension2;
        
        
        int clockwise = 0;
        PointF roomTmpCenter = new PointF((suspension1.x + suspension2.x) / 2,
                (suspension1.y + suspension2.y) / 2);
        Vector2 tempVector1;
        tempVector1 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
        Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
        Vector2 normalVector = tempVector2.rotated(90f);
        normalVector = normalVector.normalized();
        PointF centroidCentroid = new PointF(
                roomTmpCenter.x + normalVector.x * width / 2,
                roomTmpCenter.y + normalVector.y * width / 2);
        // Type "0" means the probe point lies in none of the rooms that share this wall.
        if ("0".equals(isInRoomWithPoint(centroidCentroid, rooms1).get("type")))
        {
          //方向为顺时针旋转
          clockwise = 1;
        }
        else
        {
          //方向为逆时针旋转
          clockwise = -1;
        }
        
        String roomName = (String) isInRoomWithPoint(canDropPoint, rooms1).get("roomName");
        String roomNameTemp = (String) isInRoomWithPoint(centroidCentroid, rooms1).get("roomName");
        
        boxModel.roomName = roomName;
        
        // When the wall separates two rooms and the probe lands in a different room than the drop
        // point, the side is flipped. This makes the box grow into the room that was tapped.
        if (rooms1.size() == 2)
        {
          
          if (!roomName.equals(roomNameTemp))
          {
            if (!roomName.equals(""))
            {
              clockwise = -clockwise;
              boxModel.roomName = roomName;
            }
            
          }
        }
        
        Vector2 vector3 = new Vector2(suspension1.x - suspension2.x, suspension1.y - suspension2.y);
        vector3 = vector3.normalized();
        vector3 = vector3.rotatedBack(clockwise * 90f);
        vector3 = vector3.scaled(width / 2);
        
        // Index 3 is offset from suspension2 and index 2 from suspension1, which differs from the
        // order used in drawWindFlue.
        tempPoint[3] = new PointF(suspension2.x + vector3.x, suspension2.y + vector3.y);
        
        vector3 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
        vector3 = vector3.normalized();
        vector3 = vector3.rotated(clockwise * 90f);
        vector3 = vector3.scaled(width / 2);
        PointF s4 = new PointF(suspension1.x + vector3.x, suspension1.y + vector3.y);
        tempPoint[2] = s4;
        
        // The reference line runs from the suspension nearer the box centre's closer wall end to
        // that end. It is offset by width/5 along the negated normal.
        if (GeometryUtils.distance(roomTmpCenter, start) > GeometryUtils.distance(roomTmpCenter, end))
        {
          Vector2 asympToteVector = tempVector2.rotated(clockwise * 90f);
          asympToteVector = asympToteVector.normalized();
          boxModel.asymptotePoint1
                  = new PointF(suspension2.x + -asympToteVector.x * width / 5, suspension2.y + -asympToteVector.y * width / 5);
          boxModel.asymptotePoint2
                  = new PointF(end.x + -asympToteVector.x * width / 5, end.y + -asympToteVector.y * width / 5);
          // Equal points mean the box sits flush against that end. The reference line is then
          // taken on the opposite end instead.
          if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2))
          {
            asympToteVector = tempVector1.rotatedBack(clockwise * 90f).normalized();
            boxModel.asymptotePoint1
                    = new PointF(suspension1.x + -asympToteVector.x * width / 5, suspension1.y + -asympToteVector.y * width / 5);
            boxModel.asymptotePoint2
                    = new PointF(start.x + -asympToteVector.x * width / 5, start.y + -asympToteVector.y * width / 5);
          }
        }
        else
        {
          Vector2 asympToteVector = tempVector2.rotated(clockwise * 90f);
          asympToteVector = asympToteVector.normalized();
          boxModel.asymptotePoint1
                  = new PointF(suspension1.x + -asympToteVector.x * width / 5, suspension1.y + -asympToteVector.y * width / 5);
          boxModel.asymptotePoint2
                  = new PointF(start.x + -asympToteVector.x * width / 5, start.y + -asympToteVector.y * width / 5);
          if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2))
          {
            asympToteVector = tempVector1.rotatedBack(clockwise * 90f).normalized();
            boxModel.asymptotePoint1
                    = new PointF(suspension2.x + -asympToteVector.x * width / 5, suspension2.y + -asympToteVector.y * width / 5);
            boxModel.asymptotePoint2
                    = new PointF(end.x + -asympToteVector.x * width / 5, end.y + -asympToteVector.y * width / 5);
          }
        }
        
        PointF asymptoteSuspension1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
        PointF asymptoteSuspension2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
        Vector2 tmpVector = new Vector2(asymptoteSuspension2.x - asymptoteSuspension1.x,
                asymptoteSuspension2.y - asymptoteSuspension1.y);
        // The reference segment is stretched to 1.2 times its length so it can reach a crossing
        // wall. An intersection of (0,0) means no crossing was found.
        tmpVector = tmpVector.scaled(1.2f);
        PointF asymptoteSuspension3 = new PointF(asymptoteSuspension1.x + tmpVector.x,
                asymptoteSuspension1.y + tmpVector.y);
        PointF st = new PointF(0, 0);
        WallModel wallModel = new WallModel();
        for (WallModel wall : walls)
        {
          PointF wallStart = new PointF(wall.startCorner.x, wall.startCorner.y);
          PointF wallEnd = new PointF(wall.endCorner.x, wall.endCorner.y);
          st = GeometryUtils.getLineIntersection(wallStart, wallEnd,
                  asymptoteSuspension1, asymptoteSuspension3);
          if (!st.equals(0.0f, 0.0f))
          {
            wallModel = wall;
            break;
          }
        }
        //反向参考线赋值
        if (st.equals(0.0f, 0.0f))
        {
          
          //求出从suspension1点垂直线的拓展线
          PointF tempPoint1, tempPoint2;
          if (GeometryUtils.distance(tempPoint[0], asymptoteSuspension1)
                  > GeometryUtils.distance(tempPoint[1], asymptoteSuspension1))
          {
            tmpVector = new Vector2(asymptoteSuspension1.x - tempPoint[1].x,
                    asymptoteSuspension1.y - tempPoint[1].y);
            tempVector2 = tmpVector.negatedOf(tmpVector);
            tempPoint1 = new PointF(tempPoint[1].x + tempVector2.x,
                    tempPoint[1].y + tempVector2.y);
            tmpVector = tempVector2.scaled(2);
            tempPoint2 = new PointF(asymptoteSuspension2.x + tmpVector.x,
                    asymptoteSuspension2.y + tmpVector.y);
          }
          else
          {
            tmpVector = new Vector2(asymptoteSuspension1.x - tempPoint[0].x,
                    asymptoteSuspension1.y - tempPoint[0].y);
            tempVector2 = tmpVector.negatedOf(tmpVector);
            tempPoint1 = new PointF(tempPoint[0].x + tempVector2.x,
                    tempPoint[0].y + tempVector2.y);
            tmpVector = tempVector2.scaled(2);
            tempPoint2 = new PointF(asymptoteSuspension2.x + tmpVector.x,
                    asymptoteSuspension2.y + tmpVector.y);
          }
          
          tmpVector = new Vector2(tempPoint2.x - tempPoint1.x, tempPoint2.y - tempPoint1.y);
          tmpVector = tmpVector.scaled(1.2f);
          tempPoint2 = new PointF(tempPoint1.x + tmpVector.x,
                  tempPoint1.y + tmpVector.y);
          for (WallModel wall : walls)
          {
            PointF wallStart = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF wallEnd = new PointF(wall.endCorner.x, wall.endCorner.y);
            PointF tempPoint5;
            tempPoint5 = GeometryUtils.getLineIntersection(wallStart, wallEnd,
                    tempPoint1, tempPoint2);
            if (!tempPoint5.equals(0.0f, 0.0f))
            {
              wallModel = wall;
              break;
            }
          }
          
          
        }
        // If neither search finds a wall, this is the blank WallModel created before the loops.
        boxModel.scaleReferWall = wallModel;
        
        //初始化
        boxModel.points.clear();
        boxModel.points.add(tempPoint[0]);
        boxModel.points.add(tempPoint[1]);
        boxModel.points.add(tempPoint[2]);
        boxModel.points.add(tempPoint[3]);
        
        //取远离墙一边的中点, 用来判断所在的房间
        PointF starteleInterTmpBackPoint;
        // The room name is recomputed from the midpoint of the edge away from the wall. This
        // overrides the name set earlier from the drop point.
        starteleInterTmpBackPoint = new PointF((tempPoint[2].x + tempPoint[3].x) / 2,
                (tempPoint[2].y + tempPoint[3].y) / 2);
        
        boxModel.referWall1 = canDropWall;
        map.put("flag", "1");
        boxModel.name = IdGenerator.generate();
        boxModel.roomName = (String) isInRoomWithPoint(starteleInterTmpBackPoint, rooms1).get("roomName");
        map.put("wall", canDropWall);
        map.put("boxModel", boxModel);
        return map;
      }
      map.put("flag", "0");
      getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
      map.put("boxModel", boxModel);
      return map;
    }
    else
    {
      //未选中墙
      //判断是否在房间内部
      HashMap inRoomMap = isInRoomWithPoint(canDropPoint, rooms);
      // Off-wall placement is only allowed inside a room. Otherwise a default box at the drop
      // point is returned with flag "0".
      if (inRoomMap.get("type").equals("0"))
      {
        //点不在房间内, 设为不能添加
        map.put("flag", "0");
        getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
        map.put("boxModel", boxModel);
        return map;
      }
      //选中参考墙处理
      
      boxModel.roomName = (String) inRoomMap.get("roomName");
      ArrayList<WallModel> realityWalls = ((RoomModel) isInRoomWithPoint(canDropPoint, rooms).get("room")).realityWalls;
      WallModel referWall1 = getMinWallModelWithPoint(
              canDropPoint, realityWalls);
      boxModel.referWall1 = referWall1;
      
      PointF canDropPoint3 = GeometryUtils.getFootPoint(canDropPoint,
              new PointF(referWall1.startCorner.x,
                      referWall1.startCorner.y),
              new PointF(referWall1.endCorner.x,
                      referWall1.endCorner.y));
      //判断离墙的远近
      float distance = GeometryUtils.distance(canDropPoint3, canDropPoint);
      float wW;
      // wW is the larger of length and width.
      if (length < width)
      {
        wW = width;
      }
      else
      {
        wW = length;
      }
      // If the centre is closer to the nearest wall than half of wW, it is pushed straight away
      // from the wall. The push ends wW from the wall. Example: wW 35 at distance 10 moves 25
      // further out.
      if (distance < (wW / 2))
      {
        
        Vector2 temp = new Vector2(
                canDropPoint.x - canDropPoint3.x,
                canDropPoint.y - canDropPoint3.y);
        temp = temp.normalized();
        Logger.e("distance", "distance = " + distance);
        Logger.e("distance", "tempVector = " + temp);
        
        float length2 = wW - distance;
        PointF tempPoint = new PointF(
                temp.x * length2 + canDropPoint.x,
                temp.y * length2 + canDropPoint.y);
        boxModel.circleCentre = tempPoint;
      }
      else
      {
        boxModel.circleCentre = canDropPoint;
      }
      
      // This is a ray 3000 long at right angles to the centre-to-foot direction. Where it first
      // meets the room's walls gives contraryPoint.
      Vector2 asymptoteVector = new Vector2(
              canDropPoint3.x - boxModel.circleCentre.x,
              canDropPoint3.y - boxModel.circleCentre.y);
      asymptoteVector = asymptoteVector.rotated(90f).normalized();
      PointF point1 = new PointF(asymptoteVector.x * 3000 + boxModel.circleCentre.x,
              asymptoteVector.y * 3000 + boxModel.circleCentre.y);
      HashMap<String, Object> referMap = getIntersectPointWithPoint(boxModel.circleCentre,
              point1, realityWalls);
      PointF canDropPoint5 = (PointF) referMap.get("returnPoint");
      
      // A missing or (0,0) hit means no opposite wall was found, so the method returns flag "0"
      // without boxModel.
      if (canDropPoint5 == null || canDropPoint5.equals(0.0f, 0.0f))
      {
        map.put("flag", "0");
        return map;
      }
      if (canDropPoint3 == null || canDropPoint3.equals(0.0f, 0.0f))
      {
        map.put("flag", "0");
        return map;
      }
      // The loop does not stop at a match, so the last wall containing canDropPoint5 becomes
      // referWall2.
      for (int i = 0; i < walls.size(); i++)
      {
        WallModel wall = walls.get(i);
        PointF tempPoint2 = new PointF(wall.startCorner.x,
                wall.startCorner.y);
        PointF tempPoint3 = new PointF(wall.endCorner.x,
                wall.endCorner.y);
        if (GeometryUtils.isPointOnLine(tempPoint2, tempPoint3, canDropPoint5))
        {
          boxModel.referWall2 = wall;
        }
      }
      boxModel.droopPoint = canDropPoint3;
      boxModel.contraryPoint = canDropPoint5;
      getWinFlueBoxPoints(boxModel, boxModel.circleCentre, length, width / 2);
      map.put("flag", "1");
      // canDropWall is null on this branch, so "wall" maps to null.
      map.put("wall", canDropWall);
      map.put("boxModel", boxModel);
      return map;
    }
    
  }
  
  /**
   * This lays a rectangular partition against referWall1. It is offset step along the wall, width
   * along the wall and length into the room. The result map follows the same flag scheme as
   * drawWindFlue.
   */
  private HashMap drawPartitionWall(WallModel referWall1, BoxModel boxModel2)
  {
    HashMap map = new HashMap();
    
    float width, length, step;
    
    width = AppUtils2.twiceDimen(boxModel2.width * 0.05f, mContext);
    length = AppUtils2.twiceDimen(boxModel2.length * 0.05f, mContext);
    step = AppUtils2.twiceDimen(boxModel2.step * 0.05f, mContext);
    RoomModel room = getRoomByName(boxModel2.roomName);
    PointF[] tempPoint = new PointF[4];
    
    PointF start = new PointF(referWall1.startCorner.x, referWall1.startCorner.y);
    PointF end = new PointF(referWall1.endCorner.x, referWall1.endCorner.y);
    float distance = GeometryUtils.distance(start, end);
    
    //先判断与墙的长度
    if (width + step > distance)
    {
      map.put("flag", "0");
      return map;
    }
    
    PointF suspension1, suspension2;
    
    if (GeometryUtils.distance(boxModel2.asymptotePoint2, start)
            < GeometryUtils.distance(boxModel2.asymptotePoint2, end))
    {
      Vector2 eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step);
      suspension1
              = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
      eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step + width);
      suspension2 = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
    }
    else
    {
      Vector2 eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step);
      suspension1
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
      eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step + width);
      suspension2
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
    }
    tempPoint[0] = suspension1;
    tempPoint[1] = suspension2;
    
    
    PointF roomTmpCenter = new PointF((suspension1.x + suspension2.x) / 2,
            (suspension1.y + suspension2.y) / 2);
    Vector2 tempVector1 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
    Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
    tempVector2 = tempVector2.rotated(90f);
    tempVector2 = tempVector2.normalized();
    // Unlike the flue, the side probe here is a fixed 5 off the wall rather than half the depth.
    PointF centroidCentroid = new PointF(
            roomTmpCenter.x + tempVector2.x * 5,
            roomTmpCenter.y + tempVector2.y * 5);
    int clockwise;
    if (!isInRoomWithPoint(centroidCentroid, room))
    {
      //方向为顺时针旋转
      clockwise = 1;
    }
    else
    {
      //方向为逆时针旋转
      clockwise = -1;
    }
    
    Vector2 vector3 = new Vector2(suspension1.x - suspension2.x, suspension1.y - suspension2.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotatedBack(clockwise * 90f);
    vector3 = vector3.scaled(length);
    
    PointF s3 = new PointF(suspension2.x + vector3.x, suspension2.y + vector3.y);
    tempPoint[2] = s3;
    
    vector3 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotated(clockwise * 90f);
    vector3 = vector3.scaled(length);
    PointF s4 = new PointF(suspension1.x + vector3.x, suspension1.y + vector3.y);
    tempPoint[3] = s4;
    
    Vector2 vector4;
    // asymptotePoint1 keeps its direction from asymptotePoint2 and is moved to exactly step away
    // from it.
    vector4 = new Vector2(boxModel2.asymptotePoint1.x - boxModel2.asymptotePoint2.x,
            boxModel2.asymptotePoint1.y - boxModel2.asymptotePoint2.y);
    vector4 = vector4.normalized().scaled(
            step);
    PointF asymptotePoint1 = new PointF(vector4.x
            + boxModel2.asymptotePoint2.x,
            vector4.y + boxModel2.asymptotePoint2.y);
    boxModel2.asymptotePoint1 = asymptotePoint1;
    
    boxModel2.points.clear();
    boxModel2.points.add(tempPoint[0]);
    boxModel2.points.add(tempPoint[1]);
    boxModel2.points.add(tempPoint[2]);
    boxModel2.points.add(tempPoint[3]);
    
    PointF tempCentroid1 = new PointF((tempPoint[1].x + tempPoint[0].x) / 2,
            (tempPoint[1].y + tempPoint[0].y) / 2);
    PointF tempCentroid2 = new PointF((tempPoint[2].x + tempPoint[3].x) / 2,
            (tempPoint[2].y + tempPoint[3].y) / 2);
    boxModel2.circleCentre = new PointF((tempCentroid1.x + tempCentroid2.x) / 2,
            (tempCentroid1.y + tempCentroid2.y) / 2);
    
    boxModel2.name = IdGenerator.generate();
    boxModel2.referWall1 = referWall1;
    
    
    map.put("flag", "2");
    map.put("boxModel", boxModel2);
    if ((referWall1.startCorner.type == 3) &&
            (referWall1.endCorner.type == 3))
    {
      map.put("flag", "1");
    }
    // The partition takes its height from the reference wall.
    boxModel2.height = referWall1.height;
    return map;
  }
}
