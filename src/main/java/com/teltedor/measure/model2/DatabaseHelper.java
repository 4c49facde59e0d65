/*
 * Owns the SQLite file houselayout.db through ORMLite's open helper and hands out one process-wide
 * instance, which BaseDao uses for its DAOs and connection source. A fresh install builds all four
 * tables straight from their entity classes, while an existing database is brought from its stored
 * version up to version 8 by a chain of upgrade steps. Each step adds columns to houselayout with
 * ALTER TABLE or creates a table that came later. Some steps print and swallow their errors while
 * others let them propagate out of onUpgrade.
 */
package com.teltedor.measure.model2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model.ScheduleModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static String DB_NAME = "houselayout.db";
    /**
     * Raising this needs a new case for the previous version, and the new step appended to every
     * older case.
     */
    private static int DB_VERSION = 8;
    private static DatabaseHelper instance;

    /**
     * Converts the context to the application context, so an Activity passed in is never held by
     * the singleton.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);

    }

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion,
            File configFile) {
        super(context, databaseName, factory, databaseVersion, configFile);
    }

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion,
            InputStream stream) {
        super(context, databaseName, factory, databaseVersion, stream);
    }

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * Runs only when no database file exists and builds the current schema directly, so none of
     * the upgrade steps apply; an SQLException is printed and skips the remaining tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HouseLayout.class);
            TableUtils.createTable(connectionSource, DesignData.class);
            TableUtils.createTable(connectionSource, HousePicModel.class);
            TableUtils.createTable(connectionSource, ScheduleModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {

        // each case applies every step from its version up to the current one
        switch (oldVersion) {
        // A version 1 database needs all seven steps, from the version, origin and softdata
        // columns up to materials.
        case 1:
            addVersionOriginSoftdataColumns(sqLiteDatabase);
            addQuotationDataColumn(sqLiteDatabase);
            createDesignDataTable(sqLiteDatabase);
            createHousePicTableAndDetailInfo(sqLiteDatabase, connectionSource);
            createScheduleTable(sqLiteDatabase, connectionSource);
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;
        // Example: version 2 skips only the first step and runs the other six in the same order as
        // case 1.
        case 2:
            addQuotationDataColumn(sqLiteDatabase);
            createDesignDataTable(sqLiteDatabase);
            createHousePicTableAndDetailInfo(sqLiteDatabase, connectionSource);
            createScheduleTable(sqLiteDatabase, connectionSource);
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;

        case 3:
            createDesignDataTable(sqLiteDatabase);
            createHousePicTableAndDetailInfo(sqLiteDatabase, connectionSource);
            createScheduleTable(sqLiteDatabase, connectionSource);
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;

        case 4:
            createHousePicTableAndDetailInfo(sqLiteDatabase, connectionSource);
            createScheduleTable(sqLiteDatabase, connectionSource);
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;

        case 5:
            createScheduleTable(sqLiteDatabase, connectionSource);
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;
        case 6:
            addDetailAreaAndFlatDataColumns(sqLiteDatabase, connectionSource);
            addMaterialsColumn(sqLiteDatabase,connectionSource);
            break;
            case 7:
                addMaterialsColumn(sqLiteDatabase,connectionSource);
                break;



        // Any other stored version falls through unchanged.
        default:
            break;
        }
    }

    /**
     * Catches every exception, so a column that already exists only prints the error and the
     * upgrade continues.
     */
    private void addMaterialsColumn(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {

            String   AddMaterialsIdColumn       = "ALTER TABLE houselayout ADD  materials STRING ";
            sqliteDatabase.execSQL(AddMaterialsIdColumn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDetailAreaAndFlatDataColumns(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // Both columns share one try, so if detail_area fails flatData is not attempted.
            String   AddDetailAreaInfoColumn = "ALTER TABLE houselayout ADD  detail_area STRING ";
            sqliteDatabase.execSQL(AddDetailAreaInfoColumn);
            String AddFlatDataColumn = "ALTER TABLE houselayout ADD flatData STRING ";
            sqliteDatabase.execSQL(AddFlatDataColumn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createScheduleTable(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ScheduleModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only java.sql.SQLException from createTable is caught; execSQL reports failures with
     * Android's unchecked SQLException, which passes through and out of onUpgrade.
     */
    private void createHousePicTableAndDetailInfo(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HousePicModel.class);
            String   AddDetailInfoColumn = "ALTER TABLE houselayout ADD  detail_info STRING ";
            db.execSQL(AddDetailInfoColumn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The SQL comes from DesignData and uses "if not exists", so an existing designdata table is
     * left as it is; no catch here, so other errors propagate.
     */
    private void createDesignDataTable(SQLiteDatabase db) {
        db.execSQL(DesignData.CREATE_TABLE_SQL);
        Log.d("upgradeToV4", "upgradeToV4");
    }

    /**
     * No catch: if one ALTER fails, the later columns are not added and the exception leaves
     * onUpgrade.
     */
    private void addVersionOriginSoftdataColumns(SQLiteDatabase db) {
            String AddVersionColumn = "ALTER TABLE houselayout ADD  version TEXT ";
            db.execSQL(AddVersionColumn);
            String AddOriginColumn = "ALTER TABLE houselayout ADD  origin TEXT ;";
            db.execSQL(AddOriginColumn);
            String AddSoftdataColumn = "ALTER TABLE houselayout ADD  softdata TEXT ;";
            db.execSQL(AddSoftdataColumn);
    }

    private void addQuotationDataColumn(SQLiteDatabase db) {
        String AddQutationDataColumn = "ALTER TABLE houselayout ADD  quotation_data STRING ";
        db.execSQL(AddQutationDataColumn);
    }

}
