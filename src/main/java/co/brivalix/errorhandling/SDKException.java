/*
 * Checked exception with a message and, optionally, the cause it wraps.
 */
package co.brivalix.errorhandling;

public class SDKException extends Exception {
	public SDKException(String message) {
		super(message);
	}

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
