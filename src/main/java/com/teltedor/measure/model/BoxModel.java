/*
 * Holds one box element: its size, position, material settings, outline points, linked corners and
 * reference walls. It converts the box to and from org.json objects. Points are shifted in place
 * by changeBoxPosition or translationBoxPoints. deepCopy and copyBoxes copy each wall, corner and
 * single point into new objects. The three-argument JSON constructor first rebuilds the nested
 * objects from the string, then swaps the corners and reference walls for same-named ones from the
 * supplied lists, so the box shares those objects with the caller. Identity rests on name alone,
 * which equals and hashCode both compare.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxModel implements Serializable{

	public float width, length, height, diameter;//宽，长，高，直径
	public float offGroundHeight;//相对地面高度
	public float step;//踏步
	public String name;//箱体名
	public String boxName;
    public String materialNo; //材质编号
    public String structureType; //结构类型
    public float rotationZ; //旋转角度
    public float offsetX; //材质xy偏移量
    public float offsetY;
    public String roomName; //房间名
    public float materialRotate; //材质旋转角度
    public float materialSpliceType; //材质拼接方式

	/**
	 * Numeric kind code; getTypeFromBoxType maps it to a label, and the JSON constructors read it
	 * with optInt, so a missing key gives 0.
	 */
	public int boxesType;
	public PointF circleCentre;
	public float droopDistance, contraryDistance;
	public PointF droopPoint, contraryPoint;
	public float x, y, z;
	public String droopWallName, contraryWallName;
	public PointF asymptotePoint1, asymptotePoint2;
    //点位信息
	public String startCornerName;
	public String endCornerName;
    public CornerModel startCorner;
	public CornerModel endCorner;

    public WallModel referWall1;
	public WallModel referWall2;
	public WallModel referWall3;

    public WallModel scaleReferWall;

    /**
     * Outline points, written by boxModelToJson under "points"; tempPoints and tempCircleCentre
     * are never written there.
     */
    public ArrayList<PointF> points;
    public ArrayList<PointF> tempPoints;
    public PointF tempCircleCentre;

    /**
     * Adds (dx, dy) in place to x, y, every non-null single point, and every element of points and
     * tempPoints; z, the corners and the walls stay where they are. Example: x = 2 with dx = 3
     * becomes 5, and a point at (1, 1) shifted by (3, -1) becomes (4, 0).
     */
    public void changeBoxPosition(float dx, float dy) {
		x += dx;
		y += dy;

		translatePointPosition(circleCentre, dx, dy);
		translatePointPosition(droopPoint, dx, dy);
		translatePointPosition(contraryPoint, dx, dy);

		translatePointPosition(tempCircleCentre, dx, dy);
		translatePointPosition(asymptotePoint1, dx, dy);
		translatePointPosition(asymptotePoint2, dx, dy);

		if (this.points != null) {
			for (int i = 0; i < this.points.size(); i++) {
				translatePointPosition(this.points.get(i), dx, dy);
			}
		}

		if (tempPoints != null) {
			for (int i = 0; i < tempPoints.size(); i++) {
			    translatePointPosition(tempPoints.get(i), dx, dy);
			}
		}
    }

    private void translateCornerPosition(CornerModel corner, float dx, float dy) {
	    if (corner == null) {
	        return ;
        }

        corner.x += dx;
	    corner.y += dy;
    }

    /**
     * Null is ignored, so optional points that were never set can be passed without a check.
     */
    private void translatePointPosition(PointF point, float dx, float dy) {
	    if (point == null) {
	        return ;
        }

        point.x += dx;
	    point.y += dy;
    }
	
	/**
	 * Every field keeps its Java default (null or 0), including a null name; deepCopy relies on
	 * this and fills each field itself.
	 */
	public  BoxModel(){}
	/**
	 * Every field gets a non-null starting value, and name comes from IdGenerator.randomUuid(),
	 * which is what equals() compares.
	 */
	public BoxModel(int type){
		this.boxesType = type;
		boxName = "";
        materialNo = "";
        droopDistance = 0.0f;
        contraryDistance = 0.0f;
        rotationZ = 0.0f;
        step = 0.0f;
        structureType = "";
        materialSpliceType = 0.0f;
        roomName = "";
        // The walls and corners start as empty objects rather than null, so boxModelToJson writes
        // them as JSON objects and not as empty strings. circleCentre, droopPoint, contraryPoint
        // and the asymptote points remain null here.
        referWall1 = new WallModel();
        referWall2 = new WallModel();
        referWall3 = new WallModel();
        diameter = 0.0f;
        width = 0.0f;
        length = 0.0f;
        height = 0.0f;
        materialRotate = 0.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
        startCorner = new CornerModel();
        endCorner = new CornerModel();
        points = new ArrayList<>();
        tempPoints = new ArrayList<>();
        name = IdGenerator.randomUuid();

        scaleReferWall =new WallModel();
        startCornerName = "";
        endCornerName = "";
	}
	
	/**
	 * Reads a box from JSON in the shape boxModelToJson writes. optDouble gives NaN for a missing
	 * numeric key, optString gives an empty string, and optInt gives 0. If the string is not valid
	 * JSON, the exception is printed and every field keeps its Java default, name included.
	 */
	public BoxModel(String jsonStr){
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.height = (float)jsonObj.optDouble("height");
			this.offGroundHeight = (float)jsonObj.optDouble("offGroundHeight");
			this.step = (float)jsonObj.optDouble("step");
			this.name = jsonObj.optString("name");
            this.boxName = jsonObj.optString("boxName");
			this.diameter = (float)jsonObj.optDouble("diameter");
			this.materialNo = jsonObj.optString("materialNo");
            this.structureType = jsonObj.optString("structureType");
            this.rotationZ = (float)jsonObj.optDouble("rotationZ");
            this.offsetX = (float)jsonObj.optDouble("offsetX");
            this.offsetY = (float)jsonObj.optDouble("offsetY");
            this.roomName = jsonObj.optString("roomName");
            this.materialRotate = (float)jsonObj.optDouble("materialRotate");
            this.materialSpliceType = (float)jsonObj.optDouble("materialSpliceType");
            this.x = (float)jsonObj.optDouble("x");
            this.y = (float)jsonObj.optDouble("y");
            this.z = (float)jsonObj.optDouble("z");
			this.boxesType = jsonObj.optInt("boxesType");
			if (this.boxesType == 2002)
			{
				this.width = (float)jsonObj.optDouble("width");
				this.length = (float)jsonObj.optDouble("length");
			}
			else
			{
				this.width = (float)jsonObj.optDouble("width");
				this.length = (float)jsonObj.optDouble("length");
			}

			// opt returns null only when the key is absent; in that case a new point is stored,
			// and droopPoint and contraryPoint are set explicitly to (0, 0).
			if (jsonObj.opt("circleCentre") != null)
			{
				this.circleCentre = IdGenerator.jsonToPoint(jsonObj.opt("circleCentre").toString());
			}
			else
			{
				this.circleCentre = new PointF();
			}

			if (jsonObj.opt("droopPoint") != null)
			{
				this.droopPoint = IdGenerator.jsonToPoint(jsonObj.opt("droopPoint").toString());
			}
			else
			{
				this.droopPoint = new PointF(0.0f, 0.0f);
			}

			if (jsonObj.opt("contraryPoint") != null)
			{
				this.contraryPoint = IdGenerator.jsonToPoint(jsonObj.opt("contraryPoint").toString());
			}
			else
			{
				this.contraryPoint = new PointF(0.0f, 0.0f);
			}

			this.droopDistance = (float)jsonObj.optDouble("droopDistance");
			this.contraryDistance = (float)jsonObj.optDouble("contraryDistance");
			this.droopWallName = jsonObj.optString("droopWallName");
			this.contraryWallName = jsonObj.optString("contraryWallName");

			// The list is always created. A missing key, or the empty string boxModelToJson writes
			// for a null list, is not an array, so optJSONArray returns null and points ends up
			// empty.
			JSONArray jsonArray1 = jsonObj.optJSONArray("points");
			this.points = new ArrayList<>();
			if (jsonArray1 != null){
				for (int i = 0; i < jsonArray1.length(); i++) {
					PointF point = IdGenerator.jsonToPoint(jsonArray1.get(i).toString());
					this.points.add(point);
				}
			}

			JSONArray jsonArray2 = jsonObj.optJSONArray("tempPoints");
			this.tempPoints = new ArrayList<>();
			if (jsonArray2 != null){
				for (int i = 0; i < jsonArray2.length(); i++) {
					PointF point = IdGenerator.jsonToPoint(jsonArray2.get(i).toString());
					this.tempPoints.add(point);
				}
			}

			// boxModelToJson never writes tempPoints or tempCircleCentre, so after a round trip
			// through it tempPoints is empty and tempCircleCentre is a new point.
			if (jsonObj.opt("tempCircleCentre") != null)  {
                this.tempCircleCentre = IdGenerator.jsonToPoint(jsonObj.opt("tempCircleCentre").toString());
            }
            else {
                this.tempCircleCentre = new PointF();
            }

			if (jsonObj.opt("asymptotePoint1") != null) {
				this.asymptotePoint1 = IdGenerator.jsonToPoint(jsonObj.opt("asymptotePoint1").toString());
			}
			else {
				this.asymptotePoint1 = new PointF();
			}

			if (jsonObj.opt("asymptotePoint2") != null) {
				this.asymptotePoint2 = IdGenerator.jsonToPoint(jsonObj.opt("asymptotePoint2").toString());
			}
			else {
				this.asymptotePoint2 = new PointF();
			}

			// boxModelToJson writes only the corner names, so its output has no corner keys and
			// both corners become empty CornerModel objects; this constructor does not read
			// startCornerName or endCornerName.
			if (jsonObj.opt("startCorner") != null) {
				this.startCorner = new CornerModel(jsonObj.opt("startCorner").toString());
			}else{
				this.startCorner = new CornerModel();
			}

			if (jsonObj.opt("endCorner") != null) {
				this.endCorner = new CornerModel(jsonObj.opt("endCorner").toString());
			}else{
				this.endCorner = new CornerModel();
			}

            if (jsonObj.opt("referWall1") != null) {
                this.referWall1 = new WallModel(jsonObj.opt("referWall1").toString());
            }else{
                this.referWall1 = new WallModel();
            }

            if (jsonObj.opt("referWall2") != null) {
                this.referWall2 = new WallModel(jsonObj.opt("referWall2").toString());
            }else{
                this.referWall2 = new WallModel();
            }

            if (jsonObj.opt("referWall3") != null) {
                this.referWall3 = new WallModel(jsonObj.opt("referWall3").toString());
            }else{
                this.referWall3 = new WallModel();
            }

            if (jsonObj.opt("scaleReferWall") != null) {
                this.scaleReferWall = new WallModel(jsonObj.opt("scaleReferWall").toString());
            }else{
                this.scaleReferWall = new WallModel();
            }

		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses like the one-argument constructor, adds the two corner names, then links the box to
	 * existing corners and walls by name. It does not read tempPoints or tempCircleCentre, so both
	 * stay null. Passing null for either list skips that linking step.
	 */
	public BoxModel(String jsonStr, ArrayList<CornerModel> corners, ArrayList<WallModel> walls){
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.height = (float)jsonObj.optDouble("height");
			this.offGroundHeight = (float)jsonObj.optDouble("offGroundHeight");
			this.step = (float)jsonObj.optDouble("step");
			this.name = jsonObj.optString("name");
            this.boxName = jsonObj.optString("boxName");
			this.diameter = (float)jsonObj.optDouble("diameter");
            this.materialNo = jsonObj.optString("materialNo");
            this.structureType = jsonObj.optString("structureType");
            this.rotationZ = (float)jsonObj.optDouble("rotationZ");
            this.offsetX = (float)jsonObj.optDouble("offsetX");
            this.offsetY = (float)jsonObj.optDouble("offsetY");
            this.roomName = jsonObj.optString("roomName");
            this.materialRotate = (float)jsonObj.optDouble("materialRotate");
            this.materialSpliceType = (float)jsonObj.optDouble("materialSpliceType");
			this.x = (float)jsonObj.optDouble("x");
			this.y = (float)jsonObj.optDouble("y");
			this.z = (float)jsonObj.optDouble("z");
			this.boxesType = jsonObj.optInt("boxesType");
			if (this.boxesType == 2002)
			{
				this.width = (float)jsonObj.optDouble("width");
				this.length = (float)jsonObj.optDouble("length");
			}
			else
			{
				this.width = (float)jsonObj.optDouble("width");
				this.length = (float)jsonObj.optDouble("length");
			}

            // A missing name comes back as an empty string, which will match the first corner in
            // the list whose name is also empty.
            this.startCornerName = jsonObj.optString("startCornerName");
            this.endCornerName = jsonObj.optString("endCornerName");

			if (jsonObj.opt("circleCentre") != null)
			{
				this.circleCentre = IdGenerator.jsonToPoint(jsonObj.opt("circleCentre").toString());
			}
			else
			{
				this.circleCentre = new PointF();
			}

			if (jsonObj.opt("droopPoint") != null)
			{
				this.droopPoint = IdGenerator.jsonToPoint(jsonObj.opt("droopPoint").toString());
			}
			else
			{
				this.droopPoint = new PointF(0.0f, 0.0f);
			}

			if (jsonObj.opt("contraryPoint") != null)
			{
				this.contraryPoint = IdGenerator.jsonToPoint(jsonObj.opt("contraryPoint").toString());
			}
			else
			{
				this.contraryPoint = new PointF(0.0f, 0.0f);
			}

			this.droopDistance = (float)jsonObj.optDouble("droopDistance");
			this.contraryDistance = (float)jsonObj.optDouble("contraryDistance");
			this.droopWallName = jsonObj.optString("droopWallName");
			this.contraryWallName = jsonObj.optString("contraryWallName");

			JSONArray jsonArray1 = jsonObj.optJSONArray("points");
			this.points = new ArrayList<>();
			if (jsonArray1 != null){
				for (int i = 0; i < jsonArray1.length(); i++) {
					PointF point = IdGenerator.jsonToPoint(jsonArray1.get(i).toString());
					this.points.add(point);
				}
			}

			if (jsonObj.opt("asymptotePoint1") != null) {
				this.asymptotePoint1 = IdGenerator.jsonToPoint(jsonObj.opt("asymptotePoint1").toString());
			}
			else {
				this.asymptotePoint1 = new PointF();
			}

			if (jsonObj.opt("asymptotePoint2") != null) {
				this.asymptotePoint2 = IdGenerator.jsonToPoint(jsonObj.opt("asymptotePoint2").toString());
			}
			else {
				this.asymptotePoint2 = new PointF();
			}

			if (jsonObj.opt("startCorner") != null) {
				this.startCorner = new CornerModel(jsonObj.opt("startCorner").toString());
			}else{
				this.startCorner = new CornerModel();
			}

			if (jsonObj.opt("endCorner") != null) {
				this.endCorner = new CornerModel(jsonObj.opt("endCorner").toString());
			}else{
				this.endCorner = new CornerModel();
			}

            if (jsonObj.opt("referWall1") != null) {
                this.referWall1 = new WallModel(jsonObj.opt("referWall1").toString());
            }else{
                this.referWall1 = new WallModel();
            }

            if (jsonObj.opt("referWall2") != null) {
                this.referWall2 = new WallModel(jsonObj.opt("referWall2").toString());
            }else{
                this.referWall2 = new WallModel();
            }

            if (jsonObj.opt("referWall3") != null) {
                this.referWall3 = new WallModel(jsonObj.opt("referWall3").toString());
            }else{
                this.referWall3 = new WallModel();
            }

            if (jsonObj.opt("scaleReferWall") != null) {
                this.scaleReferWall = new WallModel(jsonObj.opt("scaleReferWall").toString());
            }else{
                this.scaleReferWall = new WallModel();
            }

            // 用已有的拐点替换同名的起止拐点
            if (corners != null) {
                // Each flag keeps the first match for its end, so with duplicate names the
                // earliest corner in the list wins, and the loop stops once both ends are found. A
                // matched corner is the caller's own object, so moving it here also moves it in
                // that list. An unmatched end keeps the corner parsed from JSON.
                boolean flag1 = false;
                boolean flag2 = false;
                for (CornerModel cornerModel : corners) {
                    if (cornerModel == null || cornerModel.name == null) {
                        continue;
                    }

                    if (!flag1 && cornerModel.name.equals(startCornerName)) {
                        startCorner = cornerModel;
                        flag1 = true;
                    }

                    if (!flag2 && cornerModel.name.equals(endCornerName)) {
                        endCorner = cornerModel;
                        flag2 = true;
                    }

                    if (flag1 && flag2) {
                        break;
                    }
                }
            }

            // 用已有的墙替换同名的参考墙
            if (walls != null) {
                // Uses the same first-match rule for the three reference walls and scaleReferWall,
                // comparing names with the walls just parsed. An unmatched wall keeps its parsed
                // object, and a matched one is shared with the caller's list.
                boolean flag1 = false;
                boolean flag2 = false;
                boolean flag3 = false;
                boolean flag4 = false;
                for (WallModel wallModel : walls) {
                    if (!flag1 && wallModel.name.equals(this.referWall1.name)) {
                        referWall1 = wallModel;
                        flag1 = true;
                    }

                    if (!flag2 && wallModel.name.equals(this.referWall2.name)) {
                        referWall2 = wallModel;
                        flag2 = true;
                    }

                    if (!flag3 && wallModel.name.equals(this.referWall3.name)) {
                        referWall3 = wallModel;
                        flag3 = true;
                    }

                    if (!flag4 && wallModel.name.equals(this.scaleReferWall.name)) {
                        scaleReferWall = wallModel;
                        flag4 = true;
                    }

                    if (flag1 && flag2 && flag3 && flag4) {
                        break;
                    }
                }
            }

		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Produces the object the constructors read back. Null walls and a null points list are
	 * written as empty strings, and corners are written only by name. Any JSONException makes the
	 * method return null, and org.json's put throws for a NaN or infinite number. So a box whose
	 * numeric field was read as NaN from a missing key comes back as null here.
	 */
	public JSONObject boxModelToJson(int type)
	{
		JSONObject jb = new JSONObject();
		try
		{
			if (this.boxesType == 2002)
			{
				jb.put("width", this.width);
				jb.put("length", this.length);
			}
			else
			{
				jb.put("width", this.width);
				jb.put("length", this.length);
			}
			jb.put("height", this.height);
			jb.put("offGroundHeight", this.offGroundHeight);
			jb.put("name", this.name);
			jb.put("boxName", this.boxName);
			jb.put("diameter", this.diameter);
			jb.put("materialNo", this.materialNo);
            jb.put("structureType", this.structureType);
            jb.put("rotationZ", this.rotationZ);
            jb.put("offsetX", this.offsetX);
            jb.put("offsetY", this.offsetY);
            jb.put("roomName", this.roomName);
            jb.put("materialRotate", this.materialRotate);
            jb.put("materialSpliceType", this.materialSpliceType);
			jb.put("x", this.x);
			jb.put("y", this.y);
			jb.put("z", this.z);
			jb.put("boxesType", this.boxesType);
			jb.put("circleCentre", IdGenerator.pointToJson(circleCentre));
			jb.put("droopDistance", droopDistance);
			jb.put("contraryDistance", contraryDistance);

            if (referWall1 != null) {
                jb.put("referWall1", referWall1.wallModelToJson(0));
            }
            else {
                jb.put("referWall1", "");
            }

            if (referWall2 != null) {
                jb.put("referWall2", referWall2.wallModelToJson(0));
            }
            else {
                jb.put("referWall2", "");
            }

            if (referWall3 != null) {
                jb.put("referWall3", referWall3.wallModelToJson(0));
            }
            else {
                jb.put("referWall3", "");
            }

            if (scaleReferWall != null) {
                jb.put("scaleReferWall", scaleReferWall.wallModelToJson(0));
            }
            else {
                jb.put("scaleReferWall", "");
            }

			jb.put("droopWallName", droopWallName);
			jb.put("contraryWallName", contraryWallName);
			jb.put("asymptotePoint1", IdGenerator.pointToJson(asymptotePoint1));
			jb.put("asymptotePoint2", IdGenerator.pointToJson(asymptotePoint2));
			jb.put("step", this.step);
			jb.put("droopPoint", IdGenerator.pointToJson(droopPoint));
			jb.put("contraryPoint", IdGenerator.pointToJson(contraryPoint));

            jb.put("startCornerName", startCornerName);
            jb.put("endCornerName", endCornerName);

			if (points != null) {
				JSONArray array = new JSONArray();
				for (PointF point : points) {
					array.put(IdGenerator.pointToJson(point));
				}
				jb.put("points", array);
			}
			else {
				jb.put("points", "");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			jb = null;
		}
		return jb;
	}
        // 根据boxType 判断元素类型
	public String getTypeFromBoxType(){
        // Three codes return fixed labels, 2001 returns the box's own boxName, and any other code
        // returns a generic fallback label.
        if (boxesType == 2003) {
            return "房梁";
        } else if (boxesType == 2001) {
            return  boxName;
        } else if (boxesType == 2002) {
            return "柱子";
        } else if (boxesType == 2008) {
            return "楼梯";
        } else {
            return "模型";
        }
    }
	
	/**
	 * Starts from the no-arg constructor, so a field that is null in the source stays null in the
	 * copy. Walls and corners are copied through their own deepCopy, and single points through the
	 * PointF copy constructor. Corners shared with a caller's list by the three-argument
	 * constructor therefore become private copies. name is copied as well, so the copy equals the
	 * original and hashes the same.
	 */
	public BoxModel deepCopy()
	{
		BoxModel box = new BoxModel();
		box.boxName = this.boxName;
		box.width = this.width;
		box.length = this.length;
		box.height = this.height;
		box.offGroundHeight = this.offGroundHeight;
		box.step = this.step;
		box.name = this.name;
		box.diameter = this.diameter;
		box.materialNo = this.materialNo;
        box.structureType = this.structureType;
        box.rotationZ = this.rotationZ;

        if (this.referWall1 != null) {
            box.referWall1 = this.referWall1.deepCopy();
        }

        if (this.referWall2 != null) {
            box.referWall2 = this.referWall2.deepCopy();
        }

        if (this.referWall3 != null) {
            box.referWall3 = this.referWall3.deepCopy();
        }

        box.offsetX = this.offsetX;
        box.offsetY = this.offsetY;
        box.roomName = this.roomName;
        box.materialRotate = this.materialRotate;
        box.materialSpliceType = this.materialSpliceType;
		box.x = this.x;
		box.y = this.y;
		box.z = this.z;
		box.boxesType = this.boxesType;
		box.droopDistance = this.droopDistance;
		box.contraryDistance = this.contraryDistance;
		box.droopWallName = this.droopWallName;
		box.contraryWallName = this.contraryWallName;

		box.startCornerName = this.startCornerName;
		box.endCornerName = this.endCornerName;
		
		if (this.circleCentre != null)
		{
			box.circleCentre = new PointF(this.circleCentre);
		}
		
		if (this.droopPoint != null) {
			box.droopPoint = new PointF(this.droopPoint);
		}
		if (this.contraryPoint != null) {
			box.contraryPoint = new PointF(this.contraryPoint);
		}

		if (this.tempCircleCentre != null) {
		    box.tempCircleCentre = new PointF(this.tempCircleCentre);
        }

        if (this.asymptotePoint1 != null) {
		    box.asymptotePoint1 = new PointF(this.asymptotePoint1);
        }

        if (this.asymptotePoint2 != null) {
		    box.asymptotePoint2 = new PointF(this.asymptotePoint2);
        }

		if (this.points != null) {
		    box.points = PointF.copyPoints(this.points);
        }

        if (this.tempPoints != null) {
            box.tempPoints = PointF.copyPoints(this.tempPoints);
        }

        if (startCorner != null) {
            box.startCorner = startCorner.deepCopy();
        }

        if (endCorner != null) {
            box.endCorner  = endCorner.deepCopy();
        }

        if (this.scaleReferWall != null) {
            box.scaleReferWall = this.scaleReferWall.deepCopy();
        }

		return box;
	}

    /**
     * Only the names are compared, so a box and its deepCopy are equal and a HashSet keeps just
     * one of them, whatever their other fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BoxModel)) {
            return false;
        }

        BoxModel other = (BoxModel)obj;
        if (other.name.equals(this.name)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Kept in step with equals by hashing name alone; a null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Returns a new list of deep copies in the same order; a null input gives an empty list, not
     * null.
     */
    static public ArrayList<BoxModel> copyBoxes(ArrayList<BoxModel> originBoxes) {
        ArrayList<BoxModel> toBoxes = new ArrayList<>();

        if (originBoxes == null) {
            return toBoxes;
        }

        for (BoxModel box : originBoxes) {
            BoxModel temp = box.deepCopy();
            toBoxes.add(temp);
        }

        return toBoxes;
    }

    /**
     * Moves the outline, the circle centre and both corners by the vector, in place. The droop,
     * contrary and asymptote points move only when they are not exactly at (0, 0), the value the
     * JSON constructors store for a missing droop or contrary point. Example: with (10, -5), a
     * point at (3, 4) moves to (13, -1), while a droopPoint at (0, 0) stays put. x, y, tempPoints
     * and tempCircleCentre are left unchanged.
     */
    public void translationBoxPoints(Vector2 vector2) {
	    if (vector2 == null) {
	        return;
        }

        if (this.points != null) {
	        for (PointF aPoint : this.points) {
	            translationPoint(aPoint, vector2);
            }
        }

        if (this.circleCentre != null) {
            translationPoint(this.circleCentre, vector2);
        }

        if (this.droopPoint != null && !this.droopPoint.equals(0.0f, 0.0f)) {
            translationPoint(this.droopPoint, vector2);
        }

        if (this.contraryPoint != null && !this.contraryPoint.equals(0.0f, 0.0f)) {
            translationPoint(this.contraryPoint, vector2);
        }

        if (this.asymptotePoint1 != null && !this.asymptotePoint1.equals(0.0f, 0.0f)) {
            translationPoint(this.asymptotePoint1, vector2);
        }

        if (this.asymptotePoint2 != null && !this.asymptotePoint2.equals(0.0f, 0.0f)) {
            translationPoint(this.asymptotePoint2, vector2);
        }

        // A corner linked by the three-argument constructor is the caller's object, so this also
        // moves it in the caller's corner list.
        if (this.startCorner != null) {
            translatoinCorner(this.startCorner, vector2);
        }

        if (this.endCorner != null) {
            translatoinCorner(this.endCorner, vector2);
        }
    }

    /**
     * Has no null checks of its own; translationBoxPoints checks both the vector and the corner
     * before calling it.
     */
    private void translatoinCorner(CornerModel corner, Vector2 vector2) {
	    corner.x += vector2.x;
	    corner.y += vector2.y;
    }

    private void translationPoint(PointF aPointF, Vector2 vector2) {
	    aPointF.x += vector2.x;
	    aPointF.y += vector2.y;
    }
}
