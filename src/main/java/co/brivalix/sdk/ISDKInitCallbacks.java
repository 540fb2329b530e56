/*
 * Two callbacks: one for success, one for failure carrying a message.
 */
package co.brivalix.sdk;

public interface ISDKInitCallbacks {
	void OnSuccess();

	void OnFailure(String message);
}
