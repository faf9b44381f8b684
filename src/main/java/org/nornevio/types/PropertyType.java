package org.nornevio.types;

/**
 * A named property of an entity type and the class of its values.
 */
public class PropertyType {

	private final String name;
	private final Class<?> type;

	public PropertyType(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

}
