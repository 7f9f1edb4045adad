/*
 * Stand-in for the XQMessageException class of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables and the stand-in container call.
 */
package com.sonicsw.xq;

/**
 * Thrown when a message cannot be read or changed.
 */
public class XQMessageException extends Exception
{
	/**
	 * @param message
	 */
	public XQMessageException(String message)
	{
		super(message);
	}
}
