/*
 * Holds one named 2D corner with a type code and three extra values, converts it to and from
 * org.json objects, and copies it singly or by list. equals and hashCode look only at name and
 * ignore coordinates, while isSampleWith compares coordinates within 0.1. deepCopy also resets NaN
 * coordinates to 0 in both the copy and the original.
 */
package com.teltedor.measure.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CornerModel implements Serializable{
	public float x;//x坐标
	public float y;//y坐标
	public String name;
	public int type;
    /**
     * deepCopy carries these three over, but cornerModelToJson does not write them and the JSON
     * constructor does not read them.
     */
    public float isWallLength;
    public float sortParam;
    public boolean isConvex;

    public CornerModel(){
		this.x = 0.0f;
		this.y = 0.0f;
		this.name = "";
		this.type = 0;
	}

	public CornerModel(float x, float y){
		this.x = x;
		this.y = y;
		this.name = "";
	}

    public CornerModel(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.name = "";
        this.type = type;
    }
	
	/**
	 * A missing x or y becomes NaN, a missing type 0 and a missing name an empty string. Invalid
	 * JSON leaves x and y at 0 and name null.
	 */
	public CornerModel(String jsonStr){
		try
		{
			JSONObject str = new JSONObject(jsonStr);
			this.x = (float)str.optDouble("x");
			this.y = (float)str.optDouble("y");
			this.name = str.optString("name");
			if (this.name == null) {
			    this.name = "";
            }
            this.type = str.optInt("type");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when put throws, which org.json does for a NaN coordinate; cornerModelToString
	 * turns that null into an empty string.
	 */
	public JSONObject cornerModelToJson(int type)
	{
		JSONObject jb = new JSONObject();
		try
		{
			jb.put("x",x);
			jb.put("y",y);
			if (this.name == null) {
			    this.name = "";
            }
			jb.put("name", this.name);
			jb.put("type", this.type);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			jb = null;
		}
		return jb;
	}

	public void set(float x, float y) {
	    this.x = x;
	    this.y = y;
    }

    /**
     * Copies only the coordinates, leaving name and type as they were; null is ignored.
     */
    public void set(CornerModel model) {
	    if (model == null) {
	        return ;
        }

        this.x = model.x;
        this.y = model.y;
    }
	
	public String cornerModelToString()
	{
		JSONObject obj = cornerModelToJson(0);
		if(obj == null)
		{
			return "";
		}
		
		return obj.toString();
	}
	
	/**
	 * Example: a corner parsed without an x key has x = NaN, and after this call both it and the
	 * copy have x = 0, so both can be serialized.
	 */
	public CornerModel deepCopy()
	{
		CornerModel model = new CornerModel();
		model.x = this.x;
		model.y = this.y;
        if (Float.isNaN(this.x))
        {
            model.x = 0.0f;
            this.x = 0.0f;
        }

        if (Float.isNaN(this.y))
        {
            model.y = 0.0f;
            this.y = 0.0f;
        }
		model.type = this.type;
		model.sortParam = this.sortParam;
		model.isWallLength = this.isWallLength;
		model.isConvex = this.isConvex;
		model.name = this.name == null ? "" : this.name;
		return model;
	}

	/**
	 * A null input gives an empty list here, while collectCopy returns null for it.
	 */
	static public ArrayList<CornerModel> copyCorners(ArrayList<CornerModel> originCorners) {
	    ArrayList<CornerModel> toCorners = new ArrayList<>();

	    if (originCorners == null) {
	        return toCorners;
        }

        for (CornerModel corner : originCorners) {
	        CornerModel temp = corner.deepCopy();
	        toCorners.add(temp);
        }

        return toCorners;
    }

    public PointF convertToPoint() {
	    return new PointF(this.x, this.y);
    }

    /**
     * Two corners with the same name are equal even at different coordinates, two empty names
     * match each other, and a null name on obj gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CornerModel)) {
            return false;
        }

        CornerModel cornerModel = (CornerModel)obj;

        if (cornerModel.name == null) {
            return false;
        }

        if (cornerModel.name.equals(this.name)) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "CornerModel{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    static public ArrayList<CornerModel> collectCopy(ArrayList<CornerModel> cornerModels) {
	    if (cornerModels == null) {
	        return null;
        }

        ArrayList<CornerModel> result = new ArrayList<>();

	    for (CornerModel cornerModel : cornerModels) {
	        CornerModel temp = cornerModel.deepCopy();
	        result.add(temp);
        }

        return result;
    }

    /**
     * Both axes must be within 0.1, inclusive: (5, 5) matches (5.05, 4.95) but not (5.2, 5).
     */
    public boolean isSampleWith(CornerModel cornerModel) {
	    if (cornerModel == null) {
	        return false;
        }

        return Math.abs(this.x - cornerModel.x) <= 0.1 && Math.abs(this.y - cornerModel.y) <= 0.1;
    }
}
