/* Stand-in for the framework's HiICSProperty: settings from system properties, then the environment. */
package com.brinofen.util;

public class HiICSProperty {
	public static String getProperty(String name) {
		String value = System.getProperty(name);
		return value != null ? value : System.getenv(name);
	}

	public static String getWorkDir() {
		return getProperty("WORKDIR");
	}
}
