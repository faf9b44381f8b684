/*
 * Turns a Schema into Hibernate boot metadata. buildConfiguration first creates a service registry
 * from the base config, with the connection url pointed at the schema and, when pooling is on, a
 * data source from the injected provider. It then registers each entity type: POJO types as
 * annotated classes, and dynamic types as an hbm XML document built in memory and passed in as a
 * stream. Any other kind of type, or any failure, ends the build with an EntityStoreException
 * after the registry is destroyed. Both setBaseConfig and setDataSourceProvider must be injected
 * before a build, since buildMetadata reads both.
 */
package org.nornevio.entitystore.hibernate.configuration;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.nornevio.core.annotation.Config;
import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.entitystore.pool.AppopsDataSourceProvider;
import org.nornevio.types.DynamicEntityType;
import org.nornevio.types.EntityType;
import org.nornevio.types.EntityTypeMap;
import org.nornevio.types.IdPropertyType;
import org.nornevio.types.PropertyType;
import org.nornevio.types.hibernate.HibernatePojoType;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.boot.spi.MetadataImplementor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemaMetadataGenerator {

	private SchemaConfig baseConfig;
	/**
	 * Used as the length attribute of every String-typed property in generated mappings.
	 */
	private int stringDefaultLength = 4000;
	/**
	 * Resolved through the provider only when pooling is enabled during a build, not at injection
	 * time.
	 */
	private Provider<AppopsDataSourceProvider> dataSourceProvider;


	/**
	 * Sets the base configuration shared by all schemas; the connection url is
	 * suffixed with the schema name when metadata is built.
	 */
	@Inject
	public void setBaseConfig(@Config SchemaConfig baseConfig) {
		this.baseConfig = baseConfig;
	}

	public MetadataImplementor buildConfiguration(Schema schema) {

		MetadataSources metadataSources = null;
		// metadataSources stays null if buildMetadata itself fails, so destroyRegistry then has
		// nothing to release.
		try {

			metadataSources = buildMetadata(schema.getName());

			EntityTypeMap typeMap = schema.getEntityTypeMap();
			for (EntityType type : typeMap.allTypes()) {

				if (type instanceof HibernatePojoType) {

					Class<?> pojo = ((HibernatePojoType) type).getPojo();
					metadataSources.addAnnotatedClass(pojo);

				} else if (type instanceof DynamicEntityType) {

					/**
					 * Dynamic types are registered through a generated hbm mapping, e.g.
					 * <hibernate-mapping>
					 * 		<class entity-name = "type.getName()">
					 * 			id and properties - from entity type properties
					 * 		</class>
					 * </hibernate-mapping>
					 *
					 */

					Document document = getEntityConfigDocument(type);
					// Writes the indented mapping to standard output before it is registered.
					System.out.println(getDocumentAsString(document));
					// The same DOM is serialized again, without indentation, into the bytes
					// Hibernate reads.
					InputStream inputStream = convertToInputStream(document);
					metadataSources.addInputStream(inputStream);

				} else {
					throw new EntityStoreException("Suspicious entity type" + type.getClass().getCanonicalName());
				}

			}

			// SessionFactoryGenerator needs the MetadataImplementor type to build the factory from
			// this metadata.
			return (MetadataImplementor) metadataSources.getMetadataBuilder().build();

		} catch (EntityStoreException e) {
			destroyRegistry(metadataSources);
			throw e;
		} catch (Exception e) {
			destroyRegistry(metadataSources);
			throw new EntityStoreException(e);
		}
	}

	/**
	 * A failed build destroys the registry it created, which closes its connections.
	 */
	private void destroyRegistry(MetadataSources metadataSources) {
		if (metadataSources != null) {
			StandardServiceRegistryBuilder.destroy(metadataSources.getServiceRegistry());
		}
	}

	private InputStream convertToInputStream(Document document)
			throws TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Source xmlSource = new DOMSource(document);
		Result outputTarget = new StreamResult(outputStream);
		// A transformer with no stylesheet copies the DOM as it is, so the result is the mapping
		// XML held fully in memory.
		TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);
		return new ByteArrayInputStream(outputStream.toByteArray());
	}

	public String getDocumentAsString(final Document doc) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Indents nested elements by three spaces per level.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outputStream);
			DOMSource source = new DOMSource(doc);

			transformer.transform(source, result);

			// Decodes the bytes with the platform default charset.
			return outputStream.toString();

		} catch (Exception e) {
			throw new EntityStoreException(e);
		}
	}

	private MetadataSources buildMetadata(String schemaName) {

		try {

			Map<String, Object> settings = new HashMap<>();

			if (baseConfig.checkPoolEnabled()) {
				// With this setting, Hibernate takes its connections from the provider's data
				// source.
				settings.put("hibernate.connection.datasource", getDataSourceProvider().getDataSource());
			}

			for (String propName : baseConfig.propertyNames()) {

				String value = baseConfig.valueOf(propName);

				if (propName.contains("connection.url")) {
					value = value.endsWith("/") ? value : value + "/";
					value = value + schemaName;
				}

				settings.put(propName, value);
			}

			// This registry is the one destroyRegistry releases when a later step of the build
			// fails.
			return new MetadataSources(new StandardServiceRegistryBuilder()
					.applySettings(settings).build());

		} catch (EntityStoreException e) {
			// Rethrown as is to avoid wrapping twice; other exceptions are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new EntityStoreException(e);
		}
	}

	public Document getEntityConfigDocument(EntityType type) {
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("hibernate-mapping");
			doc.appendChild(rootElement);

			Element classEle = doc.createElement("class");
			classEle.setAttribute("entity-name", type.getName());
			rootElement.appendChild(classEle);
			// The id element is appended before any property element, the order the hbm mapping
			// format expects.
			classEle.appendChild(getIdPropertyElement(doc, type.getIdPropertyType()));
			for (PropertyType propertyType : type.propertyTypes()) {
				Class<?> ptype = propertyType.getType();
				// Properties without a Java type are left out, and the id property is skipped
				// because the id element already maps it.
				if (ptype != null && !(propertyType instanceof IdPropertyType)) {
					classEle.appendChild(getBasicPropertyElement(doc, propertyType.getName(), ptype));
				}
			}

			return doc;
		} catch (Exception ex) {
			// Any DOM failure is reported with a message that names only the type.
			throw new EntityStoreException("Trouble creating hbm document object for type  " + type.getName());
		}
	}

	private Node getIdPropertyElement(Document doc, IdPropertyType propertyType) {
		Element idEle = doc.createElement("id");
		idEle.setAttribute("column", propertyType.getName());
		// Column and property name are both the id property's name, and the type is the Java
		// class's canonical name, e.g. java.lang.Long.
		idEle.setAttribute("type", propertyType.getType().getCanonicalName());
		idEle.setAttribute("name", propertyType.getName());
		Element generatorEle = doc.createElement("generator");
		// The generator class is the generation type's enum constant in lower case, so a constant
		// named SEQUENCE would give sequence.
		generatorEle.setAttribute("class", propertyType.getGenerationType().name().toLowerCase());
		idEle.appendChild(generatorEle);
		return idEle;
	}

	private Element getBasicPropertyElement(final Document doc, final String propName, Class<?> ptype) {
		Element propEle = doc.createElement("property");
		propEle.setAttribute("column", propName);
		propEle.setAttribute("type", ptype.getCanonicalName());
		propEle.setAttribute("name", propName);

		// Only String and its subtypes get a length, which is stringDefaultLength (4000).
		if (String.class.isAssignableFrom(ptype)) {
			propEle.setAttribute("length", stringDefaultLength + "");
		}
		return propEle;
	}

	public AppopsDataSourceProvider getDataSourceProvider() {
		// Each call asks the Guice provider again rather than keeping the result.
		return dataSourceProvider.get();
	}

	@Inject
	public void setDataSourceProvider(Provider<AppopsDataSourceProvider> dataSourceProvider) {
		this.dataSourceProvider = dataSourceProvider;
	}

}
