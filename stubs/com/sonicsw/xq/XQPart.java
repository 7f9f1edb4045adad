/*
 * Stand-in for the XQPart interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * A part of a message: its content and content type.
 */
public interface XQPart
{
	/**
	 * @return the content
	 */
	Object getContent();

	/**
	 * @param content
	 * @param contentType
	 */
	void setContent(Object content, String contentType);
}
