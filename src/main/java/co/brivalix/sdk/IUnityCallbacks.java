/*
 * Three callbacks; only the error one carries a message string.
 */
package co.brivalix.sdk;

public interface IUnityCallbacks {
	void OnAdReady();

	void OnAdError(String message);

	void OnAdFinished();
}
