/*
 * Stand-in for a message part of Sonic ESB: its content and content type.
 */
package esb;

import com.sonicsw.xq.XQPart;

/**
 * A part of a message.
 */
public class Part implements XQPart
{
	private Object content = null;
	private String contentType = null;

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQPart#getContent()
	 */
	public Object getContent()
	{
		return content;
	}

	/**
	 * @return the content type
	 */
	public String getContentType()
	{
		return contentType;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQPart#setContent(java.lang.Object, java.lang.String)
	 */
	public void setContent(Object content, String contentType)
	{
		this.content = content;
		this.contentType = contentType;
	}
}
