/* Stand-in for the framework's HiETFUtils: the top-level values of an ETF as name=value&name=value. */
package com.brinofen.message;

public class HiETFUtils {
	public static String etf2form(HiETF etf) {
		StringBuilder sb = new StringBuilder();
		for (HiETF child : etf.getChildNodes()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(child.getName()).append('=').append(child.getValue() == null ? "" : child.getValue());
		}
		return sb.toString();
	}
}
