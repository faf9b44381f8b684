/*
 * Runs each SQL string that DdlGenerationUtil builds on a real database through plain JDBC, in one
 * sequence on a scratch database. It creates the database and a table, adds, alters, renames and
 * drops a column, then renames and drops the table and the database. Existence checks pass when
 * their query returns a row.
 */
package org.nornevio.entitystore.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.nornevio.entitystore.example.EntityStoreExample;

class DdlGenerationUtilTest {

	private final DdlGenerationUtil ddl = new DdlGenerationUtil();

	@Test
	void statementsRunOnMariaDb() throws SQLException {
		Properties db = EntityStoreExample.settings();
		try (Connection connection = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"),
				db.getProperty("password")); Statement statement = connection.createStatement()) {
			// Dropping first clears a database left by an earlier run before it is created again.
			statement.execute(ddl.deleteDatabaseSql("ddl_test"));
			statement.execute(ddl.databaseCreationSql("ddl_test"));
			assertTrue(statement.executeQuery(ddl.databaseCheckSql("ddl_test")).next());
			statement.execute(ddl.tableCreationSql("ddl_test", "t", true));
			assertTrue(statement.executeQuery(ddl.tableCheckSql("ddl_test", "t")).next());

			statement.execute(ddl.columnCreationSql("ddl_test", "t", "age", "VARCHAR", "32"));
			// The column is created as "age" but found as "_age", so the generated SQL adds a
			// leading underscore to column names.
			assertTrue(statement.executeQuery(ddl.columnCheckSql("ddl_test", "t", "_age")).next());
			statement.execute(ddl.alterColumnTypeSql("ddl_test", "t", "age", "VARCHAR", "64"));
			assertEquals("varchar(64)", first(statement, ddl.findColumnTypeSql("ddl_test", "t", "_age")));
			statement.execute(ddl.renameColumnSql("ddl_test", "t", "age", "years", "INT", null));
			// INT is reported with the database's display width, as int(11).
			assertEquals("int(11)", first(statement, ddl.findColumnTypeSql("ddl_test", "t", "_years")));
			// The table starts with one column, so with _years there are 2.
			assertEquals("2", first(statement, ddl.columnCountSql("ddl_test", "t")));
			statement.execute(ddl.deleteColumnSql("ddl_test", "t", "years"));
			assertEquals("1", first(statement, ddl.columnCountSql("ddl_test", "t")));

			statement.execute(ddl.renameTableSql("ddl_test", "t", "t2"));
			assertTrue(statement.executeQuery(ddl.tableCheckSql("ddl_test", "t2")).next());
			statement.execute(ddl.deleteTableSql("ddl_test", "t2"));
			assertFalse(statement.executeQuery(ddl.tableCheckSql("ddl_test", "t2")).next());
			statement.execute(ddl.deleteDatabaseSql("ddl_test"));
			assertFalse(statement.executeQuery(ddl.databaseCheckSql("ddl_test")).next());
		}
	}

	/**
	 * Each executeQuery on the shared Statement closes the previous ResultSet, so the value is
	 * read here before the next call.
	 */
	private static String first(Statement statement, String query) throws SQLException {
		ResultSet rows = statement.executeQuery(query);
		assertTrue(rows.next());
		return rows.getString(1);
	}

}
