/*
 * Holds one entity instance as its EntityType plus a map of property values keyed by name. A type
 * must be set before any property. setProperty rejects names the type lacks and stores a value
 * only when its class fits the declared property class. The transformed flag records that default
 * values were already applied, so needsTransformation turns false afterwards.
 */
package org.nornevio.entitystore.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.nornevio.core.util.DataTypeUtil;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.types.EntityType;
import org.nornevio.types.PropertyType;

public class Entity {
	
	private EntityType type;
	
	private Map<String, Serializable> propertyMap = new HashMap<String, Serializable>();
	
	public boolean transformed;

	public void setProperty(String name, Serializable value) {
		if (this.getType() == null) {
			throw new EntityStoreException(
					"Type is not set yet, please set the type to entity.");
		}

		if (!this.getType().isPropertyPresent(name)) {
			throw new EntityStoreException("Property with name -> " + name
					+ " does not exist in type ->" + this.getType().getName());
		}

		final PropertyType propertyType = this.getType().getPropertyType(name);
				
		final DataTypeUtil dataTypeUtil = new DataTypeUtil();
		
		Class<?> expectedClass = propertyType.getType();
		// Boxing the declared class lets a property declared as long accept a Long value.
		expectedClass = expectedClass.isPrimitive() ? dataTypeUtil.convertPrimitiveToWrapper(expectedClass) : expectedClass;
		
		// getClass never returns a primitive, so the next line leaves actual unchanged; a null
		// value throws NullPointerException here.
		Class<?> actual = value.getClass();
		actual = actual.isPrimitive() ? dataTypeUtil.convertPrimitiveToWrapper(actual) : actual;
		
		// A value of the wrong class, such as a String for a Long property, is dropped without
		// error, and any earlier value stays.
		if (expectedClass.isAssignableFrom(actual)) {
			this.getPropertyMap().put(name, value);
		}
	}
	
	/**
	 * An unknown name throws part-way, keeping the entries set before it.
	 */
	public void setProperties(Map<String,Serializable>map){
		for(String propName:map.keySet()){
			setProperty(propName, map.get(propName));
		}
	}

	public Serializable getProperty(String name) {
		return this.getPropertyMap().get(name);
	}

	public EntityType getType() {
		return type;
	}

	public void setType(EntityType type) {
		this.type = type;
	}

	public Long id(){
		return (Long) getProperty("id");
	}	
	
	public Entity withId(Long id){
		setProperty("id", id);
		return this;
	}

	public Map<String, Serializable> getPropertyMap() {
		return propertyMap;
	}

	public void setPropertyMap(Map<String, Serializable> propertyMap) {
		this.propertyMap = propertyMap;
	}

	public boolean needsTransformation(){
		// If the entity is already transformed, the type is not read, so a null type throws only
		// for untransformed entities.
		return !isTransformed() && getType().isTranformedType();
	}
	
	public boolean isTransformed() {
		return transformed;
	}

	public void setTransformed(boolean transformed) {
		this.transformed = transformed;
	}
	
}
