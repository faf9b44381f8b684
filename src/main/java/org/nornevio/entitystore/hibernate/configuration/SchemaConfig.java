package org.nornevio.entitystore.hibernate.configuration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.nornevio.core.annotation.CoreConfig;
import org.nornevio.entitystore.pool.ConnectionPoolConfig;

/**
 * Schema configuration builder for one datastore, this can be used as a base
 * configuration for the all the schemas inside a datastore. This will provide
 * more type safety to configuration than simple hashmap of String objects
 *
 */
@CoreConfig
public class SchemaConfig {

	private Map<String, String> commonConfig;
	private ConnectionPoolConfig poolConfig;

	/**
	 * Every connection key starts out present, so propertyNames() lists driver, dialect, url, user
	 * and password even when they are unset. A pool config is created too, so pooling is on by
	 * default.
	 */
	public SchemaConfig() {
		setCommonConfig(new HashMap<String, String>());
		// configure the driver
		this.withDriver("");
		// configure the dialect
		this.withDialect(null);
		// configure the driver
		this.withDriver("");
		// configure the data source url
		this.withDataSourceUrl("");
		// configure the user
		this.withUser("");
		// configure the password
		this.withPassword("");

		setPoolConfig(new ConnectionPoolConfig());
	}

	/**
	 * This is a live view of the map, so removing a name through it removes the property from this
	 * config.
	 */
	public Collection<String> propertyNames() {
		return commonConfig.keySet();
	}

	public String valueOf(String propertyName) {
		return commonConfig.get(propertyName);
	}

	/**
	 * Pooling counts as enabled whenever a pool config is set; setPoolConfig(null) turns it off.
	 */
	public boolean checkPoolEnabled() {
		return getPoolConfig() != null;
	}

	public SchemaConfig withDialect(String dialect) {
		commonConfig.put("hibernate.dialect", dialect);
		return this;
	}

	public String dialect() {
		return commonConfig.get("hibernate.dialect");
	}

	public SchemaConfig withDataSourceUrl(String url) {
		commonConfig.put("hibernate.connection.url", url);
		return this;
	}

	public SchemaConfig withDriver(String driverClass) {
		commonConfig.put("hibernate.connection.driver_class", driverClass);
		return this;
	}

	public String driver() {
		return commonConfig.get("hibernate.connection.driver_class");
	}

	public String dataSourceUrl() {
		return commonConfig.get("hibernate.connection.url");
	}

	public SchemaConfig withUser(String user) {
		commonConfig.put("hibernate.connection.username", user);
		return this;
	}

	public String username() {
		return commonConfig.get("hibernate.connection.username");
	}

	public SchemaConfig withPassword(String password) {
		commonConfig.put("hibernate.connection.password", password);
		return this;
	}

	public String password() {
		return commonConfig.get("hibernate.connection.password");
	}

	public SchemaConfig enableAutoReconnect() {
		commonConfig.put("hibernate.connection.autoReconnect", "true");
		return this;
	}

	/**
	 * The key is removed rather than set to "false", so it no longer appears in propertyNames().
	 */
	public SchemaConfig disableAutoReconnect() {
		commonConfig.remove("hibernate.connection.autoReconnect");
		return this;
	}

	/**
	 * Returns the map itself, not a copy, so changes made by callers alter this config.
	 */
	public Map<String, String> getCommonConfig() {
		return commonConfig;
	}

	public void setCommonConfig(Map<String, String> configMap) {
		this.commonConfig = configMap;
	}

	public ConnectionPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public void setPoolConfig(ConnectionPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

}
