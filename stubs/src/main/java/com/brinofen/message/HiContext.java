/* Stand-in for the framework's HiContext: the properties of the context the current thread runs in. */
package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;

public class HiContext {
	private static final ThreadLocal<HiContext> current = ThreadLocal.withInitial(HiContext::new);
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public static HiContext getCurrentContext() {
		return current.get();
	}

	public static void setCurrentContext(HiContext ctx) {
		current.set(ctx);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
