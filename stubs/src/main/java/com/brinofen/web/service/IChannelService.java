/* Stand-in for the framework's channel service contract. */
package com.brinofen.web.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IChannelService {
	void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
