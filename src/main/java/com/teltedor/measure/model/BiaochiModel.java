/*
 * Holds four lists of points and builds an instance from JSON with Gson; an empty or null string,
 * or a parse that throws, gives a new instance whose lists are all null.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class BiaochiModel {
	//data
	public ArrayList<PointF> top;
	public ArrayList<PointF> bottom;
	public ArrayList<PointF> left;
	public ArrayList<PointF> right;

	public static BiaochiModel getModelFromJson(String jsonStr){

		if (TextUtils.isEmpty(jsonStr)){
			return new BiaochiModel();
		}

		Gson gson = new Gson();
		BiaochiModel biaochiModel = new BiaochiModel();
		try {
			biaochiModel = gson.fromJson(jsonStr, BiaochiModel.class);
		}catch (Exception e){
			biaochiModel = new BiaochiModel();
		}

		return biaochiModel;
	}
}
