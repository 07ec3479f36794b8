/*
 * A checked wrapper that keeps the failing cause with a message; the constructor takes the cause
 * first.
 */
package com.sollavo.mobile_manager.gcm.exception;

/** Thrown when GCM registration fails */
public class RegistrationException extends Exception {
	public RegistrationException(Throwable e, String message) {
		super(message, e);
	}
}
