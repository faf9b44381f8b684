/*
 * Holds a type name and its properties, keyed by property name in insertion order. Subclasses set
 * the name, and properties are added through the chained withProperty. Adding a name already
 * present replaces its PropertyType but keeps its original position.
 */
package org.nornevio.types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named type and its properties, the identifier property among them.
 */
public abstract class EntityType {

	private final String name;
	private final Map<String, PropertyType> properties = new LinkedHashMap<>();

	protected EntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public EntityType withProperty(PropertyType propertyType) {
		properties.put(propertyType.getName(), propertyType);
		return this;
	}

	public boolean isPropertyPresent(String propertyName) {
		return properties.containsKey(propertyName);
	}

	public PropertyType getPropertyType(String propertyName) {
		return properties.get(propertyName);
	}

	/**
	 * A live view of the values, so it reflects later withProperty calls.
	 */
	public Collection<PropertyType> propertyTypes() {
		return properties.values();
	}

	/**
	 * The first declared IdPropertyType, or null when the type has none.
	 */
	public IdPropertyType getIdPropertyType() {
		// Properties are visited in insertion order, so when there are two IdPropertyTypes the
		// earlier one wins.
		for (PropertyType propertyType : propertyTypes()) {
			if (propertyType instanceof IdPropertyType) {
				return (IdPropertyType) propertyType;
			}
		}
		return null;
	}

	/**
	 * Of the shown types, only TransformedEntityType overrides this to return true.
	 */
	public boolean isTranformedType() {
		return false;
	}

}
