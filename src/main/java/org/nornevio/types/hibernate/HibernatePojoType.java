package org.nornevio.types.hibernate;

import org.nornevio.types.EntityType;

/**
 * A type backed by an annotated entity class, named by that class.
 */
public class HibernatePojoType extends EntityType {

	private final Class<?> pojo;

	public HibernatePojoType(Class<?> pojo) {
		super(pojo.getName());
		this.pojo = pojo;
	}

	public Class<?> getPojo() {
		return pojo;
	}

}
