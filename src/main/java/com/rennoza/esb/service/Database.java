package com.rennoza.esb.service;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Note: This has been programmed solely to allow you to more easily create the example.
 * This is not something you want see implemented in a production environment.
 * 
 * Database settings are retrieved from initialization parameters of the service.
 * Example of usage: 		Database cacheDatabase = Database.getInstance("org.hsqldb.jdbcDriver", "jdbc:hsqldb:hsql://localhost:9001/", "sa", "", true);
 * 				 			this.getLog().logInformation(cacheDatabase.getDatabaseInfo());
 * 							existingTables = cacheDatabase.dump("systables");
 * This class is only intended to be used for prototyping and exploration into Sonic ESB.
 * 
 * Only a single instance can be used and all queries and
 * updates must take place from within this class.
 * 
 */
public class Database 
{
	/**
	 * These fields are static, so all services loaded by the same class loader share one
	 * connection and one update flag.
	 */
	private static Database instance = null;
	private static Connection conn = null;
	private static boolean allowUpdatesFlag = false;
    
	/**
	 * Constructor for Singleton pattern.
	 *
	 */
    protected Database() 
    {
    	
    }

    /* Static 'instance' method */
    public static Database getInstance(String driverName, String connectionString, String username, String password, boolean allowUpdates) 
    {
    	if (instance == null) 
    	{
    		// The instance is assigned before connecting, so a failed driver load or connection is
    		// only printed. Later calls get this same instance back without retrying.
    		instance = new Database();
    		
    		try 
    		{
                // Register the JDBC driver
                Class.forName(driverName);
            } 
            catch (Exception e) 
             {
                System.out.println(new StringBuffer("Error: Unable to find ").append(driverName).append(" class.").toString());
                e.printStackTrace();
                
            }
            
    		try
            {
                // Now we can get the connection from the DriverManager
                conn = DriverManager.getConnection(connectionString, username, password);
            } 
            catch (Exception e) 
             {
                System.out.println(new StringBuffer("Error: Unable to connect to ").append(connectionString).append(" using ").append(driverName).append(".").toString());
                e.printStackTrace();
                
            }
    		
        	// The flag is set only when the instance is first created.
        	allowUpdatesFlag = allowUpdates;
            
    	}
    	 
    	return instance;
    	
    }
    
    /**
     * Shuts down the database and closes the connection.
     * The next getInstance() connects again.
     * 
     * @throws SQLException
     */
    public void shutdown() throws SQLException
    {
    	 Statement st = conn.createStatement();
    	 // SHUTDOWN must be sent over the open connection, so it has to come before close.
    	 st.execute("SHUTDOWN");
    	 conn.close();
    	 instance = null;
    }
    
    /**
     * Updates are only allowed when the AllowUpdatesFlag is set.
     * 
     * @param expression
     * @return
     */
    public static synchronized String update(String expression) 
    {
        // Only this entry point checks the flag.
        if (allowUpdatesFlag)
        {
        	return protectedUpdate(expression);
        } 
        	
        return "Error: Updates are disabled.";
        	
        
    }
    
    /**
     * Updates the database without checking the AllowUpdatesFlag.
     * 
     * @param expression
     * @return
     */
    protected static synchronized String protectedUpdate(String expression) 
    {
        Statement st = null;
        String resultString = null;

        try
        {    
            st = conn.createStatement();         // Statements
            int i = st.executeUpdate(expression); // Run the query
            
            // For statements that return nothing, such as CREATE TABLE, the result is 0 and counts
            // as success. Only -1 is reported as an error.
            if (i == -1) {
            	resultString = new StringBuffer("Error: Unable to execute: ").append(expression).toString();
            } 
            else
            { 
            	resultString = "Success!";
            }
            st.close();    
        } 
        catch (SQLException e) 
        {
            resultString = new StringBuffer("Error: ").append(e.getMessage()).toString();
            
        }
        
        return resultString;
        
    }
    
    /**
     * Executes a select query on the database and returns the first column of the first row.
     * 
     * @param selectStatement
     * @return
     */
    public static synchronized String query(String selectStatement) 
    {
        Statement st = null;
        ResultSet rs = null;
        String resultString = null;

        try 
        {
            st = conn.createStatement();      	// Statement
            rs = st.executeQuery(selectStatement);		// Run the query
            
            // Get metadata information so we know what we're dealing with.
            ResultSetMetaData meta = rs.getMetaData(); 
            int columnCount = meta.getColumnCount(); // Count the number of columns
            Object o = null; 
            
        	if (columnCount < 1)
        	{
        		resultString = "Error: No results found";
        	}
        	else
            {
        	    rs.next();
                o = rs.getObject(1); // Pull the first column of the first row
                // A SQL NULL in the first column becomes the string "null".
                resultString = String.valueOf(o);  
            }
         	
        	st.close();
            
        } 
        catch (SQLException e) 
        {
        	resultString = new StringBuffer("Error: ").append(e.getMessage()).toString();
        	
        }
        return resultString;
        
    }
    
    /**
     * Retrieves basic information about this database connection.
     * 
     * @return
     */
    public static String getDatabaseInfo()
    {
    	String table;
    	StringBuffer databaseInfo = new StringBuffer("The following tables were found in the database:\n");
    	 
    	try
    	{
    		DatabaseMetaData dbm = conn.getMetaData();  
    		// Get all tables in the database  
    		String[] types = { "TABLE" };  
    		// The "%" pattern matches every name, and only type TABLE is listed, so views are left
    		// out. Output looks like "...database:\n ORDERS CUSTOMERS".
    		ResultSet rs = dbm.getTables(null, null, "%", types);  
    		while (rs.next()) 
    		{      
    			table = rs.getString("TABLE_NAME");  
    			databaseInfo.append(" ").append(table);
    		}
    	
    		
    	}
    	catch (SQLException e)
    	{
    		// If an error occurs, this text is appended after any names already collected.
    		databaseInfo.append("No tables found.");
    	
    	}
    	return databaseInfo.toString();
    }
    
    /**
     * Dumps the contents of a database table into a tab separated String.
     * 
     * @param tableName
     * @return
     * @throws SQLException
     */
    public static String dump(String tableName) throws SQLException 
    {
        PreparedStatement st = null;
        ResultSet rs = null;
        // A failure while preparing is thrown to the caller before the try block starts.
        st = conn.prepareStatement(new StringBuffer("select * from ").append(tableName).toString());         	// Statement
        try
        {
	        rs = st.executeQuery(); 						// Run the query
	         
	        // do the following on the rows
	        ResultSetMetaData meta   = rs.getMetaData(); 
	        int colmax = meta.getColumnCount();// How many columns?
	        int i; 
	        Object o; 
	        StringBuffer resultTable = new StringBuffer();
	
	        // Loop through the result set
	        while (rs.next()) 
	        {
	        	// JDBC columns are 1-based, hence i + 1. A row (1, NULL, "x") becomes
	        	// "1\tnull\tx\n". An empty table returns "".
	        	for (i = 0 ; i < colmax; ++i) 
	        	{
	        		o = rs.getObject(i + 1);    // Get column
	        		resultTable.append(String.valueOf(o)).append("\t");
	        	}
	        	// Drop the trailing tab
	        	resultTable.delete(resultTable.length()-1, resultTable.length());
	        	resultTable.append("\n");
	        }
	        return resultTable.toString();
        }
        finally
        {
        	st.close();	// Also closes the result set
        }
    }
	
}
