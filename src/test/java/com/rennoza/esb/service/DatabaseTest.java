/*
 * Tests Database's static update and query helpers directly, with updates enabled.
 */
package com.rennoza.esb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Database's helpers, with updates enabled. Database keeps its first connection for the JVM.
 */
class DatabaseTest
{
	@Test
	void updateRunsWhenEnabledAndQueryAnswersFirstColumnOfFirstRow()
	{
		// The last argument enables updates.
		Database.getInstance("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:database", "SA", "", true);
		assertEquals("Success!", Database.update("CREATE TABLE CITY (NAME VARCHAR(16), CODE CHAR(2))"));
		assertEquals("Success!", Database.update("INSERT INTO CITY VALUES ('Utrecht', 'NL')"));
		assertEquals("Success!", Database.update("INSERT INTO CITY VALUES ('Antwerp', 'BE')"));
		// Ordered by NAME, 'Antwerp' comes first. Only its first column is answered, so 'BE' is
		// dropped.
		assertEquals("Antwerp", Database.query("SELECT NAME, CODE FROM CITY ORDER BY NAME"));
	}
}
