/*
 * Builds a Hibernate SessionFactory for a schema. It obtains a SchemaMetadataGenerator from its
 * provider on each call, builds the schema's metadata, and then builds the factory from that
 * metadata.
 */
package org.nornevio.entitystore.hibernate.configuration;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.hibernate.SessionFactory;
import org.hibernate.boot.spi.MetadataImplementor;

public class SessionFactoryGenerator {

	private Provider<SchemaMetadataGenerator> schemaMetadataGenerator;

	@Inject
	public SessionFactoryGenerator(Provider<SchemaMetadataGenerator> schemaMetadataGenerator) {
		this.schemaMetadataGenerator = schemaMetadataGenerator;
	}

	public SessionFactory generateSessionFactory(Schema schema) {
		// Metadata failures already arrive as EntityStoreException from buildConfiguration and are
		// not caught here.
		MetadataImplementor metadata = schemaMetadataGenerator.get().buildConfiguration(schema);
		try {
			return metadata.buildSessionFactory();
		} catch (EntityStoreException e) {
			throw e;
		} catch (Exception e) {
			// Factory build failures become an EntityStoreException with a fixed message.
			throw new EntityStoreException("Unable to build session factory ");
		}
	}

}
