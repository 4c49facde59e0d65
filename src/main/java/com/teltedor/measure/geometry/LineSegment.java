/*
 * Represents a segment from a start point to an end point, with value equality, JSON conversion
 * and copying. equals and hashCode both compare start with start and end with end, so endpoint
 * order matters. toJson writes the two endpoints under fixed keys that fromJson reads back through
 * the same IdGenerator helpers. copy and copyAll build new PointF objects, so the results share no
 * points with their sources.
 */
package com.teltedor.measure.geometry;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.model.PointF;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LineSegment implements Serializable {
	public PointF start;
	public PointF end;
	
	public LineSegment() {
		this.start = new PointF(0.0F, 0.0F);
		this.end = new PointF(0.0F, 0.0F);
	}
	
	/**
	 * Keeps the given PointF objects by reference, so later changes to them show up in this
	 * segment; use copy for an independent segment.
	 */
	public LineSegment(PointF start, PointF end) {
		this.start = start;
		this.end = end;
	}
	
	public LineSegment(float startX, float startY, float endX, float endY) {
		this.start = new PointF(startX, startY);
		this.end = new PointF(endX, endY);
	}
	
	 @Override
	 public boolean equals(Object anObject) {
		  if (this == anObject) return true;
		  if (!(anObject instanceof LineSegment)) return false;
		  
		  LineSegment l2 = (LineSegment) anObject;
		  
		  // Calls equals on this segment's own points, so both must be non-null.
		  return (this.start.equals(l2.start) && this.end.equals(l2.end));
	 }
	
	 @Override
	 public int hashCode() {
		  // Combines the two point hashes with 31 so that swapping start and end usually changes
		  // the result, in line with the order-sensitive equals.
		  return this.start.hashCode() * 31 + this.end.hashCode();
	 }
	
	 public JSONObject toJson() {
	  JSONObject object = new JSONObject();
	  try {
		   object.put("startPoint", IdGenerator.pointToJson(start));
		   object.put("endPoint", IdGenerator.pointToJson(end));
	  } catch (JSONException e) {
		   e.printStackTrace();
		   // Returns null rather than a partial object on failure, so callers must check before
		   // use.
		   return null;
	  }
	  return object;
	 }
	
	 public static LineSegment fromJson(JSONObject object) {
	  if (object != null) {
		   LineSegment line = new LineSegment();
		   // optString gives an empty string for a missing key, so these key names must match the
		   // ones written by toJson.
		   line.start = IdGenerator.jsonToPoint(object.optString("startPoint"));
		   line.end = IdGenerator.jsonToPoint(object.optString("endPoint"));
		   return line;
	  } else {
		   return null;
	  }
	 }
	 
	 @Override
	 public String toString() {
			return "CYLine{" +
					"startPoint=" + start +
					", endPoint=" + end +
					'}';
	 }
	 
	public LineSegment copy() {
		LineSegment newLine = new LineSegment();
		
		// A null endpoint becomes (0, 0) in the copy instead of null, so equals and hashCode can
		// be called on the copy.
		if (this.start == null) {
			newLine.start = new PointF(0.0F, 0.0F);
		} else {
			newLine.start = new PointF(this.start.x, this.start.y);
		}
		
		if (this.end == null) {
			newLine.end = new PointF(0.0F, 0.0F);
		} else {
			newLine.end = new PointF(this.end.x, this.end.y);
		}
		
		return newLine;
	}
	
	public static ArrayList<LineSegment> copyAll(ArrayList<LineSegment> lines) {
		ArrayList<LineSegment> results = new ArrayList<LineSegment>();
		
		if (lines == null) {
			// A null list yields an empty list, never null.
			return results;
		}
		
		for (LineSegment line : lines) {
			// Elements must be non-null, since copy is called on each one.
			results.add(line.copy());
		}
		
		return results;
	}
}
