package co.brivalix.ads;

/**
 * Why an ad unit closed; code is what ConsumeLastAdViewResultAsBinary hands to the game.
 */
public enum AdExitReason {
	/**
	 * The game reads these codes, so their values must stay as they are.
	 */
	AD_FINISHED(0),
	AD_ERROR(1);

	public final int code;

	AdExitReason(int code) {
		this.code = code;
	}
}
