/* Stand-in for the framework's HiJSONObject, over org.json; nested objects are shared, not copied. */
package com.brinofen.ics.datafmt.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONObject;

public class HiJSONObject {
	private final JSONObject json;

	public HiJSONObject(JSONObject json) {
		this.json = json;
	}

	public HiJSONObject getJSONObject(String key) {
		return new HiJSONObject(json.getJSONObject(key));
	}

	public String getString(String key) {
		return json.getString(key);
	}

	/** Reads numbers given as text too. */
	public int getInt(String key) {
		return json.getInt(key);
	}

	/** null when absent; a nested object comes back as a HiJSONObject. */
	public Object get(String key) {
		Object value = json.opt(key);
		return value instanceof JSONObject ? new HiJSONObject((JSONObject) value) : value;
	}

	public void put(String key, Object value) {
		json.put(key, value instanceof HiJSONObject ? ((HiJSONObject) value).json : value);
	}

	public Object remove(String key) {
		return json.remove(key);
	}

	public Enumeration<String> keys() {
		return Collections.enumeration(new ArrayList<String>(json.keySet()));
	}

	public String toString() {
		return json.toString();
	}
}
