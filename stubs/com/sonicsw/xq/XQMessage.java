/*
 * Stand-in for the XQMessage interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * A message of one or more parts.
 */
public interface XQMessage
{
	/**
	 * @return the number of parts
	 */
	int getPartCount();

	/**
	 * @param index
	 * @return the part at the index
	 * @throws XQMessageException when there is no part at the index
	 */
	XQPart getPart(int index) throws XQMessageException;

	/**
	 * @return a new part, not yet added to the message
	 */
	XQPart createPart();

	/**
	 * Adds the part after the last one.
	 * 
	 * @param part
	 */
	void addPart(XQPart part);
}
