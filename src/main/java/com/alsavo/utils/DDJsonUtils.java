package com.alsavo.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON helpers: a key's value as a string, and beans or lists by Gson.
 */
public class DDJsonUtils {

	/** The value of key in json as a string; null for bad JSON or a missing key. */
	public static String parseJsonBykey(String json, String key) {
		try {
			return parseJsonBykey(new JSONObject(json), key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * isNull is true for a missing key and for a JSON null, so both give null rather than the text
	 * "null".
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		// Non-string values come back as their JSON text, e.g. 3 as "3" and a nested object as its
		// JSON.
		return obj.opt(key).toString();
	}

	public static <T> T parseBean(String json, Class<T> cls) {
		try {
			// A null json and any Gson parse failure both give null.
			return json == null ? null : new Gson().fromJson(json, cls);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
		try {
			// The parameterised type keeps cls at run time, so elements are built as cls rather
			// than as Gson's default maps.
			return json == null ? null
					: new Gson().<ArrayList<T>>fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
