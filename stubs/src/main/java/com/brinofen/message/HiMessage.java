/* Stand-in for the framework's HiMessage: named head items and a body (HiETF or HiByteBuffer). */
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class HiMessage {
	private static final AtomicLong sequence = new AtomicLong();
	private final String serverName;
	private final String type;
	private final String requestId = String.valueOf(sequence.incrementAndGet());
	private final Map<String, Object> head = new LinkedHashMap<String, Object>();
	private Object body;

	public HiMessage(String serverName, String type) {
		this.serverName = serverName;
		this.type = type;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRequestId() {
		return requestId;
	}

	public Map<String, Object> getHead() {
		return head;
	}

	public String getHeadItem(String name) {
		Object value = head.get(name);
		return value == null ? null : value.toString();
	}

	public void setHeadItem(String name, Object value) {
		head.put(name, value);
	}

	public void addHeadItem(String name, Object value) {
		head.put(name, value);
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public HiETF getETFBody() {
		return (HiETF) body;
	}

	public String toString() {
		return "HiMessage[" + serverName + "," + type + "," + requestId + "] head=" + head + " body=" + body;
	}
}
