package org.nornevio.entitystore.core;

import org.nornevio.types.EntityTypeMap;

/**
 * A named database and the entity types stored in it.
 */
public class Schema {

	private final String name;
	private EntityTypeMap entityTypeMap;

	public Schema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public EntityTypeMap getEntityTypeMap() {
		return entityTypeMap;
	}

	public void setEntityTypeMap(EntityTypeMap entityTypeMap) {
		this.entityTypeMap = entityTypeMap;
	}

}
