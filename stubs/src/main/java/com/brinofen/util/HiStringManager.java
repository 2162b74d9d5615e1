/* Stand-in for the framework's HiStringManager: message texts from LocalStrings.properties on the class path. */
package com.brinofen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public class HiStringManager {
	private static HiStringManager manager;
	private final Properties texts = new Properties();

	public static synchronized HiStringManager getManager() {
		if (manager == null) {
			manager = new HiStringManager();
		}
		return manager;
	}

	private HiStringManager() {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("LocalStrings.properties");
		if (in != null) {
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				texts.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public String getString(String key, Object... args) {
		String text = texts.getProperty(key);
		return text == null ? key : MessageFormat.format(text, args);
	}
}
