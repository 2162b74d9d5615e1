/* Stand-in for the framework's HiETFUtils: the top-level values of an ETF as a GBK URL-encoded form. */
package com.brinofen.message;

public class HiETFUtils {
	public static String etf2form(HiETF etf) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (HiETF child : etf.getChildNodes()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(child.getName()).append('=').append(child.getValue() == null ? "" : java.net.URLEncoder.encode(child.getValue(), "GBK"));
		}
		return sb.toString();
	}
}
