/*
 * Unchecked exceptions for framework failures, built from a message, a cause, or both, so callers
 * need no throws clauses.
 */
package org.nornevio.core.exception;

/**
 * Unchecked base of the framework's exceptions.
 */
public class CoreException extends RuntimeException {

	public CoreException(String message) {
		super(message);
	}

	public CoreException(String message, Throwable caught) {
		super(message, caught);
	}

	public CoreException(Throwable caught) {
		super(caught);
	}

}
