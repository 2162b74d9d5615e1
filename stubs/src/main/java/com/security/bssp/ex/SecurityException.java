/* Stand-in for the security library's exception. */
package com.security.bssp.ex;

public class SecurityException extends Exception {
	public SecurityException(String msg) {
		super(msg);
	}
}
