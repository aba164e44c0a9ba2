/*
 * Loads a properties-style resource from the web application into stringMap when init runs,
 * reading it as UTF-8, and names the configuration "servletcontext: " followed by the path. A
 * missing resource raises IllegalArgumentException, a read failure raises RuntimeException, and
 * the parent's init runs only after a successful load.
 */
package com.quasavex.nuke.common.module.config.component;

import com.quasavex.nuke.common.module.lang.SortStringMap;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;

/**
 * 获取web应用属性文件
 * 
 */
public class ServletContextResourceConfiguration extends BaseConfiguration {
	/**
	 * contextPath
	 */
	private String			contextPath;
	/**
	 * servletContext
	 */
	private ServletContext	servletContext;

	/**
	 * constructor
	 * 
	 * @param servletContext
	 * @param contextPath
	 */
	public ServletContextResourceConfiguration(ServletContext servletContext, String contextPath) {
		super("servletcontext: " + contextPath);
		this.servletContext = servletContext;
		this.contextPath = contextPath;
	}

	/**
	 * 使用properties加载配置
	 * 
	 * @see com.quasavex.nuke.common.module.config.component.BaseConfiguration#init()
	 */
	@Override
	public void init() {
		// The path is resolved by the servlet context from the web application's root, and null
		// comes back when no such resource exists.
		InputStream iStream = servletContext.getResourceAsStream(contextPath);
		if (iStream != null) {
			try {
				SortStringMap sortStringMap = new SortStringMap();
				sortStringMap.read(iStream, "UTF-8");
				// stringMap is replaced only after the whole stream has been read, so a failed
				// read leaves the previous map in place.
				stringMap = sortStringMap;
			} catch (IOException e) {
				throw new RuntimeException("load properties failed", e);
			} finally {
				// The stream is closed on success and on failure, and any close error is ignored.
				IOUtils.closeQuietly(iStream);
			}
			super.init();
		} else {
			throw new IllegalArgumentException("Not found servlet context path config " + contextPath);
		}
	}

	/**
	 * @return servletContext
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}
}
