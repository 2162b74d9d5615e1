/* Stand-in for the framework's HiException: an error with a message code. */
package com.brinofen.exception;

public class HiException extends Exception {
	private final String code;

	public HiException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public HiException(String code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String toString() {
		return "[" + code + "] " + getMessage();
	}
}
