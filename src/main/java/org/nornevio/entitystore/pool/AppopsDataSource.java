/*
 * Pooling DataSource that hands out connections borrowed from its pool. When a
 * SchemaSettingsProvider is set and gives a non-empty schema, it switches each connection's
 * catalog to that schema before returning it.
 */
package org.nornevio.entitystore.pool;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.ObjectPool;

public class AppopsDataSource<C extends Connection> extends PoolingDataSource<C> {

  private SchemaSettingsProvider schemaSettingsProvider;

  public AppopsDataSource(ObjectPool<C> pool) {
    super(pool);
  }

  @Override
  public Connection getConnection() throws SQLException {
    Connection connection = super.getConnection();
    if (schemaSettingsProvider != null) {
      String schema = schemaSettingsProvider.schema();
      // schema() yields an empty string when no schema is stored, so in that case the connection
      // keeps its default catalog.
      if (schema != null && !schema.isEmpty()) {
        try {
          connection.setCatalog(schema);
        } catch (SQLException e) {
          // Closing returns the borrowed connection to the pool.
          connection.close();
          throw e;
        }
      }
    }
    return connection;
  }

  @Override
  public Connection getConnection(String uname, String passwd) throws SQLException {
    // The given credentials are ignored; the pool's configured ones are used instead.
    return getConnection();
  }

  public void setSchemaSettingsProvider(SchemaSettingsProvider schemaSettingsProvider) {
    this.schemaSettingsProvider = schemaSettingsProvider;
  }

}
