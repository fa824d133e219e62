/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), which no registry serves: the small ORM the app
 * calls, over android.database.sqlite. An entity's table is named by @Table, its columns are its public
 * String fields, its key is the @Id field or else the field "id".
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entityType)).append(" (");
		String key = key(entityType).getName();
		// Only public non-static String fields become columns here, all of them TEXT; xUtils also
		// maps fields of other types, such as int, long and Date.
		for (Field f : columns(entityType)) {
			sql.append('"').append(f.getName()).append("\" TEXT").append(f.getName().equals(key) ? " PRIMARY KEY" : "").append(", ");
		}
		sql.setLength(sql.length() - 2);
		try {
			db.execSQL(sql.append(')').toString());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				values.put('"' + f.getName() + '"', (String) f.get(entity));
			}
			db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), null);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, null);
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		return findFirst(Selector.from(entityType).where(key(entityType).getName(), "=", idValue));
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> entityType, String where, String[] args, String limit) throws DbException {
		createTableIfNotExist(entityType);
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.query(table(entityType), null, where, args, null, null, null, limit);
			while (c.moveToNext()) {
				Object entity = entityType.newInstance();
				for (Field f : columns(entityType)) {
					f.set(entity, c.getString(c.getColumnIndexOrThrow(f.getName())));
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) c.close();
		}
		return list;
	}

	private static String table(Class<?> entityType) {
		// An entity with no @Table annotation fails here; xUtils falls back to a table name built
		// from the class name.
		return '"' + entityType.getAnnotation(Table.class).name() + '"';
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : entityType.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) list.add(f);
		}
		return list;
	}

	private static Field key(Class<?> entityType) throws DbException {
		try {
			for (Field f : columns(entityType)) {
				if (f.isAnnotationPresent(Id.class)) return f;
			}
			return entityType.getField("id");
		} catch (NoSuchFieldException e) {
			throw new DbException(e);
		}
	}
}
