/*
 * Tests that CacheTables runs the UpdateTables statements of an incoming XML message, appends a
 * dump of named tables as a text part, logs its results and shuts the database down on destroy.
 * Every test shares one service and one in-memory database, so each test creates its own table
 * name, and log assertions only see the current test's lines.
 */
package com.rennoza.esb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sonicsw.xq.XQEnvelope;
import com.sonicsw.xq.XQPart;
import com.sonicsw.xq.XQServiceException;

import esb.Container;
import esb.InitContext;
import esb.Log;
import esb.Part;
import esb.ServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives CacheTables through the stand-in container's classes, on an in-memory database.
 * The service is started once for the class and stopped by the last test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CacheTablesTest
{
	/**
	 * The service and the check connection open this same in-memory database.
	 */
	private static final String URL = "jdbc:hsqldb:mem:cachetables";
	/**
	 * The separator expected above and below the rows of a dump.
	 */
	private static final String LINE = "----------------------------------------\n";
	/**
	 * Collects every line the service logs. It is reset before each test.
	 */
	private static ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static CacheTables service = new CacheTables();
	/**
	 * Opened before the service starts. It creates EXISTING and later proves the database was shut
	 * down.
	 */
	private static Connection check = null;
	/**
	 * Copied in start(), because the first clearLog() empties the buffer.
	 */
	private static String initLog = null;
	/**
	 * Kept so the last test can start the service again with the same parameters.
	 */
	private static InitContext context = null;

	@BeforeAll
	static void start() throws Exception
	{
		check = DriverManager.getConnection(URL, "SA", "");
		check.createStatement().execute("CREATE TABLE EXISTING (ID INT)");

		Properties params = new Properties();
		params.setProperty("SonicXQ.ServiceName", "Cache");
		params.setProperty(CacheTables.PARAM_DRIVERNAME, "org.hsqldb.jdbcDriver");
		params.setProperty(CacheTables.PARAM_CONNECTIONSTRING, URL);
		params.setProperty(CacheTables.PARAM_USERNAME, "SA");
		params.setProperty(CacheTables.PARAM_PASSWORD, "");
		// With the helper off, Database.update refuses to run anything; updateHelperIsDisabled
		// relies on this.
		params.setProperty(CacheTables.PARAM_ENABLEUPDATEHELPER, "false");
		context = new InitContext(params, new Log(new PrintStream(log, true)));
		service.init(context);
		// Taken before clearLog() resets the buffer.
		initLog = log.toString();
	}

	@BeforeEach
	void clearLog()
	{
		log.reset();
	}

	private static ServiceContext send(XQEnvelope env) throws XQServiceException
	{
		ServiceContext ctx = new ServiceContext(Collections.singletonList(env));
		service.service(ctx);
		return ctx;
	}

	/**
	 * Database.query answers the first column of the first row as a string, or text starting with
	 * "Error: " when the query fails, for example on a missing table.
	 */
	private static String count(String table)
	{
		return Database.query("SELECT COUNT(*) FROM " + table);
	}

	@Test
	void startConnectsAndLogsTablesFound()
	{
		// The "[Cache]" prefix matches the SonicXQ.ServiceName parameter set in start().
		assertTrue(initLog.contains("[Cache] Initializing the database ..."));
		assertTrue(initLog.contains("The following tables were found in the database:\n EXISTING"));
	}

	@Test
	void updateTablesRunsEachStatement() throws Exception
	{
		ServiceContext ctx = send(Container.envelope("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE UPD (ID INT)</Statement>"
			+ "<Statement>INSERT INTO UPD VALUES (1)</Statement>"
			+ "</UpdateTables></CacheTables>", "exit"));
		assertEquals("1", count("UPD"));
		assertTrue(log.toString().contains("INFO    [Cache] 0 invalid statements(s) encountered."));
		// Only part 0 remains, because no DumpContents asked for a dump part.
		assertEquals(1, ctx.getOutgoing().get(0).getMessage().getPartCount());
	}

	@Test
	void badStatementIsCountedAndOthersStillRun() throws Exception
	{
		send(Container.envelope("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE BAD (ID INT)</Statement>"
			+ "<Statement>INSERT INTO NOSUCH VALUES (1)</Statement>"
			+ "<Statement>INSERT INTO BAD VALUES (1)</Statement>"
			+ "</UpdateTables></CacheTables>", "exit"));
		// BAD still gets its row, so a failing statement does not stop the ones after it.
		assertEquals("1", count("BAD"));
		assertTrue(log.toString().contains("WARNING Error: user lacks privilege or object not found: NOSUCH"));
		// The failed statement is still counted among the three executed.
		assertTrue(log.toString().contains("3 update statement(s) executed."));
		// The count is logged as a warning when it is above zero and as information when it is
		// zero.
		assertTrue(log.toString().contains("WARNING [Cache] 1 invalid statements(s) encountered."));
	}

	@Test
	void dumpContentsAppendsTextPart() throws Exception
	{
		ServiceContext ctx = send(Container.envelope("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE DMP (ID INT, NAME VARCHAR(8))</Statement>"
			+ "<Statement>INSERT INTO DMP VALUES (1, 'one')</Statement>"
			+ "<Statement>INSERT INTO DMP VALUES (2, 'two')</Statement>"
			+ "</UpdateTables><DumpContents><Table>DMP</Table></DumpContents></CacheTables>", "exit"));
		// The dump is part 1, after the incoming part 0. The dump sees DMP because UpdateTables
		// ran first.
		Part dump = (Part) ctx.getOutgoing().get(0).getMessage().getPart(1);
		assertEquals("text/plain", dump.getContentType());
		// The rows (1,'one') and (2,'two') give "1\tone\n2\ttwo\n": columns are split by tabs and
		// each row ends in a newline.
		assertEquals("DMP\n" + LINE + "1\tone\n2\ttwo\n" + LINE + "\n", dump.getContent());
	}

	@Test
	void dumpOfMissingTableIsLogged() throws Exception
	{
		send(Container.envelope("<CacheTables><DumpContents><Table>NOSUCH</Table></DumpContents></CacheTables>", "exit"));
		// A failing dump is only logged, so the call returns without an exception.
		assertTrue(log.toString().contains("WARNING [Cache] Unable to execute DumpContents: "));
	}

	@Test
	void envelopeGoesOutOnlyWithAddresses() throws Exception
	{
		String xml = "<CacheTables><DumpContents><Table>EXISTING</Table></DumpContents></CacheTables>";
		assertEquals(1, send(Container.envelope(xml, "exit")).getOutgoing().size());
		assertEquals(0, send(Container.envelope(xml)).getOutgoing().size());
	}

	@Test
	void multipartMessageUsesPartZero() throws Exception
	{
		XQEnvelope env = Container.envelope("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE MULTI (ID INT)</Statement>"
			+ "</UpdateTables></CacheTables>", "exit");
		XQPart other = env.getMessage().createPart();
		other.setContent("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE OTHER (ID INT)</Statement>"
			+ "</UpdateTables></CacheTables>", "text/xml");
		env.getMessage().addPart(other);
		send(env);
		// A result of "0" shows MULTI exists. An error for OTHER shows part 1 was never read.
		assertTrue(log.toString().contains("WARNING [Cache] A multipart message has been submitted, only part 0 will be used."));
		assertEquals("0", count("MULTI"));
		assertTrue(count("OTHER").startsWith("Error: "));
	}

	@Test
	void nullServiceContextIsRefused()
	{
		assertThrows(XQServiceException.class, () -> service.service(null));
	}

	@Test
	void updateHelperIsDisabled()
	{
		assertEquals("Error: Updates are disabled.", Database.update("CREATE TABLE HELPER (ID INT)"));
		// The refused statement never ran, so HELPER does not exist.
		assertTrue(count("HELPER").startsWith("Error: "));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stopShutsTheDatabaseDown() throws Exception
	{
		service.destroy();
		assertTrue(log.toString().contains("INFO    [Cache] Successfully stopped the database."));
		// The check connection also fails, so the database itself was shut down and not just the
		// service's connection.
		assertThrows(SQLException.class, () -> check.createStatement().executeQuery("SELECT * FROM EXISTING"));

		// Started again in the same runtime, the service connects again
		service.init(context);
		send(Container.envelope("<CacheTables><UpdateTables>"
			+ "<Statement>CREATE TABLE AGAIN (ID INT)</Statement>"
			+ "</UpdateTables></CacheTables>", "exit"));
		// "0" rather than an "Error: " text shows queries reach a live database after the restart.
		assertEquals("0", count("AGAIN"));
		service.destroy();
	}
}
