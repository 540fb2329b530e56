/*
 * The SDKException type thrown when requesting or reading VAST fails.
 */
package co.brivalix.vast;

import co.brivalix.errorhandling.SDKException;

public class VASTException extends SDKException {
	public VASTException(String message, Throwable cause) {
		super(message, cause);
	}
}
