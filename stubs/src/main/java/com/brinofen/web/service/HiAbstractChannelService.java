/*
 * Stand-in for the framework's channel servlet: init applies the servlet's init-params to the
 * service's setters and creates the service bean; GET and POST go to execute.
 */
package com.brinofen.web.service;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;

public abstract class HiAbstractChannelService extends HttpServlet implements IChannelService {
	protected Object _dataConvert = null;
	protected String _msgType = "PLTIN0";
	protected HiServiceBean _serviceBean = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			for (Enumeration<String> names = config.getInitParameterNames(); names.hasMoreElements();) {
				String name = names.nextElement();
				BeanUtils.setProperty(this, name, config.getInitParameter(name));
			}
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		_serviceBean = new HiServiceBean();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		execute(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		execute(request, response);
	}
}
