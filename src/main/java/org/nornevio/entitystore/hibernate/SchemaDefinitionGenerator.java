/*
 * Names the schema after the annotation's simple name and fills its type map with a
 * HibernatePojoType for each scanned class that is also a JPA entity. Setup runs in a fixed order:
 * create the database over a direct JDBC connection from the base config, switch the current
 * schema settings to that database, build Hibernate metadata for the schema and let SchemaExport
 * create the tables. The constructor supplies the metadata generator, DDL builder and classpath
 * scanner. The base config and settings provider arrive by setter injection and must be set before
 * setup.
 */
package org.nornevio.entitystore.hibernate;

import com.google.inject.Inject;

import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.persistence.Entity;

import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.annotation.Config;
import org.nornevio.entitystore.core.Schema;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.entitystore.hibernate.configuration.SchemaConfig;
import org.nornevio.entitystore.hibernate.configuration.SchemaMetadataGenerator;
import org.nornevio.entitystore.pool.SchemaSettingsProvider;
import org.nornevio.types.EntityTypeMap;
import org.nornevio.types.hibernate.HibernatePojoType;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.schema.TargetType;

/**
 * Scans the classes carrying the given service annotation and builds a schema definition
 * from the entity classes among them. Optionally creates that schema in the database.
 */

public class SchemaDefinitionGenerator {
		
	private SchemaMetadataGenerator schemaMetadataGenerator;
	
	private DdlGenerationUtil ddlGenerationUtil;
	
	private SchemaConfig baseConfig;
	
	private ClassPathAnalyser classPathAnalyser;
	
	/**
	 * Created on first use by getSchemaExport and reused for later setups.
	 */
	private SchemaExport schemaExport;

	private SchemaSettingsProvider schemaSettingsProvider;
	
	@Inject
	public SchemaDefinitionGenerator(SchemaMetadataGenerator schemaMetadataGenerator,
			DdlGenerationUtil ddlGenerationUtil,ClassPathAnalyser classPathAnalyser) {
		this.schemaMetadataGenerator = schemaMetadataGenerator;
		this.ddlGenerationUtil = ddlGenerationUtil;
		this.classPathAnalyser = classPathAnalyser;
	}
	
	@Inject
	public void setBaseConfig(@Config SchemaConfig baseConfig) {
		this.baseConfig = baseConfig;
	}
	
	@Inject
	public void setSchemaSettingsProvider(SchemaSettingsProvider schemaSettingsProvider) {
		this.schemaSettingsProvider = schemaSettingsProvider;
	}

	public Schema generatateSchemaDefinition(Class<? extends Annotation> serviceAnnotation){
		// Scans only; nothing touches the database.
		return generatateSchemaDefinition(serviceAnnotation, false);
	}
	
	public Schema generatateSchemaDefinition(Class<? extends Annotation> serviceAnnotation,boolean setupSchema){
		final Schema schema = scanSchemaDefinition(serviceAnnotation);
		if(setupSchema){
			configureAndSetupSchema(schema);
		}		
		return schema;
	}
	
	
	private Schema scanSchemaDefinition(Class<? extends Annotation> serviceAnnotation) {				
		// For example, an annotation named Billing gives the schema name Billing, which later
		// becomes the database name.
		final Schema schema = new Schema(serviceAnnotation.getSimpleName());
		final EntityTypeMap typeMap = scanServicePojos(serviceAnnotation);
		schema.setEntityTypeMap(typeMap);
		return schema;
	}
	
	private EntityTypeMap scanServicePojos(Class<? extends Annotation> serviceAnnotation){	
		EntityTypeMap typeMap = new EntityTypeMap();		
		final Set<Class<?>> classes = classPathAnalyser.getAnnotatedTypes(serviceAnnotation);
		for(Class<?> clazz:classes){
			// Annotated classes without @Entity are skipped, so the type map can be empty.
			if(clazz.isAnnotationPresent(Entity.class)){
				typeMap.addType(new HibernatePojoType(clazz));
			}
		}
		return typeMap;
	}
	
	public void configureAndSetupSchema(Schema schema){
		try {

			// A null schema name throws NullPointerException here, before any connection opens,
			// and the outer catch wraps it in EntityStoreException.
			String createDbQuery = ddlGenerationUtil.databaseCreationSql(schema.getName());
			Connection connection = DriverManager.getConnection(baseConfig.dataSourceUrl(), baseConfig.username(),
					baseConfig.password());

			try {
				// IF NOT EXISTS lets setup pass this step when the database is already there.
				connection.createStatement().execute(createDbQuery);
			} finally {
				connection.close();
			}
			// Pooled connections take their catalog from the current schema settings, so the
			// tables are created in this schema's database.
			schemaSettingsProvider.setCurrentSchemaSettings(Collections.singletonMap("schema", schema.getName()));
			MetadataImplementor metadata = schemaMetadataGenerator.buildConfiguration(schema);			
			EnumSet<TargetType> targetTypes = EnumSet.of(TargetType.DATABASE);
						
			getSchemaExport().create(targetTypes, metadata);

		} catch (EntityStoreException e) {
			throw e;
		} catch (Exception e) {
			throw new EntityStoreException(e);
		}
	}
	
	public SchemaExport getSchemaExport() {
		if(schemaExport == null){
			schemaExport = new SchemaExport();
		}
		return schemaExport;
	}	
	
	/**
	 * Replaces the scanner from the constructor for later scans.
	 */
	public void setClassPathAnalyser(ClassPathAnalyser classPathAnalyser) {
		this.classPathAnalyser = classPathAnalyser;
	}
	
	
}
