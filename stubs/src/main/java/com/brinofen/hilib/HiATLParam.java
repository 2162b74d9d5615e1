/* Stand-in for the framework's HiATLParam: the named arguments of an ATL function call. */
package com.brinofen.hilib;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiATLParam {
	private final Map<String, String> args = new LinkedHashMap<String, String>();

	public String get(String name) {
		return args.get(name);
	}

	public void put(String name, String value) {
		args.put(name, value);
	}
}
