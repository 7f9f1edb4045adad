/*
 * Stand-in for a message of Sonic ESB: a list of parts.
 */
package esb;

import com.sonicsw.xq.XQMessage;
import com.sonicsw.xq.XQMessageException;
import com.sonicsw.xq.XQPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of parts, in the order they were added.
 */
public class Message implements XQMessage
{
	private List<XQPart> parts = new ArrayList<XQPart>();

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQMessage#getPartCount()
	 */
	public int getPartCount()
	{
		return parts.size();
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQMessage#getPart(int)
	 */
	public XQPart getPart(int index) throws XQMessageException
	{
		if (index < 0 || index >= parts.size())
		{
			throw new XQMessageException(new StringBuffer("No part at index ").append(index).toString());
		}
		return parts.get(index);
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQMessage#createPart()
	 */
	public XQPart createPart()
	{
		return new Part();
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQMessage#addPart(com.sonicsw.xq.XQPart)
	 */
	public void addPart(XQPart part)
	{
		parts.add(part);
	}
}
