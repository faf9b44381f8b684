/*
 * Builds MySQL DDL and information_schema lookup statements as plain strings; it runs nothing and
 * keeps no state. The ALTER statements prefix column names with an underscore, so column price
 * becomes _price, while the lookups compare the name exactly as passed. Most arguments go through
 * Guava checkNotNull, which throws NullPointerException on null. The rest are concatenated as
 * given, so a null there appears as the text null.
 */
package org.nornevio.entitystore.hibernate;

import com.google.common.base.Preconditions;

/**
 * It provides methods building sql for repository concepts.
 * Such as adding a table, checking for a column in table
 *
 */
public class DdlGenerationUtil {
	
	public String databaseCreationSql(final String dbName){
		// For example, shop gives CREATE DATABASE IF NOT EXISTS shop.
		return "CREATE DATABASE IF NOT EXISTS " + Preconditions.checkNotNull(dbName);
	}

	/**
	 * Returns the sql query for creating table
	 * @param db : name of db
	 * @param table : name of the table to be created
	 * @param id : having id column for table or not
	 */
	public String tableCreationSql(final String db, final String table, final boolean id) {

		// With id, the table gets an auto-increment BIGINT primary key named id; without it, the
		// statement has no column list, as in CREATE TABLE shop.orders.
		if (id) {
			return "CREATE TABLE " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(table)
					+ "(id BIGINT(20) NOT NULL AUTO_INCREMENT, PRIMARY KEY(id))";
		} else {
			return "CREATE TABLE " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(table);
		}
	}

	public String columnCreationSql(final String db, final String table, final String column, String type, final String size) {

		String parent = Preconditions.checkNotNull(table, "table name cannot be null");
		String name = Preconditions.checkNotNull(column, "column name cannot be null");
		type = Preconditions.checkNotNull(type, "type  cannot be null");

		// db is not checked here. For example, (shop, orders, price, DECIMAL, 10,2) gives ALTER
		// TABLE shop.orders ADD _price DECIMAL(10,2), and a null size leaves the type bare.
		String base = "ALTER TABLE " + db + "." + parent + " ADD _" + name + " " + type;
		if (size != null) {
			base += "(" + size + ")";
		}
		return base;		
	}
	
	public String databaseCheckSql(final String db){
		// Returns a row only when the schema exists.
		return "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = '" + db + "'";
	}

	public String tableCheckSql(final String db, final String table){

		return "SELECT * FROM information_schema.TABLES WHERE TABLE_SCHEMA = '" + Preconditions.checkNotNull(db)
				+ "' AND TABLE_NAME = '" + Preconditions.checkNotNull(table) + "'";

	}

	public String columnCheckSql(final String db, final String table, final String column){

		return "SELECT * FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '" + Preconditions.checkNotNull(db)
				+ "' AND TABLE_NAME = '" + Preconditions.checkNotNull(table) + "' AND COLUMN_NAME = '" + Preconditions.checkNotNull(column)
				+ "'";
	}

	public String alterColumnTypeSql(final String db, final String table, final String oldName, final String newType, final String newSize) {

		// For example, (shop, orders, qty, INT, null) gives ALTER TABLE shop.orders MODIFY COLUMN
		// _qty INT.
		String base = "ALTER TABLE " + db + "." + table + " MODIFY COLUMN _" + oldName + " " + newType;
		if (newSize != null) {
			base += "(" + newSize + ")";
		}
		return base;

	}

	public String renameColumnSql(final String db, final String table,final String oldName, final String newName,
			final String newType, final String newSize) {

		// CHANGE renames and retypes in one statement, so the type must be given even for a plain
		// rename; both names get the underscore.
		String base = "ALTER TABLE " + db + "." + table + " CHANGE _" + oldName + " _" + newName + " " + newType;
		if (newSize != null) {
			base += "(" + newSize + ")";
		}
		return base;

	}

	public String findColumnTypeSql(final String db, final String table, final String column){
		// Unlike the other lookups, column is not null-checked.
		return "SELECT COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '" + Preconditions.checkNotNull(db)
				+ "' AND TABLE_NAME = '" + Preconditions.checkNotNull(table) + "' AND COLUMN_NAME = '" + column + "'";
	}

	public String deleteDatabaseSql(final String db){
		return "DROP DATABASE IF EXISTS " + Preconditions.checkNotNull(db);
	}

	public String deleteTableSql(final String db, final String table){

		return "DROP TABLE IF EXISTS " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(table);

	}

	public String renameTableSql(final String db, final String tableold, final String tablenew){

		// Both names are qualified with the same db, so the rename stays within one database.
		return "RENAME table " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(tableold) + " to " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(tablenew);

	}

	public String deleteColumnSql(final String db, final String table, final String column){

		return "ALTER table " + Preconditions.checkNotNull(db) + "." + Preconditions.checkNotNull(table) + " DROP _" + Preconditions.checkNotNull(column);

	}

	public String columnCountSql(String databaseName, String table) {

		// The count comes back under the alias total_columns.
		return "SELECT COUNT(*) As total_columns FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '"
				+ Preconditions.checkNotNull(databaseName) + "' AND TABLE_NAME = '" + Preconditions.checkNotNull(table) + "'";

	}

}
