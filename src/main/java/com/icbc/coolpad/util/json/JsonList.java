/*
 * A read-only wrapper over a fastjson JSONArray that hands out nested lists, strings and the size
 * by index.
 */
package com.icbc.coolpad.util.json;

import com.alibaba.fastjson.JSONArray;

/**
 * JSON数组，下标越界时抛出异常
 */
public class JsonList {

	private final JSONArray array;

	JsonList(JSONArray array) {
		this.array = array;
	}

	public JsonList getList(int index) {
		return new JsonList(array.getJSONArray(index));
	}

	public String getString(int index) {
		return array.getString(index);
	}

	public int size() {
		return array.size();
	}
}
