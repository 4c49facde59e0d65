/*
 * Generic ORMLite data-access helper that binds each instance to the application-wide
 * DatabaseHelper when constructed, then runs create, delete, update and query statements on the
 * DAO for an entity class. Single-row methods get the DAO from the object's runtime class or an
 * explicit Class argument, build the statement and run it. SQL errors are printed and turned into
 * -1, false or an empty list instead of being thrown. The batch methods run their loop inside one
 * TransactionManager call, so a batch commits or rolls back as a whole, and log the elapsed
 * milliseconds. Null input to a batch method counts as success and touches nothing.
 */
package com.teltedor.measure.model2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * data access object，provide operations like CRUD
 *
 * @param <T>
 */
public class BaseDao<T> {
    /**
     * Read at each call, so replacing it through setDbHelper affects every later operation on this
     * instance.
     */
    public DatabaseHelper dbHelper;

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public void setDbHelper(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public BaseDao() {

        // Passing the application object keeps the singleton helper tied to the application
        // context.
        setDbHelper(DatabaseHelper.getInstance(FWApplication.getInstance()));
    }

    // //////////////////////////////////////// Create
    // //////////////////////////////////////////////////////////////
    public int insert(Object obj) {
        try {
            // The raw Dao cast is needed because obj's class is not tied to T; the result is the
            // insert count from create, or -1 after an SQLException.
            return ((Dao) dbHelper.getDao(obj.getClass())).create(obj);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 判断传入的参数是否存在
     * 
     * @param obj
     * @param qc
     * @return
     */
    public boolean exists(Object obj, Map<String, Object> qc) {
        try {
            // qc maps column names to values that must all match by equality.
            Dao<T, Integer> dao = dbHelper.getDao((Class<T>) obj.getClass());

            // Loads every matching row only to test whether the list is empty.
            if (dao.queryForFieldValues(qc).size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int insertIfAbsent(Object obj, Map<String, Object> qc) {
        try {
            Dao<T, Integer> dao = dbHelper.getDao((Class<T>) obj.getClass());

            // Returns -1 both when a matching row already exists and on error, so the result alone
            // does not tell these cases apart.
            if (dao.queryForFieldValues(qc).size() < 1) {// not exist
                return dao.create((T) obj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // //////////////////////////////////////// Delete
    // //////////////////////////////////////////////////////////////
    /**
     * 更具查询条件，删除对应记录
     */
    public int deleteByEq(Class<T> clazz, String column, Object value) {
        DeleteBuilder<T, ?> deleteBuilder;
        try {
            // Returns the number of rows removed, 0 when none match.
            deleteBuilder = dbHelper.getDao(clazz).deleteBuilder();
            deleteBuilder.where().eq(column, value);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 删除该对象对应的数据库记录
     */
    public int delete2(Object obj) {
        try {
            // The row is located by the object's id field.
            return ((Dao) dbHelper.getDao(obj.getClass())).delete(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // //////////////////////////////////////// Update
    // //////////////////////////////////////////////////////////////
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int updateByEq(Class<T> clazz, ContentValues cv, String column,
            Object value) {
        UpdateBuilder<T, ?> updateBuilder;
        try {
            // Example: cv holding progress_state "2", with column "no" and value "A1", runs UPDATE
            // ... SET progress_state = '2' WHERE no = 'A1' and returns the count of changed rows.
            updateBuilder = dbHelper.getDao(clazz).updateBuilder();

            updateBuilder.where().eq(column, value);

            // Each cv key is taken as a column name and its value is written as-is;
            // ContentValues.keySet needs API level 11, hence the TargetApi annotation.
            for (String key : cv.keySet()) {
                updateBuilder.updateColumnValue(key, cv.get(key));
            }
            return updateBuilder.update();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新该对象对应的记录
     */
    public int update2(Object obj) {
        try {
            // Matches the row by the object's id and returns the update count, 0 if no row has
            // that id.
            return ((Dao) dbHelper.getDao(obj.getClass())).update(obj);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 判断该对象对应的记录是否存在，如存在则更新，反之则插入该记录
     */
    public void save(Object obj) {
        // createOrUpdate inserts when no row has the object's id and updates otherwise; failures
        // are only printed, so callers get no signal.
        try {
            ((Dao) dbHelper.getDao(obj.getClass())).createOrUpdate(obj);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    // //////////////////////////////////////// Query
    // //////////////////////////////////////////////////////////////
    public List<T> queryByEq(Class<T> clazz, String column, Object selection) {
        try {
            Dao<T, Integer> dao = dbHelper.getDao(clazz);
            // Exact-match query; no matches give an empty list.
            List<T> objs = dao.queryForEq(column, selection);
            return objs;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public List<T> queryLike(Class<T> clazz, String column, String selection, String like, String likeValue) {

        // With a null column only the LIKE applies. Returns an empty list on error, like the other
        // queries.
        try {
            Dao<T, Integer> dao = dbHelper.getDao(clazz);
            QueryBuilder<T, Integer> qb = dao.queryBuilder();

            Where<T, Integer> where = qb.where();

            if (column != null) {
                where.eq(column, selection);

                where.and();
            }
            where.like(like, likeValue);
            // Example: column "design_style", selection "x", like "design_no", likeValue "A%"
            // gives WHERE design_style = 'x' AND design_no LIKE 'A%'; likeValue is used as passed,
            // so the caller supplies any % wildcards.
            PreparedQuery<T> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * 返回表中所有的记录，以List形式返回
     */
    public List<T> queryAll(Class<T> clazz) {
        try {
            return dbHelper.getDao(clazz).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    // matching records ordered by modify_time
    public List<T> queryByEqOrderByModifyTime(Class<T> clazz, String column, Object selection, boolean isAscending) {
        try {
            Dao<T, Integer> dao = dbHelper.getDao(clazz);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            // selection may be any value type the column accepts.
            queryBuilder.where().eq(column, selection);
            // The column name is fixed, so this only works for entities that have a modify_time
            // column.
            queryBuilder.orderBy("modify_time", isAscending);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public List<T> queryByEqPaged(Class<T> clazz, String column, Object selection, String orderColumn,
            boolean isAscending, long begin, long pageSize) {
        try {
            Dao<T, Integer> dao = dbHelper.getDao(clazz);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(column, selection);

            // Example: begin 20 and pageSize 10 return the 21st to 30th matches; begin -1 or
            // pageSize 0 skips paging and returns every match.
            if (begin >= 0 && pageSize > 0) {// set offset  limit
                queryBuilder.offset(begin).limit(pageSize);
            }
            // With a null or empty orderColumn no ORDER BY is added and row order is left to the
            // database.
            if (!TextUtils.isEmpty(orderColumn)) {// set order
                queryBuilder.orderBy(orderColumn, isAscending);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * Cursor paging: returns rows where column equals selection and cursorColumn is below
     * lastCursor when isSmall is true, or above it otherwise. Passing the last cursor value of the
     * previous page, with matching isSmall and sort direction, fetches the next page.
     */
    public List<T> queryByCursor(Class<T> clazz, String column, Object selection,
            String cursorColumn, Object lastCursor, boolean isSmall,
            String orderColumn, boolean isAscending,
            long offset, long limit) {
        try {
            Dao<T, Integer> dao = dbHelper.getDao(clazz);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

            Where<T, Integer> where = queryBuilder.where();
            where.eq(column, selection).and();
            // The and() above joins the equality clause with whichever comparison is added here.
            if (isSmall) {
                where.lt(cursorColumn, lastCursor);
            } else {
                where.gt(cursorColumn, lastCursor);
            }
            // offset and limit follow the same rule as queryByEqPaged.
            if (offset >= 0 && limit > 0) {// set offset
                queryBuilder.offset(offset).limit(limit);
            }
            if (!TextUtils.isEmpty(orderColumn)) {// set order
                queryBuilder.orderBy(orderColumn, isAscending);
            }

            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public int deleteAll(Class<T> clazz) {
        DeleteBuilder<T, ?> deleteBuilder;
        try {
            // No where clause, so every row of the table is deleted; returns the count.
            deleteBuilder = dbHelper.getDao(clazz).deleteBuilder();
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean batchInsert(final List<T> list, final Class<T> clazz) {
        // Only null short-circuits; an empty list still opens a transaction that does nothing and
        // returns true.
        if (list == null) {
            return true;
        }
        try {
            final Dao<T, Integer> dao = getDbHelper().getDao(clazz);
            // The manager uses the helper's connection source, so every statement in the callable
            // shares one transaction; any exception rolls it back and reaches the catch below,
            // which returns false.
            final TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
            Callable<Boolean> C = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    for (Object obj : list) {
                        // createOrUpdate per element, so an element whose id already exists is
                        // updated rather than inserted again.
                        dao.createOrUpdate((T) obj);
                    }
                    return true;
                }
            };

            // Elapsed time is logged in milliseconds at error level.
            long d = System.currentTimeMillis();
            boolean result = tm.callInTransaction(C);
            Logger.e("Test", "create time is " + (System.currentTimeMillis() - d));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean batchDelete(final List<T> list, final Class<T> clazz) {
        if (list == null) {
            return true;
        }
        try {
            final Dao<T, Integer> dao = getDbHelper().getDao(clazz);
            final TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
            Callable<Boolean> C = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Object obj : list) {
                        dao.delete((T) obj);
                    }
                    return true;
                }
            };
            long d = System.currentTimeMillis();
            boolean result = tm.callInTransaction(C);
            Logger.e("Test", "create time is " + (System.currentTimeMillis() - d));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean batchDeleteIn(final String[] ids, final String column, final Class<T> clazz) {
        // A null ids array or null column returns true without deleting anything.
        if (ids == null) {
            return true;
        }
        if (column == null) {
            return true;
        }

        final TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
        try {
            final Dao<T, Integer> dao = getDbHelper().getDao(clazz);
            Callable<Boolean> C = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();

                    // One DELETE per id inside the same transaction; ids {"a", "b"} with column
                    // "no" delete rows where no = 'a', then rows where no = 'b'.
                    for (String value : ids) {
                        deleteBuilder.where().eq(column, value);
                        deleteBuilder.delete();
                    }
                    return true;
                }
            };

            long d = System.currentTimeMillis();
            boolean result = tm.callInTransaction(C);
            Logger.e("Test", "create time is " + (System.currentTimeMillis() - d));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean batchUpdate(final List<String> ids, final String column,
            final ContentValues cv, final Class<T> clazz) {
        // Any null argument returns true without updating anything.
        if (column == null || ids == null || cv == null) {
            return true;
        }
        final TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
        try {
            final Dao<T, Integer> dao = getDbHelper().getDao(clazz);
            Callable<Boolean> C = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {

                    UpdateBuilder<T, Integer> updateBuilder = dao.updateBuilder();

                    // Every id gets the same cv values, set again on each pass before its UPDATE
                    // runs.
                    for (String id : ids) {
                        updateBuilder.where().eq(column, id);
                        for (String key : cv.keySet()) {
                            updateBuilder.updateColumnValue(key, cv.get(key));
                        }
                        updateBuilder.update();
                    }
                    return true;
                }
            };

            long d = System.currentTimeMillis();
            boolean result = tm.callInTransaction(C);
            Logger.e("Test", "create time is " + (System.currentTimeMillis() - d));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
