/*
 * Builds the DataSource used by the entity store on the first getDataSource call and reuses it
 * afterwards. Guice setter injection must supply the SchemaConfig and SchemaSettingsProvider
 * before that call. The config gives the JDBC url, user, password and pool settings for a
 * commons-dbcp2 pool of PoolableConnections. The settings provider is handed to AppopsDataSource
 * so each borrowed connection is pointed at the current schema.
 */
package org.nornevio.entitystore.pool;

import com.google.inject.Inject;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.nornevio.core.annotation.Config;
import org.nornevio.entitystore.exception.AppopsPoolException;
import org.nornevio.entitystore.hibernate.configuration.SchemaConfig;

public class AppopsDataSourceProvider {

  private AppopsDataSource              dataSource     = null;
  private SchemaConfig                  schemaConfig;
  private AppopsConnectionPool<?>          pool;
  private SchemaSettingsProvider schemaSettingsProvider;

  public DataSource getDataSource() {
    // Lazy creation builds the pool once per provider instance; if pool creation throws,
    // dataSource stays null and the next call tries again.
    if (dataSource == null) {
      dataSource = new AppopsDataSource(getConnectionPool());
      dataSource.setSchemaSettingsProvider(getSchemaSettingsProvider());      
    }
    return dataSource;
  }

  private AppopsConnectionPool<?> getConnectionPool() {
    return pool == null ? createConnectionPool() : pool;
  }

  private AppopsConnectionPool<PoolableConnection> createConnectionPool() {

    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(schemaConfig.dataSourceUrl(), schemaConfig.username(),
        schemaConfig.password());

    PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);

    // A missing pool configuration fails with AppopsPoolException before any pool is built.
    if (schemaConfig.getPoolConfig() == null) {
      throw new AppopsPoolException("Pool configuration is null, please provide it thorugh configuration file.");
    }

    AppopsConnectionPool<PoolableConnection> connectionPool = new AppopsConnectionPool<PoolableConnection>(poolableConnectionFactory,
        schemaConfig.getPoolConfig());
    // The factory needs a back-reference to its pool so the connections it makes go back to that
    // pool when closed.
    poolableConnectionFactory.setPool(connectionPool);

    return connectionPool;

  }

  @Inject
  public void setSchemaConfig(@Config SchemaConfig schemaConfig) {
    this.schemaConfig = schemaConfig;
  }

  public SchemaSettingsProvider getSchemaSettingsProvider() {
    return schemaSettingsProvider;
  }

  @Inject
  public void setSchemaSettingsProvider(SchemaSettingsProvider currentSchemaSettingsProvider) {
    this.schemaSettingsProvider = currentSchemaSettingsProvider;
  }

}
