/*
 * Looks up a schema's session factory in the shared store and returns it. When a settings provider
 * was injected, it first publishes that factory's properties plus a "schema" entry as the current
 * schema settings.
 */
package org.nornevio.entitystore.hibernate;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.nornevio.entitystore.pool.SchemaSettingsProvider;
import org.hibernate.SessionFactory;

public class SessionFactoryProvider {

	private SessionFactoryStore sessionFactoryStore;

	private SchemaSettingsProvider schemaSettingsProvider;

	@Inject
	public SessionFactoryProvider(SessionFactoryStore sessionFactoryStore, SchemaSettingsProvider currentSchemaSettingsProvider) {

		this.sessionFactoryStore = sessionFactoryStore;
		schemaSettingsProvider = currentSchemaSettingsProvider;

	}

	public SessionFactory getSessionFactory(String schema) {

		SessionFactory factory = sessionFactoryStore.getSessionFactory(schema);

		// With a settings provider present, the schema must already have a factory in the store,
		// because that factory's properties are read.
		if (schemaSettingsProvider != null) {

			// Publish the factory's properties, tagged with the schema name, as the current schema settings
			Map<String, Object> settings = new HashMap<>(factory.getProperties());
			// The properties are copied first, so this "schema" entry lands only in the published
			// map and not in the factory's own property map.
			settings.put("schema", schema);
			schemaSettingsProvider.setCurrentSchemaSettings(settings);

		}

		return factory;

	}

}
