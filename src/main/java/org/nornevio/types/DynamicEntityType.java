package org.nornevio.types;

/**
 * A type declared at run time, stored as maps.
 */
public class DynamicEntityType extends EntityType {

	public DynamicEntityType(String name) {
		super(name);
	}

}
