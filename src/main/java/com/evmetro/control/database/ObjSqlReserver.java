/*
 * Builds ContentValues by reflection, one entry per public instance field whose type is a
 * primitive, its wrapper or String. Because the MSG and TOP_MSG column names equal the QyxMsg and
 * QyxTopMsg field names, the result can go straight to MyDbHelper's insert or update.
 */
package com.evmetro.control.database;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把实体对象的公有字段按字段名转为 ContentValues（列名与字段名相同）。
 * 静态字段和自增主键 _id 不写入。
 */
public class ObjSqlReserver {

	public static ContentValues getContentValuesByObj(Object obj) throws Exception {
		ContentValues cv = new ContentValues();
		// getFields returns only public fields, inherited ones included, so private statics such
		// as QyxMsg.last_msg_no never appear.
		for (Field field : obj.getClass().getFields()) {
			// The static check keeps public constants such as QyxMsg.CREATOR out of the values.
			if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("_id")) {
				continue;
			}
			String name = field.getName();
			Class<?> type = field.getType();
			// Fields of any other type, such as objects or arrays, are skipped silently; a null
			// String or null boxed value is put as SQL NULL.
			if (type == String.class) {
				cv.put(name, (String) field.get(obj));
			} else if (type == int.class || type == Integer.class) {
				cv.put(name, (Integer) field.get(obj));
			} else if (type == long.class || type == Long.class) {
				cv.put(name, (Long) field.get(obj));
			} else if (type == short.class || type == Short.class) {
				cv.put(name, (Short) field.get(obj));
			} else if (type == byte.class || type == Byte.class) {
				cv.put(name, (Byte) field.get(obj));
			} else if (type == boolean.class || type == Boolean.class) {
				cv.put(name, (Boolean) field.get(obj));
			} else if (type == double.class || type == Double.class) {
				cv.put(name, (Double) field.get(obj));
			} else if (type == float.class || type == Float.class) {
				cv.put(name, (Float) field.get(obj));
			}
		}
		return cv;
	}
}
