/*
 * Exposes a shared JDBC database to a Sonic ESB service, which runs SQL updates and table dumps
 * requested in XML inside each incoming message. init reads connection settings and obtains the
 * Database singleton, and destroy shuts it down. Between them, service hands the first part of
 * each envelope to executeUpdates and then to executeDumps. Both parse that text separately with
 * the same hardened parser and select elements by XPath. Any dump text is appended as a new
 * plain-text part, and the envelope is forwarded only when it still has addresses.
 */
package com.rennoza.esb.service;

import com.sonicsw.xq.XQEnvelope;
import com.sonicsw.xq.XQInitContext;
import com.sonicsw.xq.XQLog;
import com.sonicsw.xq.XQMessage;
import com.sonicsw.xq.XQMessageException;
import com.sonicsw.xq.XQParameters;
import com.sonicsw.xq.XQPart;
import com.sonicsw.xq.XQService;
import com.sonicsw.xq.XQServiceContext;
import com.sonicsw.xq.XQServiceException;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 
 * This class is a simple POJO service responsible for maintaining cache tables in a database.
 * 
 * Layout of input message for UpdateTables:
 * <CacheTables>
 * 		<UpdateTables>
 * 			<Statement>SQL Statement Here</Statement>
 * 		</UpdateTables>
 * 
 * Layout of input message for DumpContents:
 * <CacheTables>
 * 		<DumpContents>
 * 			<Table>TableName goes here</Table>
 * 		</DumpContents>
 *
 */
public class CacheTables implements XQService {
 
	/**
	 * Init Parameters used in this class.
	 */
	public static final String PARAM_DRIVERNAME = "driverName";
	public static final String PARAM_CONNECTIONSTRING = "connectionString";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	/**
	 * Parsed in init with new Boolean(String), so only a case-insensitive "true" enables it; a
	 * missing value gives false.
	 */
	public static final String PARAM_ENABLEUPDATEHELPER = "enableUpdateHelper";
	
	// Class Variables
	private XQLog m_xqLog = null;
	/**
	 * Refers to the process-wide Database singleton, so every service instance in the same JVM
	 * shares one connection.
	 */
	private Database cacheDatabase = null;
	private String instanceName = null;
	/**
	 * Holds "[serviceName] ", which is put in front of most log lines so output from several
	 * instances can be told apart.
	 */
	private String logPrefix = null;
	
    /* (non-Javadoc)
	 * @see com.sonicsw.xq.XQService#init(com.sonicsw.xq.XQInitContext)
	 */
	public void init(XQInitContext initialContext) throws XQServiceException {
		XQParameters params = initialContext.getParameters();
        
        // The container-supplied service name; it feeds only the log prefix.
        instanceName = params.getParameter("SonicXQ.ServiceName", 1);
        
        // Get Database connection parameters
        String driverName =           params.getParameter(PARAM_DRIVERNAME, 1);
        String connectionString =     params.getParameter(PARAM_CONNECTIONSTRING, 1);
        String username =             params.getParameter(PARAM_USERNAME, 1);
        String password =             params.getParameter(PARAM_PASSWORD, 1);
        boolean allowUpdates = new Boolean(params.getParameter(PARAM_ENABLEUPDATEHELPER, 1)).booleanValue();
        
        //set up the log prefix
        logPrefix = new StringBuffer("[").append(instanceName).append("] ").toString();
        
        m_xqLog = initialContext.getLog();
		m_xqLog.logInformation(new StringBuffer(logPrefix).append("Initializing ...").toString());
		
		// Instantiate the database connection
		m_xqLog.logInformation(new StringBuffer(logPrefix).append("Initializing the database ...").toString());
		// getInstance uses these arguments only on its first call while no instance exists; later
		// calls return the existing object and ignore them. Driver or connection failures are
		// printed, not thrown, so init still succeeds with an unusable connection.
		cacheDatabase = Database.getInstance(driverName,
                                          connectionString,
                                          username,
                                          password,
                                          allowUpdates);
		// Logs the names of all tables of type TABLE, or "No tables found." if the metadata lookup
		// throws SQLException.
		m_xqLog.logDebug(cacheDatabase.getDatabaseInfo());
	
	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQService#service(com.sonicsw.xq.XQServiceContext)
	 */
	public void service(XQServiceContext ctx) throws XQServiceException {
		if (ctx == null) {
	        throw new XQServiceException("Service Context cannot be null.");
	    }
	    
	    XQEnvelope env = null;
	    
	    // Drains every queued envelope in this call; each is handled on its own.
	    while (ctx.hasNextIncoming()) {
	        
	        env = ctx.getNextIncoming();
	        if (env != null) {
	            
	            XQMessage msg = env.getMessage();
	            try {
	            	String dumpResult = null;
	            
	                int iPartCnt = msg.getPartCount();
	                
	                if (iPartCnt > 1) {
	                	// Only logs the warning; any later parts are left untouched and still
	                	// travel with the message.
	                	m_xqLog.logWarning(new StringBuffer(logPrefix).append("A multipart message has been submitted, only part 0 will be used.").toString());  
	                }
	                
	                XQPart prt = msg.getPart(0);
	                // Updates run before dumps, so a dump in the same message already shows the
	                // effect of its statements.
	                executeUpdates(prt);
	                dumpResult = executeDumps(prt);
	                // executeDumps never returns null; the result is empty when no Table element
	                // exists or when the first table fails before any text is appended.
	                if (dumpResult.length() > 0)
	                {
		                // The dump goes into a new part, so part 0 keeps the original request
		                // unchanged.
		                XQPart dumpPart = msg.createPart();
		                dumpPart.setContent(dumpResult, "text/plain");
		                msg.addPart(dumpPart);
	                }
	                
	            } catch (XQMessageException me) {
	                throw new XQServiceException("Exception accessing XQMessage: "
	                                             + me.getMessage(), me);
	            }

	            // Output the envelope if it has any addresses
	            Iterator addressList = env.getAddresses();
	            
	           	// Envelopes without addresses are consumed silently and never sent on.
	           	if (addressList.hasNext()) {
		            ctx.addOutgoing(env);
	           	}
	            
	        }
	    }

	}

	/* (non-Javadoc)
	 * @see com.sonicsw.xq.XQService#destroy()
	 */
	public void destroy() {
		// Any failure, including an unusable connection, is caught and logged at information
		// level, so destroy never throws. Database.shutdown issues SHUTDOWN, closes the connection
		// and clears the singleton, so a later getInstance connects again.
		try {
			m_xqLog.logInformation(new StringBuffer(logPrefix).append("Stopping the database ...").toString());
			cacheDatabase.shutdown();
			m_xqLog.logInformation(new StringBuffer(logPrefix).append("Successfully stopped the database.").toString());
		} catch (Exception e) {
			m_xqLog.logInformation(new StringBuffer(logPrefix).append("Error stopping the database: ").append(e.getMessage()).toString());
		}

	}
	
	/**
	 * Parses the input without resolving external entities.
	 * 
	 * @param inputSource
	 * @return the parsed document
	 * @throws Exception
	 */
	private static Document parseSecurely(InputSource inputSource) throws Exception
	{
		// Namespace-aware parsing with external general and parameter entities disabled and entity
		// references left unexpanded.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder().parse(inputSource);
	}
	
	/**
	 * Uses XPath to parse and create the statements to execute from the XQPart.
	 * 
	 * @param part
	 */
	private void executeUpdates(XQPart part)
	{
		// A new reader is built from the part content because each parse consumes its InputSource;
		// executeDumps builds its own the same way.
		InputSource inputSource = new InputSource(new StringReader(part.getContent().toString()));
		
		XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        String statementResult = "";
        int invalidResults = 0;
        
		String expression = "/CacheTables/UpdateTables/Statement/text()";
		
        try {
			NodeList statements = (NodeList) xpath.evaluate(expression, parseSecurely(inputSource), XPathConstants.NODESET);
			
			if (statements.getLength() > 0)
			{
				m_xqLog.logInformation(new StringBuffer(logPrefix).append("Executing UpdateTables statements ...").toString());
				for (int i = 0; i < statements.getLength(); i++)
				{
					m_xqLog.logDebug(statements.item(i).getNodeValue());
					// protectedUpdate does not read the allowUpdates flag. It catches SQLException
					// itself and returns "Error: ..." text, so one bad statement does not stop the
					// loop.
					statementResult = cacheDatabase.protectedUpdate(statements.item(i).getNodeValue());
					
					// Only the exact string "Success!" counts as success; anything else is counted
					// as invalid.
					if (statementResult.equals("Success!"))
					{
						m_xqLog.logDebug(statementResult);
					}
					else
					{
						m_xqLog.logWarning(statementResult);
						invalidResults++;
					}
					
				}
				
				// With three statements of which one fails, this logs "3 update statement(s)
				// executed." followed by a warning "1 invalid statements(s) encountered.".
				m_xqLog.logInformation(new StringBuffer(logPrefix).append(statements.getLength()).append(" update statement(s) executed.").toString());
				
				if (invalidResults > 0)
				{
					m_xqLog.logWarning(new StringBuffer(logPrefix).append(invalidResults).append(" invalid statements(s) encountered.").toString());
				}
				else
				{
					m_xqLog.logInformation(new StringBuffer(logPrefix).append(invalidResults).append(" invalid statements(s) encountered.").toString());
				}
				
			}
			
		} catch (Exception e) {
			// Reached mainly on parse or XPath errors; statements executed before a failure stay
			// applied.
			m_xqLog.logWarning(new StringBuffer(logPrefix).append("Unable to execute UpdateTables: ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Uses XPath to parse the XQPart and creates the tables to dump. The results are returned as a String to be placed back on the XQPart.
	 * 
	 * @param part
	 * @return
	 */
	private String executeDumps(XQPart part)
	{
		InputSource inputSource = new InputSource(new StringReader(part.getContent().toString()));
		
		XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        StringBuffer dumpResult = new StringBuffer();
        
		String expression = "/CacheTables/DumpContents/Table/text()";
		
        try {
			NodeList tables = (NodeList) xpath.evaluate(expression, parseSecurely(inputSource), XPathConstants.NODESET);
			
			for (int i = 0; i < tables.getLength(); i++)
			{
				m_xqLog.logDebug(tables.item(i).getNodeValue());
				// Each table yields its name, a dashed line, one tab-separated line per row,
				// another dashed line and a blank line. A table "T" with rows (a,b) and (c,d)
				// gives "T\n----...\na\tb\nc\td\n----...\n\n".
				dumpResult.append(tables.item(i).getNodeValue()).append("\n");
				dumpResult.append("----------------------------------------\n");
				// dump throws SQLException, for example for an unknown table. That jumps to the
				// catch, ends the loop and leaves this table's name and first dashed line in the
				// output.
				dumpResult.append(cacheDatabase.dump(tables.item(i).getNodeValue()));
				dumpResult.append("----------------------------------------\n\n");
				
			}
		
			
		} catch (Exception e) {
			m_xqLog.logWarning(new StringBuffer(logPrefix).append("Unable to execute DumpContents: ").append(e.getMessage()).toString());
		}
		return dumpResult.toString();
	}
}
