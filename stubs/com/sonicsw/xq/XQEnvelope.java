/*
 * Stand-in for the XQEnvelope interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

import java.util.Iterator;

/**
 * A message and the addresses it goes to.
 */
public interface XQEnvelope
{
	/**
	 * @return the message
	 */
	XQMessage getMessage();

	/**
	 * @return the addresses
	 */
	Iterator<String> getAddresses();
}
