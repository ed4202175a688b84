/*
 * Wraps a fastjson JSONObject for JSON passed between the page and the client. Text that fails to
 * parse, or that parses to null, leaves an empty object, so object is never null after either
 * constructor.
 */
package com.icbc.coolpad.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 页面与客户端之间传递的JSON对象（键和字符串可用单引号）
 */
public class JsonConfig {

	private JSONObject object;

	public JsonConfig() {
		object = new JSONObject();
	}

	// 文本无法解析时为空对象
	public JsonConfig(String text) {
		try {
			object = JSON.parseObject(text);
		} catch (RuntimeException e) {
			object = null;
		}
		if (object == null) {
			object = new JSONObject();
		}
	}

	// 键不存在时抛出异常
	public String getString(String key) {
		// The containsKey check separates a missing key, which throws, from a key that is present
		// with a JSON null value, which returns null.
		if (!object.containsKey(key)) {
			throw new IllegalArgumentException("no key " + key);
		}
		return object.getString(key);
	}

	public Object get(String key) {
		return object.get(key);
	}

	public boolean has(String key) {
		return object.containsKey(key);
	}

	public void put(String key, Object value) {
		object.put(key, value);
	}

	public JsonList getList(String key) {
		return new JsonList(object.getJSONArray(key));
	}

	@Override
	public String toString() {
		return object.toJSONString();
	}
}
