// Stand-in for xUtils 2: DbUtils, a small SQLite ORM (a table per class, a column per field, primary key "id" read through getId()).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> sInstances = new HashMap<String, DbUtils>();
    private final SQLiteDatabase mDb;

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = sInstances.get(path);
        if (dbUtils == null || !dbUtils.mDb.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            sInstances.put(path, dbUtils);
        }
        int oldVersion = dbUtils.mDb.getVersion();
        if (oldVersion != dbVersion) {
            // Without a listener this stub keeps the old tables, where xUtils drops all tables of
            // the database.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            dbUtils.mDb.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, Collections.emptyList(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.getEntityType(), null, Collections.emptyList(), selector.getOrderBy());
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = query(entityType, "\"id\" = ?", Collections.singletonList(idValue), null);
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + table(entityType), Collections.emptyList(), false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        mDb.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        doUpdate(entity, "\"id\" = ?", Collections.singletonList(idValue(entity)), updateColumnNames);
    }

    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        doUpdate(entity, whereBuilder.toString(), whereBuilder.getArgs(), updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        mDb.beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity, updateColumnNames);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private void doUpdate(Object entity, String where, List<?> whereArgs, String[] columnNames) throws DbException {
        String table = table(entity.getClass());
        List<String> only = Arrays.asList(columnNames);
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field field : columns(entity.getClass())) {
            if (!field.getName().equals("id") && (only.isEmpty() || only.contains(field.getName()))) {
                set.append(set.length() == 0 ? "" : ", ").append('"').append(field.getName()).append("\" = ?");
                args.add(value(entity, field));
            }
        }
        args.addAll(whereArgs);
        execute("UPDATE " + table + " SET " + set + " WHERE " + where, args, false);
    }

    private void insert(Object entity, boolean replace) throws DbException {
        String table = table(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        Field autoId = null;
        for (Field field : columns(entity.getClass())) {
            Object value = value(entity, field);
            if (field.getName().equals("id") && isAutoId(field) && "0".equals(String.valueOf(value))) {
                autoId = field;
                continue;
            }
            names.append(names.length() == 0 ? "\"" : ", \"").append(field.getName()).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(value);
        }
        long rowId = execute("INSERT" + (replace ? " OR REPLACE" : "") + " INTO " + table + " (" + names
                + ") VALUES (" + marks + ")", args, true);
        if (autoId != null) {
            try {
                autoId.set(entity, autoId.getType() == int.class || autoId.getType() == Integer.class
                        ? Integer.valueOf((int) rowId) : Long.valueOf(rowId));
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    private <T> List<T> query(Class<T> entityType, String where, List<?> whereArgs, String orderBy)
            throws DbException {
        String sql = "SELECT * FROM " + table(entityType) + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        String[] args = new String[whereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(whereArgs.get(i));
        }
        List<Field> fields = columns(entityType);
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = mDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private long execute(String sql, List<?> args, boolean insert) throws DbException {
        try {
            SQLiteStatement statement = mDb.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
                }
                return insert ? statement.executeInsert() : statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private String table(Class<?> entityType) throws DbException {
        // The table is named by the simple class name here; xUtils uses the full class name with
        // dots replaced by underscores.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(entityType.getSimpleName()).append(" (");
        for (Field field : columns(entityType)) {
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            // Only a field named "id" is the key here; xUtils also takes a field annotated @Id or
            // named "_id".
            if (field.getName().equals("id")) {
                sql.append(isAutoId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sql.append(", ");
        }
        sql.setLength(sql.length() - 2);
        execute(sql.append(')').toString(), Collections.emptyList(), false);
        return entityType.getSimpleName();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean isAutoId(Field field) {
        Class<?> type = field.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }

    private static Object idValue(Object entity) throws DbException {
        for (Field field : columns(entity.getClass())) {
            if (field.getName().equals("id")) {
                return value(entity, field);
            }
        }
        return null;
    }

    private static Object value(Object entity, Field field) throws DbException {
        try {
            if (field.getName().equals("id")) {
                try {
                    return entity.getClass().getMethod("getId").invoke(entity);
                } catch (NoSuchMethodException e) {
                    return field.get(entity);
                }
            }
            return field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
