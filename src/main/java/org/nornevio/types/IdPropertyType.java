package org.nornevio.types;

import javax.persistence.GenerationType;

/**
 * The identifier property of an entity type, with the way the store generates its values.
 */
public class IdPropertyType extends PropertyType {

	private final GenerationType generationType;

	public IdPropertyType(String name, Class<?> type, GenerationType generationType) {
		super(name, type);
		this.generationType = generationType;
	}

	public GenerationType getGenerationType() {
		return generationType;
	}

}
