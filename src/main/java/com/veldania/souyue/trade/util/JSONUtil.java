/*
 * Fills an object's public fields from a JSONObject by reflection, matching each field name to a
 * JSON key.
 */
package com.veldania.souyue.trade.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Sets the object's public, non-static String and int fields whose names are keys of json.
	 * Fields whose key is missing, null, or (for an int) not a number keep their value.
	 */
	public static void newInstaceFromJson(JSONObject json, Object obj) {
		if (json == null || obj == null) {
			return;
		}
		// getFields lists public fields, inherited ones included.
		for (Field f : obj.getClass().getFields()) {
			String name = f.getName();
			// isNull is true for an absent key as well as a JSON null, so both leave the field
			// untouched. Final fields are skipped as well.
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || json.isNull(name)) {
				continue;
			}
			try {
				// Fields of any other type are left as they are.
				if (f.getType() == String.class) {
					f.set(obj, json.getString(name));
				} else if (f.getType() == int.class) {
					f.setInt(obj, json.getInt(name));
				}
			} catch (Exception e) {
				// not a number for an int field: the field keeps its value
			}
		}
	}
}
