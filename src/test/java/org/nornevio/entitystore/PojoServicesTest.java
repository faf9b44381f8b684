/*
 * Checks the entity-class side of the store on a database named after a marker annotation. It
 * covers the schema generator's scan, the tables it sets up, a DAO's reads and writes, and
 * conversion between an entity and its slim form. In the nested fixtures, Book is the only class
 * that is both marked and an @Entity; Draft is marked but no entity, Unlisted is an entity but
 * unmarked, and BookSlim is Book's slim form. setUp builds the schema and stores its session
 * factory under the name the injector's session provider uses.
 */
package org.nornevio.entitystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nornevio.core.annotation.Slim;
import org.nornevio.entitystore.converter.PojoBase;
import org.nornevio.entitystore.converter.PojoSlimConverter;
import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.example.EntityStoreExample;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.entitystore.hibernate.MapEntityDao;
import org.nornevio.entitystore.hibernate.SchemaDefinitionGenerator;
import org.nornevio.entitystore.hibernate.SessionFactoryStore;
import org.nornevio.entitystore.hibernate.configuration.SessionFactoryGenerator;
import org.nornevio.entitystore.hibernate.dao.SingleEntityDaoBase;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.types.EntityType;
import org.nornevio.types.EntityTypeMap;
import org.nornevio.types.hibernate.HibernatePojoType;

class PojoServicesTest {

	/**
	 * The marker the scan looks for.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface PojoService {
	}

	/**
	 * Its type argument names the slim class that toSlim and fromSlim produce and read.
	 */
	@PojoService
	@Entity(name = "Book")
	public static class Book extends PojoBase<BookSlim> {
		@Id
		@GeneratedValue(strategy = GenerationType.IDENTITY)
		public Long id;
		public String title;
		public int pages;

		/**
		 * No-argument constructor for plain creation, as the DAO test does and as JPA requires of
		 * entities.
		 */
		public Book() {
		}

		/**
		 * Guice picks this constructor, which hands PojoBase a Marshaller.
		 */
		@Inject
		public Book(Marshaller marshaller) {
			super(marshaller);
		}
	}

	/**
	 * Has only id and title, so pages does not survive a round trip through it.
	 */
	@Slim
	public static class BookSlim {
		public Long id;
		public String title;
	}

	@PojoService
	public static class Draft extends PojoBase<Book> {
	}

	/**
	 * An entity without the marker, so it must not appear in the schema.
	 */
	@Entity
	public static class Unlisted {
		@Id
		public Long id;
	}

	public static class BookDao extends SingleEntityDaoBase {
		@Inject
		public BookDao(@Named(MapEntityDao.CURRENT_SCHEMA_SESSION_KEY) Provider<Session> sessions) {
			super(sessions);
		}
	}

	public static class BookConverter extends PojoSlimConverter {
		@Inject
		public BookConverter(Marshaller marshaller) {
			super(marshaller);
		}

		@Override
		public <T> T convertToPojo(Object slimInstance, Class<T> outputPojoType) {
			return super.convertToPojo(slimInstance, outputPojoType);
		}

		@Override
		public <T> T convertToSlim(Object pojoInstance, Class<T> outputSlimType) {
			return super.convertToSlim(pojoInstance, outputSlimType);
		}
	}

	private static Injector injector;
	private static Schema schema;

	@BeforeAll
	static void setUp() {
		// The bound type map is empty; the schema's types come from the scan.
		injector = EntityStoreExample.injector("PojoService", new EntityTypeMap());
		// The scanned schema takes the annotation's simple name, as the first test asserts.
		schema = injector.getInstance(SchemaDefinitionGenerator.class).generatateSchemaDefinition(PojoService.class, true);
		// Stored under the same name the session provider asks for, before any DAO opens a
		// session.
		injector.getInstance(SessionFactoryStore.class).addSessionFactory(schema.getName(),
				injector.getInstance(SessionFactoryGenerator.class).generateSessionFactory(schema));
	}

	@Test
	void scanFindsTheServicesEntities() {
		assertEquals("PojoService", schema.getName());
		List<EntityType> types = List.copyOf(schema.getEntityTypeMap().allTypes());
		// Draft and Unlisted each lack one of the two annotations, so only Book is found.
		assertEquals(1, types.size());
		assertEquals(Book.class, ((HibernatePojoType) types.get(0)).getPojo());
	}

	@Test
	void setupCreatesTheTables() {
		// A count of 1 means setUp created the Book table in the PojoService database.
		Number tables = injector.getInstance(BookDao.class).getUniqueResultBySql(
				"SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = 'PojoService' AND TABLE_NAME = 'Book'");
		assertEquals(1, tables.intValue());
	}

	@Test
	void daoReadsAndChangesRows() {
		BookDao dao = injector.getInstance(BookDao.class);
		Book dune = new Book();
		dune.title = "Dune";
		// savePojo returns the generated identity value.
		Long duneId = dao.savePojo(dune);
		Book stored = dao.getUniqueResult("from Book where id = " + duneId);
		assertEquals("Dune", stored.title);
		stored.title = "Dune Messiah";
		assertTrue(dao.updatePojo(stored));

		Book emma = new Book();
		emma.title = "Emma";
		emma.id = dao.savePojo(emma);
		emma.pages = 5;
		// mergePojo returns an instance carrying the new page count.
		assertEquals(5, dao.mergePojo(emma).pages);
		assertTrue(dao.transactQuery("update Book set pages = 412 where id = " + duneId));

		List<Book> books = dao.getResultList("from Book order by id");
		assertEquals(List.of("Dune Messiah", "Emma"), books.stream().map(book -> book.title).toList());
		assertEquals(List.of(412, 5), books.stream().map(book -> book.pages).toList());
		// With 1 as the second argument, only one of the two books comes back.
		assertEquals(1, dao.getResultList("from Book order by id", 1).size());
		// Native rows come back as Object arrays: row 1 is Emma and column 1 is her title.
		assertEquals("Emma", dao.getResultListBySql("SELECT id, title FROM Book ORDER BY id").get(1)[1]);

		assertTrue(dao.deletePojoById(Book.class, emma.id));
		assertNull(dao.getUniqueResult("from Book where id = " + emma.id));
		// Only Dune is left after Emma is deleted.
		assertEquals(1, ((Number) dao.getUniqueResultBySql("SELECT COUNT(*) FROM Book")).intValue());
		// A single quote is doubled.
		assertEquals("it''s", dao.escapeQueryParameter("it's"));
		// The text comes back unchanged from a SQL literal, so backslashes are escaped as well.
		assertEquals("C:\\temp\\", dao.getUniqueResultBySql("SELECT '" + dao.escapeQueryParameter("C:\\temp\\") + "'"));
	}

	@Test
	void convertsBetweenPojoAndSlim() {
		Book book = injector.getInstance(Book.class);
		book.id = 7L;
		book.title = "Dune";
		book.pages = 412;
		BookConverter converter = injector.getInstance(BookConverter.class);
		// The slim copy keeps id and title.
		BookSlim slim = converter.convertToSlim(book, BookSlim.class);
		assertEquals("Dune", slim.title);
		Book back = converter.convertToPojo(slim, Book.class);
		assertEquals(7L, back.id);
		// pages was not in the slim form, so it comes back as the int default 0.
		assertEquals(0, back.pages);

		// toSlim converts to the slim class named by Book's type argument.
		BookSlim viaBase = book.toSlim();
		assertEquals(7L, viaBase.id);
		Book fromSlim = book.fromSlim(slim);
		assertEquals("Dune", fromSlim.title);
	}

	@Test
	void conversionRejectsClassesWithoutTheirAnnotation() {
		BookConverter converter = injector.getInstance(BookConverter.class);
		// Book is not a @Slim class and BookSlim is not the entity form, so both targets are
		// rejected.
		assertThrows(EntityStoreException.class, () -> converter.convertToSlim(new Book(), Book.class));
		assertThrows(EntityStoreException.class, () -> converter.convertToPojo(new BookSlim(), BookSlim.class));
		Draft draft = new Draft();
		// Draft's slim argument Book carries no @Slim.
		assertThrows(EntityStoreException.class, () -> draft.toSlim());
		assertThrows(EntityStoreException.class, () -> draft.fromSlim(new BookSlim()));
	}

}
