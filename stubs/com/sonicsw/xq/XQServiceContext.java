/*
 * Stand-in for the XQServiceContext interface of Sonic ESB's XQ API, which cannot be had here.
 * Only the members that CacheTables calls.
 */
package com.sonicsw.xq;

/**
 * What the container hands to XQService.service(): the incoming envelopes, and where the outgoing ones go.
 */
public interface XQServiceContext
{
	/**
	 * @return true while an incoming envelope is left
	 */
	boolean hasNextIncoming();

	/**
	 * @return the next incoming envelope
	 */
	XQEnvelope getNextIncoming();

	/**
	 * Passes an envelope on to its addresses.
	 * 
	 * @param env
	 */
	void addOutgoing(XQEnvelope env);
}
