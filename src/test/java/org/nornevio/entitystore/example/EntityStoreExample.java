/*
 * Sets up and runs a small store end to end. schema builds a plain Person type and a Note type
 * with created and modified stamps. injector binds a SchemaConfig read from database.properties,
 * the type map, and a fresh session per request for one schema name. setUp prepares the database
 * and registers its session factory. main follows the order the calls need: schema, injector,
 * setUp, then crud calls. The tests reuse these methods with their own schema names.
 */
package org.nornevio.entitystore.example;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.persistence.GenerationType;

import org.hibernate.Session;
import org.nornevio.core.annotation.Config;
import org.nornevio.entitystore.EntityCrud;
import org.nornevio.entitystore.core.Entity;
import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.hibernate.HibernateEntityCrudImpl;
import org.nornevio.entitystore.hibernate.MapEntityDao;
import org.nornevio.entitystore.hibernate.SchemaDefinitionGenerator;
import org.nornevio.entitystore.hibernate.SessionFactoryProvider;
import org.nornevio.entitystore.hibernate.SessionFactoryStore;
import org.nornevio.entitystore.hibernate.configuration.SchemaConfig;
import org.nornevio.entitystore.hibernate.configuration.SessionFactoryGenerator;
import org.nornevio.entitystore.injection.EntityStoreModule;
import org.nornevio.types.DynamicEntityType;
import org.nornevio.types.EntityTypeMap;
import org.nornevio.types.IdPropertyType;
import org.nornevio.types.PropertyType;
import org.nornevio.types.TransformedEntityType;
import org.nornevio.types.TransformedEntityType.TransformedProperty;

/**
 * The README example: a caller's bindings, and dynamic entities saved, updated and read back
 * through EntityCrud on the MariaDB of src/test/resources/database.properties.
 */
public class EntityStoreExample {

	public static void main(String[] args) {
		Schema schema = schema("example_store");
		Injector injector = injector(schema.getName(), schema.getEntityTypeMap());
		setUp(injector, schema);
		EntityCrud crud = injector.getInstance(HibernateEntityCrudImpl.class);

		Entity person = new Entity();
		person.setType(schema.getEntityTypeMap().getType("Person"));
		person.setProperty("name", "Ada");
		// saveEntity also sets the id on the entity, so person.id() below reads it.
		System.out.println("saveEntity -> id " + crud.saveEntity(person));
		person.setProperty("age", 36);
		// Writes the new property to the row already saved.
		crud.updateEntity(person);
		System.out.println("getEntity -> " + crud.getEntity("Person", person.id()).getPropertyMap());

		Entity note = new Entity();
		note.setType(schema.getEntityTypeMap().getType("Note"));
		note.setProperty("text", "first note");
		crud.saveEntity(note);
		// Each stored Note also carries the createdOn and modifiedOn values filled in on save.
		for (Entity stored : crud.getEntities("Note")) {
			System.out.println("getEntities -> " + stored.getPropertyMap());
		}
	}

	/** A dynamic type Person and a type Note that gets createdOn and modifiedOn. */
	public static Schema schema(String name) {
		EntityTypeMap types = new EntityTypeMap();
		types.addType(new DynamicEntityType("Person")
				.withProperty(new IdPropertyType("id", Long.class, GenerationType.IDENTITY))
				.withProperty(new PropertyType("name", String.class))
				.withProperty(new PropertyType("age", Integer.class)));
		// The constructor adds createdOn and modifiedOn first, so Note's property order is
		// createdOn, modifiedOn, id, text.
		types.addType(new TransformedEntityType("Note", TransformedProperty.createdOn, TransformedProperty.modifiedOn)
				.withProperty(new IdPropertyType("id", Long.class, GenerationType.IDENTITY))
				.withProperty(new PropertyType("text", String.class)));
		Schema schema = new Schema(name);
		schema.setEntityTypeMap(types);
		return schema;
	}

	/** The caller's bindings: the base config, the types in use and the session of the schema. */
	public static Injector injector(String schemaName, EntityTypeMap types) {
		// Only the url, user and password keys are read.
		Properties db = settings();
		SchemaConfig config = new SchemaConfig().withDriver("org.mariadb.jdbc.Driver")
				.withDataSourceUrl(db.getProperty("url")).withUser(db.getProperty("user"))
				.withPassword(db.getProperty("password")).withDialect("org.hibernate.dialect.MariaDB106Dialect");
		// EntityStoreModule supplies the framework's bindings; the anonymous module adds those the
		// caller must provide.
		return Guice.createInjector(new EntityStoreModule(), new AbstractModule() {

			@Override
			protected void configure() {
				// toInstance binds this exact object, so a change made through getInstance, as in
				// the pool tests, affects this injector.
				bind(SchemaConfig.class).annotatedWith(Config.class).toInstance(config);
				bind(EntityTypeMap.class).toInstance(types);
			}

			@Provides
			@Named(MapEntityDao.CURRENT_SCHEMA_SESSION_KEY)
			Session session(SessionFactoryProvider sessionFactories) {
				// Unscoped, so each injection opens a new session from the factory returned for
				// schemaName; callers run setUp before sessions are used.
				return sessionFactories.getSessionFactory(schemaName).openSession();
			}
		});
	}

	/** Creates the schema's database and tables, and stores its session factory. */
	public static void setUp(Injector injector, Schema schema) {
		// The database and tables are set up before the factory is generated and stored under the
		// schema name that the session provider asks for.
		injector.getInstance(SchemaDefinitionGenerator.class).configureAndSetupSchema(schema);
		injector.getInstance(SessionFactoryStore.class).addSessionFactory(schema.getName(),
				injector.getInstance(SessionFactoryGenerator.class).generateSessionFactory(schema));
	}

	public static Properties settings() {
		// Read from the classpath root. An absent resource gives a null stream, and
		// Properties.load rejects that with a NullPointerException.
		try (InputStream in = EntityStoreExample.class.getResourceAsStream("/database.properties")) {
			Properties settings = new Properties();
			settings.load(in);
			return settings;
		} catch (IOException e) {
			// Wrapped so that callers, the tests among them, need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

}
