/*
 * Stand-in for the Sonic ESB container, which cannot be had here. It creates the service that a
 * properties file names, calls init() once with the init parameters of that file, hands each
 * message file to service() in an envelope addressed to the service's exit, prints every part of
 * every outgoing envelope, and calls destroy() at the end.
 *
 * Usage: esb.Container service.properties [message.xml ...]
 */
package esb;

import com.sonicsw.xq.XQEnvelope;
import com.sonicsw.xq.XQMessage;
import com.sonicsw.xq.XQMessageException;
import com.sonicsw.xq.XQPart;
import com.sonicsw.xq.XQService;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Runs one service over a list of message files.
 */
public class Container
{
	/**
	 * Properties of the service besides its init parameters.
	 */
	public static final String PROPERTY_SERVICECLASS = "service.class";
	public static final String PROPERTY_EXIT = "service.exit";

	/**
	 * @param args the properties file of the service, then the message files
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		Properties config = new Properties();
		Reader reader = new FileReader(args[0], StandardCharsets.UTF_8);
		config.load(reader);
		reader.close();

		XQService service = (XQService) Class.forName(config.getProperty(PROPERTY_SERVICECLASS)).getDeclaredConstructor().newInstance();
		service.init(new InitContext(config, new Log(System.out)));
		try
		{
			for (int i = 1; i < args.length; i++)
			{
				String text = new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8);
				ServiceContext ctx = new ServiceContext(Collections.<XQEnvelope>singletonList(envelope(text, config.getProperty(PROPERTY_EXIT))));
				service.service(ctx);
				print(ctx.getOutgoing());
			}
		}
		finally
		{
			service.destroy();
		}
	}

	/**
	 * Puts the text as part 0 (text/xml) of a new message, in an envelope with the given addresses.
	 * 
	 * @param text
	 * @param addresses
	 * @return the envelope
	 */
	public static Envelope envelope(String text, String... addresses)
	{
		Message message = new Message();
		XQPart part = message.createPart();
		part.setContent(text, "text/xml");
		message.addPart(part);
		return new Envelope(message, Arrays.asList(addresses));
	}

	/**
	 * Prints every part of every envelope.
	 * 
	 * @param outgoing
	 * @throws XQMessageException
	 */
	private static void print(List<XQEnvelope> outgoing) throws XQMessageException
	{
		for (XQEnvelope env : outgoing)
		{
			StringBuffer addresses = new StringBuffer();
			for (Iterator<String> i = env.getAddresses(); i.hasNext();)
			{
				addresses.append(" ").append(i.next());
			}
			System.out.println(new StringBuffer("==== Outgoing envelope to").append(addresses).toString());
			XQMessage message = env.getMessage();
			for (int i = 0; i < message.getPartCount(); i++)
			{
				Part part = (Part) message.getPart(i);
				System.out.println(new StringBuffer("==== Part ").append(i).append(" (").append(part.getContentType()).append(")").toString());
				System.out.println(part.getContent());
			}
		}
	}
}
