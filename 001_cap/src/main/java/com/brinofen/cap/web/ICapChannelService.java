package com.brinofen.cap.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The contract a CAP endpoint exposes: servlet-style init and execute, plus the directory used for
 * saved batch files.
 */
public abstract interface ICapChannelService {
	
    public abstract void execute(HttpServletRequest paramHttpServletRequest,
            HttpServletResponse paramHttpServletResponse)
            throws ServletException, IOException;

    public abstract void init(ServletConfig paramServletConfig)
            throws ServletException;

    /**
     * The value is taken relative to user.home when batch files are saved.
     */
    public abstract void setCapBatchFileDir(String capBatchFileDir);
}
