package co.brivalix.sdk;

/**
 * A debug build of the SDK may only be started with a test app id; a release build takes any id.
 */
class BuildCheck {
	private static final String TEST_APP_ID_PREFIX = "test-";

	static boolean isAppIdAllowed(String appId) {
		// In a debug build a null id is refused; "test-42" passes, "42" does not.
		return !BuildConfig.DEBUG || (appId != null && appId.startsWith(TEST_APP_ID_PREFIX));
	}
}
