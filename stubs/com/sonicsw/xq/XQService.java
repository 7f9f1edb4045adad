/*
 * Stand-in for the XQService interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * A service that the ESB container creates, starts, hands messages to and stops.
 */
public interface XQService
{
	/**
	 * Called once by the container before any message is handed to the service.
	 * 
	 * @param initialContext
	 * @throws XQServiceException
	 */
	void init(XQInitContext initialContext) throws XQServiceException;

	/**
	 * Handles the incoming envelopes of the context.
	 * 
	 * @param ctx
	 * @throws XQServiceException
	 */
	void service(XQServiceContext ctx) throws XQServiceException;

	/**
	 * Called once by the container when it stops the service.
	 */
	void destroy();
}
