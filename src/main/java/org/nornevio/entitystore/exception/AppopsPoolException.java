/*
 * A CoreException subtype whose constructors forward a message, a cause, or both to the parent.
 */
package org.nornevio.entitystore.exception;

import org.nornevio.core.exception.CoreException;

public class AppopsPoolException extends CoreException{

	public AppopsPoolException(String message) {
		super(message);
	}

	public AppopsPoolException(String message, Throwable caught) {
		super(message, caught);
	}

	public AppopsPoolException(Throwable caught) {
		super(caught);
	}

}
