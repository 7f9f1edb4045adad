/*
 * Stand-in for the service context that Sonic ESB's container hands to XQService.service():
 * the incoming envelopes, and the outgoing ones the service adds.
 */
package esb;

import com.sonicsw.xq.XQEnvelope;
import com.sonicsw.xq.XQServiceContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The incoming and outgoing envelopes of one call to XQService.service().
 */
public class ServiceContext implements XQServiceContext
{
	private Iterator<XQEnvelope> incoming = null;
	private List<XQEnvelope> outgoing = new ArrayList<XQEnvelope>();

	/**
	 * @param incoming the envelopes handed to the service
	 */
	public ServiceContext(List<XQEnvelope> incoming)
	{
		this.incoming = incoming.iterator();
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQServiceContext#hasNextIncoming()
	 */
	public boolean hasNextIncoming()
	{
		return incoming.hasNext();
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQServiceContext#getNextIncoming()
	 */
	public XQEnvelope getNextIncoming()
	{
		return incoming.next();
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQServiceContext#addOutgoing(com.sonicsw.xq.XQEnvelope)
	 */
	public void addOutgoing(XQEnvelope env)
	{
		outgoing.add(env);
	}

	/**
	 * @return the envelopes the service passed on
	 */
	public List<XQEnvelope> getOutgoing()
	{
		return outgoing;
	}
}
