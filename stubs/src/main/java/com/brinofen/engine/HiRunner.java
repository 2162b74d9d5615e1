/*
 * Stand-in for the transaction engine, which is not rebuilt: it runs handlers and ATL functions on
 * a message made from a file, and prints the return value, the head items and the body.
 *
 * HiRunner TARGET FILE [head.NAME=value | NAME=value]... [-- TARGET FILE ...]...
 *
 * TARGET is a handler class (FILE is the raw body; NAME=value go to the handler's setters) or
 * Class.FUNCTION of a static int FUNCTION(HiATLParam, HiMessageContext) (FILE is an XML document
 * whose root element becomes the ETF body; NAME=value are the ATL arguments). The calls run in one
 * context, each on a new message, as the engine would run them one after another.
 */
package com.brinofen.engine;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HiRunner {
	public static void main(String[] args) throws Exception {
		HiMessageContext ctx = newContext();
		List<String> call = new ArrayList<String>();
		for (int i = 0; i <= args.length; i++) {
			if (i < args.length && !"--".equals(args[i])) {
				call.add(args[i]);
				continue;
			}
			try {
				int rc = call(ctx, call.get(0), Files.readAllBytes(Paths.get(call.get(1))),
						call.subList(2, call.size()).toArray(new String[0]));
				System.out.println("return: " + rc);
			} catch (Exception e) {
				System.out.println("exception: " + e);
			}
			System.out.println("head: " + ctx.getCurrentMsg().getHead());
			System.out.println("body: " + ctx.getCurrentMsg().getBody());
			call.clear();
		}
	}

	/** The context the handlers and functions run in, with the server log SVR.log. */
	public static HiMessageContext newContext() {
		HiMessageContext ctx = new HiMessageContext();
		HiContext.setCurrentContext(ctx);
		ctx.setProperty("SVR.log", HiLog.getLogger("SVR.trc"));
		return ctx;
	}

	/** Runs one handler or function on a new message, which stays the context's current message. */
	public static int call(HiMessageContext ctx, String target, byte[] data, String... items) throws Exception {
		HiMessage msg = new HiMessage("RUNNER", "PLTIN0");
		ctx.setCurrentMsg(msg);
		List<String[]> props = new ArrayList<String[]>();
		for (String item : items) {
			String[] pair = item.split("=", 2);
			if (pair[0].startsWith("head.")) {
				msg.setHeadItem(pair[0].substring(5), pair[1]);
			} else {
				props.add(pair);
			}
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(target);
		} catch (ClassNotFoundException e) {
			// Class.FUNCTION
		}
		if (cls != null) {
			IHandler handler = (IHandler) cls.getDeclaredConstructor().newInstance();
			for (String[] prop : props) {
				BeanUtils.setProperty(handler, prop[0], prop[1]);
			}
			msg.setBody(new HiByteBuffer().append(data));
			handler.process(ctx);
			return 0;
		}
		int dot = target.lastIndexOf('.');
		Method function = Class.forName(target.substring(0, dot)).getMethod(target.substring(dot + 1),
				HiATLParam.class, HiMessageContext.class);
		HiATLParam param = new HiATLParam();
		for (String[] prop : props) {
			param.put(prop[0], prop[1]);
		}
		msg.setBody(toETF(new SAXReader().read(new ByteArrayInputStream(data)).getRootElement(), HiETFFactory.createETF()));
		try {
			return (Integer) function.invoke(null, param, ctx);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static HiETF toETF(Element element, HiETF node) {
		for (Element child : element.elements()) {
			if (child.elements().isEmpty()) {
				node.setChildValueBase(child.getName(), child.getText());
			} else {
				toETF(child, node.appendNodeBase(child.getName()));
			}
		}
		return node;
	}
}
