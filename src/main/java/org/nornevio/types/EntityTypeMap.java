package org.nornevio.types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entity types of a schema, by name.
 */
public class EntityTypeMap {

	private final Map<String, EntityType> types = new LinkedHashMap<>();

	public void addType(EntityType type) {
		types.put(type.getName(), type);
	}

	public Collection<EntityType> allTypes() {
		return types.values();
	}

	/**
	 * Null when no type has that name.
	 */
	public EntityType getType(String name) {
		return types.get(name);
	}

}
