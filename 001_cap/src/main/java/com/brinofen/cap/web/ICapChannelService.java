/*
 * Servlet-style contract for the CAP channel: init prepares the service, and execute then handles
 * each request, saving batch files under the configured directory.
 */
package com.brinofen.cap.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICapChannelService {
	
    void execute(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException;

    void init(ServletConfig config)
            throws ServletException;

    void setCapBatchFileDir(String capBatchFileDir);
}
