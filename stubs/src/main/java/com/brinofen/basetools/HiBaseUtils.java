/* Stand-in for the framework's HiBaseUtils: the INP_DAT and OUT_DAT nodes and updates of a bean's table row. */
package com.brinofen.basetools;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HiBaseUtils {
	public static HiETF getInputData(HiATLParam parm, HiMessageContext ctx) {
		return ctx.getCurrentMsg().getETFBody().getChildNode("INP_DAT");
	}

	public static HiETF getOutputData(HiMessageContext ctx) {
		HiETF root = ctx.getCurrentMsg().getETFBody();
		HiETF out = root.getChildNode("OUT_DAT");
		return out != null ? out : root.appendNode("OUT_DAT");
	}

	/**
	 * Sets every non-null field of the bean but the key columns in the row of the bean's table
	 * (get_TABLE_NAME) picked by the key columns; returns the number of rows updated.
	 */
	public static int updateRecord(HiMessageContext ctx, Object bean, List<String> keys) throws HiException {
		List<String> sets = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		try {
			for (Field field : bean.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				Object value = field.get(bean);
				if (value != null && !field.getName().startsWith("_") && !keys.contains(field.getName())) {
					sets.add(field.getName() + " = ?");
					values.add(value.toString());
				}
			}
			for (String key : keys) {
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(key).append(" = ?");
				Field field = bean.getClass().getDeclaredField(key);
				field.setAccessible(true);
				values.add((String) field.get(bean));
			}
			String table = (String) bean.getClass().getMethod("get_TABLE_NAME").invoke(bean);
			String sql = "UPDATE " + table + " SET " + String.join(", ", sets) + where;
			return ctx.getDataBaseUtil().execUpdateBind(sql, values.toArray(new String[0]));
		} catch (ReflectiveOperationException e) {
			throw new HiException("215113", e.getMessage(), e);
		}
	}
}
