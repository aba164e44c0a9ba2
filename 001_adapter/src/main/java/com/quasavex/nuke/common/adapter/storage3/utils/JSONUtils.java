/*
 * Static helpers that turn an object into compact or indented JSON text and parse JSON text back
 * into a given class. Each method catches any exception, prints its stack trace and returns null
 * instead of throwing, so callers must expect null on failure.
 */
package com.quasavex.nuke.common.adapter.storage3.utils;

import java.io.StringReader;
import java.io.StringWriter;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONPrettySerializer;

public class JSONUtils {

	/**
	 * 打印对象内容
	 */
	public static String toString(Object object) {
		String content = null;
		try {
			StringWriter stringWriter = new StringWriter();
			JSON.serialize(stringWriter, JSON.toJSONObject(object));
			content = stringWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 打印对象内容（有格式）
	 */
	public static String toPrettyString(Object object) {
		String content = null;
		try {
			StringWriter stringWriter = new StringWriter();
			new JSONPrettySerializer().writeObject(stringWriter,
					JSON.toJSONObject(object));
			content = stringWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 反序列化为Java对象
	 */
	public static <T> T toObject(String string, Class<T> clazz) {
		T t = null;
		try {
			t = (T) JSON.toJavaObject(JSON.deserialize(new StringReader(string)),
					clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

}
