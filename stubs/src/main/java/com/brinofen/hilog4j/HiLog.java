/* Stand-in for the framework's HiLog: hands out one Logger per trace name. */
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HiLog {
	private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	public static Logger getLogger(String name) {
		return loggers.computeIfAbsent(name, Logger::new);
	}

	/** The trace of the server the message is addressed to. */
	public static Logger getLogger(HiMessage msg) {
		return getLogger(msg.getServerName() + ".trc");
	}
}
