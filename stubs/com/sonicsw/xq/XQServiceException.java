/*
 * Stand-in for the XQServiceException class of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * Thrown by a service that cannot start or handle a message.
 */
public class XQServiceException extends Exception
{
	/**
	 * @param message
	 */
	public XQServiceException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public XQServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
