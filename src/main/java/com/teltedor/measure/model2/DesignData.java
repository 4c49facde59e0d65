/*
 * ORMLite entity for the designdata table, with a text primary key "no" and five text columns,
 * each named through a COL_ constant that callers can also use in queries. CREATE_TABLE_SQL
 * repeats the same columns as raw SQL for the upgrade path, so the annotations and that string
 * must be changed together. The reserved fields have no column annotation, so they live only in
 * memory and are never stored or loaded.
 */
package com.teltedor.measure.model2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = DesignData.TABLE_NAME)
public class DesignData {

    public static final String TABLE_NAME = "designdata";
    public static final String COL_NO = "no";
    public static final String COL_DESIGN_STYLE = "design_style";
    public static final String COL_PROGRESS_STATE = "progress_state";
    public static final String COL_DESIGN_NO = "design_no";
    public static final String COL_CREATE_TIME = "create_time";
    /**
     * Stored as TEXT, so ordering on it compares strings: "9" sorts after "10" unless values share
     * one fixed-width format.
     */
    public static final String COL_MODIFY_TIME = "modify_time";

    /**
     * Column names and the primary key here must match the COL_ constants and the id field below,
     * or rows written by the DAO will not fit this table.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists designdata ( no TEXT primary key   ,design_style TEXT ,progress_state TEXT,design_no TEXT,create_time TEXT,modify_time TEXT );";
    /**
     * id = true makes this the key that BaseDao's update2, delete2, save and batch createOrUpdate
     * use to locate a row.
     */
    @DatabaseField(columnName = COL_NO, id = true)
    private String no;
    @DatabaseField(columnName = COL_DESIGN_STYLE)
    private String design_style;
    @DatabaseField(columnName = COL_PROGRESS_STATE)
    private String progress_state;
    @DatabaseField(columnName = COL_DESIGN_NO)
    private String design_no;
    @DatabaseField(columnName = COL_CREATE_TIME)
    private String create_time;
    @DatabaseField(columnName = COL_MODIFY_TIME)
    private String modify_time;

    /**
     * Not annotated, so these values are lost on every save and load.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;


    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getDesignStyle() {
        return design_style;
    }

    public void setDesignStyle(String design_style) {
        this.design_style = design_style;
    }

    public String getProgressState() {
        return progress_state;
    }

    public void setProgressState(String progress_state) {
        this.progress_state = progress_state;
    }

    public String getDesignNo() {
        return design_no;
    }

    public void setDesignNo(String design_no) {
        this.design_no = design_no;
    }
    public String getModifyTime() {
        return modify_time;
    }

    public void setModifyTime(String modify_time) {
        this.modify_time = modify_time;
    }


    public String getCreateTime() {
        return create_time;
    }

    public void setCreateTime(String create_time) {
        this.create_time = create_time;
    }


    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }


}
