/*
 * Exercises the dynamic-entity store against a live database. It covers saving, updating and
 * reading entities through the crud service, the rules of Entity and MapEntity, the transformer's
 * stamps, the merging of schema settings, and how session factories and the pool pick their
 * database. One schema and one injector are built once for the class, and setUp prepares the
 * schema's database before any test runs. Tests that need other pool settings build their own
 * injector.
 */
package org.nornevio.entitystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nornevio.core.annotation.Config;
import org.nornevio.entitystore.core.Entity;
import org.nornevio.entitystore.core.MapEntity;
import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.example.EntityStoreExample;
import org.nornevio.entitystore.exception.AppopsPoolException;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.entitystore.hibernate.EntityTransformer;
import org.nornevio.entitystore.hibernate.HibernateEntityCrudImpl;
import org.nornevio.entitystore.hibernate.configuration.SchemaConfig;
import org.nornevio.entitystore.hibernate.configuration.SessionFactoryGenerator;
import org.nornevio.entitystore.pool.AppopsDataSourceProvider;
import org.nornevio.entitystore.pool.ConnectionPoolConfig;
import org.nornevio.entitystore.pool.SchemaSettingsProvider;

class EntityCrudTest {

	/**
	 * Built from the example's Person and Note types; its name is the database that setUp
	 * prepares.
	 */
	private static final Schema schema = EntityStoreExample.schema("entitystore_crud_test");
	private static Injector injector;

	@BeforeAll
	static void setUp() {
		injector = EntityStoreExample.injector(schema.getName(), schema.getEntityTypeMap());
		EntityStoreExample.setUp(injector, schema);
	}

	/**
	 * getType returns null for an unknown name, which leaves the entity without a type.
	 */
	private static Entity entity(String typeName) {
		Entity entity = new Entity();
		entity.setType(schema.getEntityTypeMap().getType(typeName));
		return entity;
	}

	/**
	 * Each call builds its own injector and SchemaConfig, so the pool set here never reaches the
	 * shared injector. The config is bound with toInstance, so getInstance returns that same
	 * object and later users of it see the change.
	 */
	private static Injector injectorWithPool(ConnectionPoolConfig poolConfig) {
		Injector injector = EntityStoreExample.injector(schema.getName(), schema.getEntityTypeMap());
		injector.getInstance(Key.get(SchemaConfig.class, Config.class)).setPoolConfig(poolConfig);
		return injector;
	}

	@Test
	void savesUpdatesAndReadsEntities() {
		EntityCrud crud = injector.getInstance(HibernateEntityCrudImpl.class);
		Entity person = entity("Person");
		person.setProperty("name", "Ada");
		Long id = crud.saveEntity(person);
		// saveEntity is expected both to return the generated id and to set it on the entity.
		assertEquals(id, person.id());
		// age was never set, so the stored map holds only id and name.
		assertEquals(Map.of("id", id, "name", "Ada"), crud.getEntity("Person", id).getPropertyMap());

		person.setProperty("age", 36);
		crud.updateEntity(person);
		Entity stored = crud.getEntity("Person", id);
		// The read entity carries the schema's own type instance, not an equal copy.
		assertSame(schema.getEntityTypeMap().getType("Person"), stored.getType());
		assertEquals(36, stored.getProperty("age"));

		Entity note = entity("Note");
		note.setProperty("text", "first");
		crud.saveEntity(note);
		List<Entity> notes = crud.getEntities("Note");
		assertEquals(1, notes.size());
		assertEquals("first", notes.get(0).getProperty("text"));
		// Compares whole seconds: 5123 ms and 5000 ms both give 5, so a stored time without its
		// milliseconds still matches the stamp set on save.
		assertEquals(((Date) note.getProperty("createdOn")).getTime() / 1000,
				((Date) notes.get(0).getProperty("createdOn")).getTime() / 1000);
		assertNotNull(notes.get(0).getProperty("modifiedOn"));
	}

	@Test
	void entityAndMapRules() {
		// An entity with no type rejects any property.
		assertThrows(EntityStoreException.class, () -> new Entity().setProperty("name", "Ada"));
		Entity person = entity("Person");
		assertThrows(EntityStoreException.class, () -> person.setProperty("nickname", "Ada"));
		// A String for the Integer property age is dropped without an exception.
		person.setProperty("age", "thirty");
		assertFalse(person.getPropertyMap().containsKey("age"));

		MapEntity map = new MapEntity("Person");
		map.typeName(true);
		// After typeName(true), a plain typeName() call is expected to fail, as it is for an empty
		// name.
		assertThrows(EntityStoreException.class, map::typeName);
		assertThrows(EntityStoreException.class, () -> new MapEntity("").typeName());
	}

	@Test
	void transformerStampsAnInstanceOnce() {
		EntityTransformer transformer = new EntityTransformer();
		Entity note = transformer.tranformEntity(entity("Note"));
		Object createdOn = note.getProperty("createdOn");
		assertNotNull(createdOn);
		// A second pass over the same entity keeps the first createdOn object.
		assertSame(createdOn, transformer.tranformEntity(note).getProperty("createdOn"));
	}

	@Test
	void schemaSettingsMerge() {
		SchemaSettingsProvider settings = new SchemaSettingsProvider();
		// No schema is known before any settings are given.
		assertEquals("", settings.schema());
		settings.setCurrentSchemaSettings(Map.of("schema", "a", "x", 1));
		// Settings merge: a map without a schema key keeps the earlier "a", while the next map,
		// which has the key, replaces it with "b".
		settings.setCurrentSchemaSettings(Map.of("y", 2));
		assertEquals("a", settings.schema());
		settings.setCurrentSchemaSettings(Map.of("schema", "b"));
		assertEquals("b", settings.schema());
	}

	@Test
	void unpooledFactoryUsesTheSchemasOwnUrl() {
		// A null pool config makes the factory connect to the schema's own URL, which SELECT
		// DATABASE() must report as the schema name.
		Injector unpooled = injectorWithPool(null);
		try (Session session = unpooled.getInstance(SessionFactoryGenerator.class).generateSessionFactory(schema)
				.openSession()) {
			assertEquals(schema.getName(), session.createNativeQuery("SELECT DATABASE()").uniqueResult());
		}
	}

	@Test
	void poolHandsOutConnectionsOfTheCurrentSchema() throws Exception {
		// The pooled data source follows the current schema settings, so the connection's catalog
		// is the one named here.
		injector.getInstance(SchemaSettingsProvider.class).setCurrentSchemaSettings(Map.of("schema", "mysql"));
		try (Connection connection = injector.getInstance(AppopsDataSourceProvider.class).getDataSource()
				.getConnection()) {
			assertEquals("mysql", connection.getCatalog());
		}

		// A pool capped at one connection with a one-second wait. After the failed attempt on an
		// unknown schema, the next request must still be granted.
		ConnectionPoolConfig oneConnection = new ConnectionPoolConfig().withMaxTotal(1);
		oneConnection.setMaxWait(Duration.ofSeconds(1));
		Injector onePool = injectorWithPool(oneConnection);
		DataSource dataSource = onePool.getInstance(AppopsDataSourceProvider.class).getDataSource();
		SchemaSettingsProvider settings = onePool.getInstance(SchemaSettingsProvider.class);
		settings.setCurrentSchemaSettings(Map.of("schema", "no_such_schema"));
		assertThrows(SQLException.class, dataSource::getConnection);
		settings.setCurrentSchemaSettings(Map.of("schema", "mysql"));
		dataSource.getConnection().close();

		Injector unpooled = injectorWithPool(null);
		// Without pool settings, asking for the pooled data source fails.
		assertThrows(AppopsPoolException.class, () -> unpooled.getInstance(AppopsDataSourceProvider.class).getDataSource());
	}

}
