/* Stand-in for the framework's form converter: each request parameter's first value becomes an ETF field. */
package com.brinofen.common;

import com.brinofen.message.HiETF;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HiForm2Etf {
	private boolean ignoreCase = true;

	public HiForm2Etf(Object dataConvert) {
	}

	/** When true the field names are upper-cased, else kept as sent. */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public void process(HttpServletRequest request, HiETF etf) {
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			String value = param.getValue().length == 0 ? "" : param.getValue()[0];
			if (ignoreCase) {
				etf.setChildValue(param.getKey(), value);
			} else {
				etf.setChildValueBase(param.getKey(), value);
			}
		}
	}
}
