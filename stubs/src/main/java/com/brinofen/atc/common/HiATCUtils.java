/* Stand-in for the framework's HiATCUtils: the GWA node, the message code and row-to-bean mapping. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiATCUtils {
	public static HiETF getGWA(HiMessageContext ctx) {
		HiETF root = ctx.getCurrentMsg().getETFBody();
		HiETF gwa = root.getChildNode("GWA");
		return gwa != null ? gwa : root.appendNode("GWA");
	}

	/** Records the message code and its arguments in GWA.MSG_CD and GWA.MSG_INF. */
	public static void addMsg(HiMessageContext ctx, String code, String[] args) {
		HiETF gwa = getGWA(ctx);
		gwa.setChildValue("MSG_CD", code);
		gwa.setChildValue("MSG_INF", StringUtils.join(args, ","));
	}

	/** Copies each map value into the bean's String field of the same name. */
	public static void MapToObj(Map map, Object obj) throws HiException {
		try {
			for (Field field : obj.getClass().getDeclaredFields()) {
				if (field.getType() == String.class && map.containsKey(field.getName())) {
					field.setAccessible(true);
					field.set(obj, map.get(field.getName()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new HiException("215112", e.getMessage(), e);
		}
	}
}
