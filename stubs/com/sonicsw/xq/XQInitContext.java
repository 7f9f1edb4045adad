/*
 * Stand-in for the XQInitContext interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * What the container hands to XQService.init().
 */
public interface XQInitContext
{
	/**
	 * @return the init parameters of the service
	 */
	XQParameters getParameters();

	/**
	 * @return the log of the service
	 */
	XQLog getLog();
}
