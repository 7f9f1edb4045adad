/*
 * Stand-in for the init context that Sonic ESB's container hands to XQService.init():
 * the service's init parameters, all held as strings, and its log.
 */
package esb;

import com.sonicsw.xq.XQInitContext;
import com.sonicsw.xq.XQLog;
import com.sonicsw.xq.XQParameters;

import java.util.Properties;

/**
 * The init parameters and log of a service.
 */
public class InitContext implements XQInitContext, XQParameters
{
	private Properties parameters = null;
	private XQLog log = null;

	/**
	 * @param parameters the init parameters, by name
	 * @param log
	 */
	public InitContext(Properties parameters, XQLog log)
	{
		this.parameters = parameters;
		this.log = log;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQInitContext#getParameters()
	 */
	public XQParameters getParameters()
	{
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQInitContext#getLog()
	 */
	public XQLog getLog()
	{
		return log;
	}

	/**
	 * Every parameter is held as a string, so the type is not used.
	 * 
	 * @see com.sonicsw.xq.XQParameters#getParameter(java.lang.String, int)
	 */
	public String getParameter(String name, int type)
	{
		return parameters.getProperty(name);
	}
}
