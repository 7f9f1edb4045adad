/*
 * Stand-in for an envelope of Sonic ESB: a message and the addresses it goes to.
 */
package esb;

import com.sonicsw.xq.XQEnvelope;
import com.sonicsw.xq.XQMessage;

import java.util.Iterator;
import java.util.List;

/**
 * A message and its addresses.
 */
public class Envelope implements XQEnvelope
{
	private XQMessage message = null;
	private List<String> addresses = null;

	/**
	 * @param message
	 * @param addresses
	 */
	public Envelope(XQMessage message, List<String> addresses)
	{
		this.message = message;
		this.addresses = addresses;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQEnvelope#getMessage()
	 */
	public XQMessage getMessage()
	{
		return message;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQEnvelope#getAddresses()
	 */
	public Iterator<String> getAddresses()
	{
		return addresses.iterator();
	}
}
