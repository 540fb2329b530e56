/*
 * The outcome of one ad view: whether it was payable, why it exited, and a message, which is null
 * from the two-argument constructor.
 */
package co.brivalix.ads;

public class AdViewResult {
	public final boolean WasPayable;
	public final AdExitReason Result;
	public final String Message;

	public AdViewResult(boolean wasPayable, AdExitReason result) {
		this(wasPayable, result, null);
	}

	public AdViewResult(boolean wasPayable, AdExitReason result, String message) {
		WasPayable = wasPayable;
		Result = result;
		Message = message;
	}
}
