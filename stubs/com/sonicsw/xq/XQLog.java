/*
 * Stand-in for the XQLog interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * The log of a service.
 */
public interface XQLog
{
	/**
	 * @param message
	 */
	void logInformation(String message);

	/**
	 * @param message
	 */
	void logDebug(String message);

	/**
	 * @param message
	 */
	void logWarning(String message);
}
