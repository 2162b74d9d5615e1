/* Stand-in for the framework's Logger: writes each line to standard error with its trace name. */
package com.brinofen.hilog4j;

import java.time.LocalDateTime;

public class Logger {
	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	public boolean isDebugEnabled() {
		return true;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public void debug(Object msg) {
		write("DEBUG", msg, null);
	}

	public void info(Object msg) {
		write("INFO", msg, null);
	}

	public void info(Object msg, Throwable t) {
		write("INFO", msg, t);
	}

	public void error(Object msg) {
		write("ERROR", msg, null);
	}

	public void error(Object msg, Throwable t) {
		write("ERROR", msg, t);
	}

	private void write(String level, Object msg, Throwable t) {
		System.err.println(LocalDateTime.now() + " " + level + " [" + name + "] " + msg);
		if (t != null) {
			t.printStackTrace(System.err);
		}
	}
}
