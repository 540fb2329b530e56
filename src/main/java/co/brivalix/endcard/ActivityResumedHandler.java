package co.brivalix.endcard;

import co.brivalix.resources.EventListener;

/**
 * Registered by DownloadNow. Coming back to the ad's activity means the phone left the app
 * without the store being opened from the removal detection, so the ad finishes as if the user
 * had chosen to install later: the notification is posted and the ad closes.
 */
class ActivityResumedHandler implements EventListener
{
	final EndcardJavascriptCallbacks owner;

	ActivityResumedHandler(EndcardJavascriptCallbacks owner)
	{
		this.owner = owner;
	}

	/**
	 * One-shot, so the ad finishes at most once from this listener, however many resumes follow.
	 */
	@Override
	public boolean isOneShot()
	{
		return true;
	}

	@Override
	public void onEvent(Object[] args)
	{
		owner.DownloadLater(true, false);
	}
}
