/*
 * A String-keyed HashMap that builds request parameters and reads nested values by slash-separated
 * path. It can be filled from another Map, from a JSON object string, or from alternating
 * key/value arguments. Each read goes through getCollection, which walks maps by key and lists or
 * arrays by numeric index. The value it finds is then serialized to compact JSON with Nutz Json
 * and parsed back as the requested type. The getters that take a default swallow any exception and
 * return that default.
 */
package com.bririvo.util;

import com.bririvo.asserts.Asserts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

/**
 * 路径查询的Map，帮助我们构造请求参数，同时为我们提供了从程序里提取信息的接口。
 * 
 */
public class PathMap extends HashMap<String, Object> {

    private static final long serialVersionUID = -2441786998760701641L;

    public PathMap() {
	super();
    }

    /**
     * 使用Map来构造PathMap
     * 
     * @param map
     */
    public PathMap(Object map) {
	// 如果对象不是map，我们直接抛出异常
	if (!(map instanceof Map<?, ?>)) {
	    // A null argument also fails the instanceof check, and then map.getClass() throws
	    // NullPointerException.
	    throw new IllegalArgumentException("传入的参数必须是个Map类，当前类为:" + map.getClass());
	}
	Map<?, ?> mpv = (Map<?, ?>) map;
	for (@SuppressWarnings("rawtypes")
	Map.Entry entry : mpv.entrySet()) {
	    // Each key is cast to String, so a non-String key throws ClassCastException.
	    this.put((String) entry.getKey(), entry.getValue());
	}
    }

    /**
     * 通过map的JSON字符串构造对象，如果JSON字符串的格式不对，我们会抛出异常。
     * 
     * @param mapJsonString
     */
    public PathMap(String mapJsonString) {
	// 如果对象不是map，我们直接抛出异常
	if (!(Json.fromJson(mapJsonString) instanceof Map<?, ?>)) {
	    // The string is parsed twice, once for this check and once below; a top-level JSON array
	    // or scalar is rejected.
	    throw new IllegalArgumentException("传入的参数必须是个Map类");
	}
	@SuppressWarnings("unchecked")
	Map<Object, Object> mpv = (Map<Object, Object>) Json
		.fromJson(mapJsonString);
	for (Map.Entry<Object, Object> entry : mpv.entrySet()) {
	    this.put((String) entry.getKey(), entry.getValue());
	}
    }

    /**
     * 增加键值队，key不可为空
     * 
     * @param args
     */
    public void put(Object... args) {
	// ignoreNull is false here, so a null key or value goes to the assertions instead of being
	// skipped.
	this.put(false, args);
    }

    /**
     * 增加键值队
     * 
     * @param ignoreNull
     *            ,是否忽略空的值或Key
     * @param args
     */
    public void put(boolean ignoreNull, Object... args) {
	// An odd count is rejected before any pair is added; e.g. put("a", 1, "b") adds nothing.
	if (args.length % 2 != 0) {
	    throw new IllegalArgumentException("参数键值对必须配对，现在为单数");
	}
	for (int i = 0; i < args.length; i += 2) {
	    Object key = args[i];
	    // With ignoreNull, a null key skips its whole pair without looking at the value.
	    if (key == null && ignoreNull) {
		continue;
	    }
	    Asserts.notNull(key, "键值对中的键不能为空");
	    Object value = args[i + 1];
	    // With ignoreNull, a null value drops the pair even when its key is valid.
	    if (value == null && ignoreNull) {
		continue;
	    }
	    Asserts.notNull(value, "键值对中的值不能为空");
	    // Keys are stored by toString, so the Integer 5 becomes "5", and an existing key is
	    // overwritten.
	    this.put(key.toString(), value);
	}
    }

    /**
     * 获得一个集合，我们提供路径名<br>
     * 比如：single_place_commission_settings/6/id
     * 
     * @param path
     * @return
     */
    private Object getCollection(String path) {
	// For "a/6/id", "a" is looked up in this map, "6" indexes the list or array found there, and
	// "id" is read from that element's map.
	String[] stack = path.split("/");
	Object o = this;
	for (String key : stack) {
	    // 如果是数字，且上一层对象是list或数组，则认为他是一个数字下标
	    if (isNum(key) && isListArr(o)) {
		int pos = Integer.parseInt(key);
		// 如果是集合
		if (o instanceof List<?>) {
		    // An index past the end yields null instead of an exception.
		    if (((List<?>) o).size() <= pos) {
			return null;
		    }
		    o = ((List<?>) o).get(pos);
		} else if (o instanceof Object[]) {
		    if (((Object[]) o).length <= pos) {
			return null;
		    }
		    o = ((Object[]) o)[pos];
		} else {
		    return null;
		}
	    } else if (o instanceof Map<?, ?>) {
		// A missing key yields null here; any later segment then reaches the else branch below,
		// while a missing last key simply returns null.
		o = ((Map<?, ?>) o).get(key);
	    } else {
		// Reached when a segment meets a scalar or null value that cannot be walked further.
		Asserts.notNull(null, "对不起，你的参数不合法");
	    }

	}
	return o;
    }

    /**
     * 获取一个对象列表，<br>
     * 比如：single_place_commission_settings/6/id
     * 
     * @param path
     * @param claz
     * @return
     */
    public <T> List<T> getList(String path, Class<T> claz) {
	// The JSON round trip converts each element, for example a Map, into an instance of claz.
	return Json.fromJsonAsList(claz,
		Json.toJson(this.getCollection(path), JsonFormat.compact()));
    }

    /**
     * 获取一个对象数组，<br>
     * 比如：single_place_commission_settings/6/id
     * 
     * @param path
     * @param claz
     * @return
     */
    public <T> T[] getArray(String path, Class<T> claz) {
	return Json.fromJsonAsArray(claz,
		Json.toJson(this.getCollection(path), JsonFormat.compact()));
    }

    /**
     * 返回一个PathMap，<br>
     * 比如：single_place_commission_settings/6/id
     * 
     * @param path
     * @return
     */
    public PathMap getPathMap(String path) {
	// If the found value does not serialize to a JSON object, the PathMap(String) constructor
	// throws IllegalArgumentException.
	return new PathMap(Json.toJson(this.getCollection(path),
		JsonFormat.compact()));
    }

    /**
     * 获得一个对象，我们提供路径名<br>
     * 比如：single_place_commission_settings/6/id
     * 
     * @param path
     * @return
     */
    public <T> T get(String path, Class<T> type) {
	return Json.fromJson(type, Json.toJson(this.getCollection(path), JsonFormat.compact()));
    }

    /**
     * 判断一个对象是否集合类Object[]、List<?>间的一种
     * 
     * @param obj
     * @return
     */
    private boolean isListArr(Object obj) {
	return obj instanceof List || obj instanceof Object[];
    }

    /**
     * 判断一个对象是否数字
     * 
     * @param obj
     * @return
     */
    private boolean isNum(Object obj) {
	boolean numeric = false;
	if (obj != null) {
	    try {
		// Long.parseLong accepts signs and leading zeros, so "-1" and "007" count as numeric,
		// while "12a" and values beyond long range do not.
		Long.parseLong(obj.toString());
		numeric = true;
	    } catch (Exception e) {
	    }
	}
	return numeric;
    }

    /**
     * 按路径获取int值
     * 
     * @return
     */
    public int getInt(String path) {
	// The Integer result is unboxed, so a conversion that yields null throws NullPointerException;
	// getInt(path, deft) turns that into the default.
	return this.get(path, Integer.class);
    }

    /**
     * 按路径获取int值，失败时返回默认值
     * 
     * @return
     */
    public int getInt(String path, int deft) {
	try {
	    // Any failure, such as a bad path, an assertion or a failed conversion, leaves deft
	    // unchanged.
	    deft = this.getInt(path);
	} catch (Exception e) {
	}
	return deft;
    }

    /**
     * 按路径获取long值
     * 
     * @return
     */
    public long getLong(String path) {
	return this.get(path, Long.class);
    }

    /**
     * 按路径获取long值，失败时返回默认值
     * 
     * @return
     */
    public long getLong(String path, long deft) {
	try {
	    deft = this.getLong(path);
	} catch (Exception e) {
	}
	return deft;
    }

    /**
     * 按路径获取字符串
     * 
     * @return
     */
    public String getString(String path) {
	return this.get(path, String.class);
    }

    /**
     * 按路径获取字符串，失败时返回默认值
     * 
     * @return
     */
    public String getString(String path, String deft) {
	try {
	    deft = this.getString(path);
	} catch (Exception e) {
	}
	return deft;
    }

    /**
     * 按路径获取boolean值
     * 
     * @return
     */
    public boolean getBoolean(String path) {
	return this.get(path, Boolean.class);
    }

    /**
     * 按路径获取boolean值，失败时返回默认值
     * 
     * @return
     */
    public boolean getBoolean(String path, boolean deft) {
	try {
	    deft = this.getBoolean(path);
	} catch (Exception e) {
	}
	return deft;
    }

    /**
     * 返回为JSON格式，不带格式
     * 
     * @return
     */
    public String json() {
	// Serializes the whole map, including nested lists and maps, without whitespace.
	return Json.toJson(this, JsonFormat.compact());
    }

}
