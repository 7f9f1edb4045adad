/*
 * Stand-in for the XQParameters interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * The init parameters of a service.
 */
public interface XQParameters
{
	/**
	 * @param name
	 * @param type the type the value is asked for in
	 * @return the value of the parameter, or null when it is not set
	 */
	String getParameter(String name, int type);
}
