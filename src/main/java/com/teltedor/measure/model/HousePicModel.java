package com.teltedor.measure.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A site photo of a house (table "housepic"). no is the key; picUrl is the uploaded picture,
 * localUrl the edited copy on this device, descFile the ImgMeasureModel JSON of its marks.
 * houseNo is the house it belongs to. Column names equal the field names, which the editor's ContentValues use.
 */
@DatabaseTable(tableName = "housepic")
public class HousePicModel {
    @DatabaseField(columnName = "no", id = true)
    public String no;
    @DatabaseField(columnName = "houseNo")
    public String houseNo;
    @DatabaseField(columnName = "picName")
    public String picName;
    @DatabaseField(columnName = "picUrl")
    public String picUrl;
    @DatabaseField(columnName = "localUrl")
    public String localUrl;
    @DatabaseField(columnName = "descFile")
    public String descFile;
    @DatabaseField(columnName = "modifyTime")
    public String modifyTime;
    @DatabaseField(columnName = "isModify")
    public int isModify;

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
