/*
 * Fills this configuration from a servlet context when init runs, under the fixed name "servlet".
 * It first copies every context init parameter, then sets the application directory, the context
 * path and an alias derived from that path. The application name is set only when no init
 * parameter supplied one, and the parent's init runs last, after all entries are in place.
 */
package com.quasavex.nuke.common.module.config.component;

import java.util.Enumeration;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * ServletContext配置信息
 * 
 */
public class ServletContextConfiguration extends BaseConfiguration {
	/**
	 * 配置名
	 */
	public static final String	NAME								= "servlet";
	/**
	 * 应用目录，用于设置相对路径转绝对路径
	 */
	public static final String	APPLICATION_DIRECTORY_PROPERTY		= "application.directory";
	/**
	 * 应用在web server的路径
	 */
	public static final String	APPLICATION_PATH_PROPERTY			= "application.path";
	/**
	 * 应用名
	 */
	public static final String	APPLICATION_NAME_PROPERTY			= "application.name";
	/**
	 * 别名
	 */
	public static final String	APPLICATION_ALIAS_PROPERTY			= "application.alias";
	/**
	 * @see com.quasavex.nuke.common.module.config.component.BaseConfiguration#getName()
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * servletContext
	 */
	private ServletContext		servletContext;

	/**
	 * constructor
	 * 
	 * @param servletContext
	 */
	public ServletContextConfiguration(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * @return servletContext
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * 获取servletContext的初始化参数
	 * 
	 * @see com.quasavex.nuke.common.module.config.component.BaseConfiguration#init()
	 */
	@Override
	public void init() {
		// Init parameters are copied first, so derived values written after them replace any
		// parameter of the same name, except application.name, which is only filled in when
		// absent.
		Enumeration<String> initParameterNames = servletContext.getInitParameterNames();
		while (initParameterNames.hasMoreElements()) {
			String name = (String) initParameterNames.nextElement();
			setProperty(name, servletContext.getInitParameter(name));
		}
		// 获取并设置应用的目录
		String applicationDirectory = servletContext.getRealPath("/");
		// getRealPath returns null when the container cannot map the root to a file-system path;
		// the directory entry is then left as the init parameters set it.
		if (applicationDirectory != null) {
			setProperty(APPLICATION_DIRECTORY_PROPERTY, applicationDirectory);
		}
		// 获取并设置应用的在web server中的路径
		// res start with / or empty
		String contextPath = servletContext.getContextPath();
		setProperty(APPLICATION_PATH_PROPERTY, contextPath);
		// 计算应用的别名
		if (StringUtils.isBlank(contextPath) || ("/").equals(contextPath)) {
			setProperty(APPLICATION_ALIAS_PROPERTY, "ROOT");
		} else {
			setProperty(APPLICATION_ALIAS_PROPERTY, contextPath.substring(1));
		}
		if (!containsKey(APPLICATION_NAME_PROPERTY)) {
			setProperty(APPLICATION_NAME_PROPERTY, getProperty(APPLICATION_ALIAS_PROPERTY));
		}
		// The parent's init runs only after every property is in place.
		super.init();
	}
}
