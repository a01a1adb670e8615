// Stand-in for the NRM server's persistence failure.
package com.visionael.api.vnd.exception;

public class VndPersistenceException extends Exception {
	public VndPersistenceException(String message) {
		super(message);
	}
}
