/*
 * Stand-in for the log that Sonic ESB's container gives a service: prints each line with its level.
 */
package esb;

import com.sonicsw.xq.XQLog;

import java.io.PrintStream;

/**
 * Prints each line of the service's log with its level.
 */
public class Log implements XQLog
{
	private PrintStream out = null;

	/**
	 * @param out where the lines are printed
	 */
	public Log(PrintStream out)
	{
		this.out = out;
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQLog#logInformation(java.lang.String)
	 */
	public void logInformation(String message)
	{
		out.println(new StringBuffer("INFO    ").append(message).toString());
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQLog#logDebug(java.lang.String)
	 */
	public void logDebug(String message)
	{
		out.println(new StringBuffer("DEBUG   ").append(message).toString());
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQLog#logWarning(java.lang.String)
	 */
	public void logWarning(String message)
	{
		out.println(new StringBuffer("WARNING ").append(message).toString());
	}
}
