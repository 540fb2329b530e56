/*
 * Event names for EventBus; each constant keys its own Signal, created on first use, whose
 * listeners receive dispatched arguments.
 */
package co.brivalix.resources;

public enum EventType {
	MediaChanged,
	PauseMediaCommand,
	PlayMediaCommand,
	PlayheadMoved,
	OnMediaStarted,
	OnMediaComplete,
	OnBufferingPauseError,
	OnAdPlaylistFinished,
	OnAdUnitClosed,
	OnAdUnitDestroyed,
	OnActivityResumed,
	OnWebCreativeFinished,
	NextCreative,
	EndcardDownloadNow,
	EndcardDownloadLater,
	EndcardExitButton,
	SetGazeCursorForcedState
}
