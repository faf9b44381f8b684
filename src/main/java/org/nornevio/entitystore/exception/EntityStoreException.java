/*
 * CoreException subtype thrown throughout the entity store for bad input and wrapped Hibernate or
 * JDBC failures; each constructor forwards to the parent.
 */
package org.nornevio.entitystore.exception;

import org.nornevio.core.exception.CoreException;

public class EntityStoreException extends CoreException{

	public EntityStoreException(String message) {
		super(message);
	}

	public EntityStoreException(String message, Throwable caught) {
		super(message, caught);
	}

	public EntityStoreException(Throwable caught) {
		super(caught);
	}

}
