/* Stand-in for the framework's HiArgUtils: reading ATL arguments. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

import org.apache.commons.lang.StringUtils;

public class HiArgUtils {
	/** A missing or blank argument is an error. */
	public static String getStringNotNull(HiATLParam args, String name) throws HiException {
		String value = args.get(name);
		if (StringUtils.isBlank(value)) {
			throw new HiException("215111", "argument " + name + " is null");
		}
		return value;
	}
}
