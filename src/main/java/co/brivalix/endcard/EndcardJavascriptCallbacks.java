/*
 * Methods exposed to the endcard page's JavaScript; they turn button presses, analytics messages
 * and gaze-colour reports into ad-unit events, endcard outcomes and SDK calls. DownloadNow arms a
 * one-time exit path by registering a CardboardExitCallback with the platform's removal detector
 * or with a CardboardRemovalListener, and Destroy disarms both. DownloadLater and Exit show the
 * push notification, disarm that path and end or advance the ad. SendAnalyticsMessage parses a
 * JSON event into an AnalyticsBatch for tracking.
 */
package co.brivalix.endcard;

import android.webkit.JavascriptInterface;

import co.brivalix.ads.AdExitReason;
import co.brivalix.ads.AdUnit;
import co.brivalix.analytics.AnalyticsBatch;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.resources.EventType;
import co.brivalix.resources.Signal;
import co.brivalix.sdk.BrivalixSDK;

import java.util.Iterator;

import math.Vector4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// javascript event handler for the webview
public class EndcardJavascriptCallbacks
{
	private static final int JS_API_VERSION = 3;
	private static final boolean BAILOUT = true;
	
	/**
	 * Fired by SetCurrentGazeTarget with a one-element array: a colour Vector4, or null when the
	 * page reports no valid target.
	 */
	public final Signal OnGazeTargetNotification = new Signal();
	
	/**
	 * Set by the first DownloadNow; it makes later DownloadNow calls do nothing and switches Exit
	 * to the backout path.
	 */
	private boolean _hasShownRemoveDialog = false;
	private PushNotifier _pushNotifier;
	private Endcard _endcard;
	private CardboardRemovalListener _cardboardRemovalListener;
	AdUnit _adUnit;
	public EndcardJavascriptCallbacks(AdUnit adUnit, PushNotifier notifier, Endcard host)
	{
		_adUnit = adUnit;
		_pushNotifier = notifier;
		_endcard = host;	
	}

	/**
	 * Each array element must be a JSON object. Its type key fills blob.type, and any other key is
	 * copied only when its value is a string, integer, long, float, double or boolean, so nested
	 * objects, arrays and JSON null are dropped. A JSONException propagates, and
	 * SendAnalyticsMessage then tracks nothing for that message.
	 */
	private void ExtractDatablobs(AnalyticsBatch analytics, JSONArray array)
			throws JSONException
	{
		for (int idx = 0; idx < array.length(); idx++)
		{
			JSONObject json = array.getJSONObject(idx);
			DataBlob blob = new DataBlob();
			@SuppressWarnings("unchecked")
			Iterator<String> iter = json.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				if (key.equals("type"))
				{
					blob.type = json.getString(key);
				} else
				{
					Object value = json.get(key);
					if (value instanceof String)
					{
	    				blob.data.put(key, value);
					} else if (value instanceof Integer || value instanceof Long)
					{
	    				blob.data.put(key, value);
					} else if (value instanceof Float || value instanceof Double)
					{
	    				blob.data.put(key, value);
					} else if (value instanceof Boolean)
					{
	    				blob.data.put(key, value);
					}
				}
			}
			
			analytics.dataBlobs.add(blob);
		}
	}

	/**
	 * Safe to call repeatedly; the listener is stopped only once, and the platform's removal
	 * detector loses the exit callback DownloadNow gave it.
	 */
	public void Destroy()
	{
		if(_cardboardRemovalListener != null)
		{
			_cardboardRemovalListener.stop();
			_cardboardRemovalListener = null;
		}
		if(BrivalixSDK.GetVRPlatform().hasRemovalDetector())
		{
			BrivalixSDK.GetVRPlatform().getRemovalDetector().setListener(null);
		}
	}
	
	@JavascriptInterface
	public void DownloadLater()
	{
		// The no-argument form ends the ad and records an InstallLater outcome.
		if(BAILOUT)
		{
			DownloadLater(true,true);
		}
	}
	
	@JavascriptInterface
	public void DownloadLater(boolean finished, boolean shouldAddNotification)
	{	
		_adUnit.events.dispatch(EventType.EndcardDownloadLater);
		_pushNotifier.showNotification();
	    // The notification is shown either way; this flag only decides whether InstallLater is
	    // recorded.
	    if(shouldAddNotification)
	    {
	    	_endcard.reportOutcome(EndcardOutcome.Type.InstallLater);
	    }
		// Detaches the headset-removal exit path before the ad ends or moves on.
		Destroy();
		// When finished is true the ad ends; otherwise the ad unit is asked to advance to its next
		// creative.
		if(finished)
		{
			_adUnit.exitWithReason(AdExitReason.AD_FINISHED);
		}
		else
		{
			_adUnit.events.dispatch(EventType.NextCreative);
		}
	}


	@JavascriptInterface
	public void DownloadNow()
	{
		if(!_hasShownRemoveDialog)
		{
			_hasShownRemoveDialog = true;
			
			_endcard.showRemoveDialog();
			
			_adUnit.events.dispatch(EventType.EndcardDownloadNow);
			_adUnit.setResult(AdExitReason.AD_FINISHED);
			_adUnit.events.addListener(EventType.OnActivityResumed, new ActivityResumedHandler(this));	
			this._endcard.reportOutcome(EndcardOutcome.Type.InstallNow);
			CardboardExitCallback exitCallback = new CardboardExitCallback(this, _pushNotifier);
			
			// The platform's own detector is used when it has one; otherwise a single
			// CardboardRemovalListener is created on the ad context.
			if(BrivalixSDK.GetVRPlatform().hasRemovalDetector())
			{
				BrivalixSDK.GetVRPlatform().getRemovalDetector().setListener(exitCallback);
			}
			else
			{
				if(_cardboardRemovalListener == null)
				{
					_cardboardRemovalListener = new CardboardRemovalListener(BrivalixSDK.GetAdContext(), exitCallback);
				}
			}
		}
		
	}
	
	

	@JavascriptInterface
	public void Exit()
	{
		// Before DownloadNow this is a plain exit. After it, the user backed out of the remove
		// dialog: DownloadLater still shows the notification but records no InstallLater outcome,
		// and ExitBackout is recorded instead.
		if(!_hasShownRemoveDialog)
		{
			_endcard.reportOutcome(EndcardOutcome.Type.Exit);
		}
		else
		{
			this.DownloadLater(true,false);
			_endcard.reportOutcome(EndcardOutcome.Type.ExitBackout);
		}
		_adUnit.events.dispatch(EventType.EndcardExitButton);
		Destroy();
		_adUnit.exitWithReason(AdExitReason.AD_FINISHED);
	}

	@JavascriptInterface
	public void NextCreative()
	{
		_adUnit.events.dispatch(EventType.NextCreative);
	}

	@JavascriptInterface
	public void SendAnalyticsMessage(String json)
	{
		AnalyticsBatch analytics = new AnalyticsBatch();
		try
		{
			// Example input:
			// {"Event":"view","Dependencies":["a"],"Datablobs":[{"type":"t","n":1}]}. Event is
			// required and a missing one throws; Dependencies and Datablobs are optional.
			JSONObject event = new JSONObject(json);
			analytics.name = event.getString("Event");
			JSONArray deps = event.optJSONArray("Dependencies");
			if (deps != null)
			{
				for (int idx = 0; idx < deps.length(); idx++)
				{
					analytics.dependencies.add(deps.getString(idx));
				}
			}
			JSONArray array = event.optJSONArray("Datablobs");
			if (array != null)
			{
				ExtractDatablobs(analytics, array);
			}
			
			BrivalixSDK.Analytics.track(analytics);
		} catch (JSONException e)
		{
			BrivalixSDK.HandleError(new SDKException("Error in Javascript SendAnalyticsMessage", e));
		}
	}

	@JavascriptInterface
	public void SetCurrentGazeTarget(boolean valid, float r, float g, float b, float a)
	{
		this.OnGazeTargetNotification.fire(new Object[] { valid ? new Vector4(r, g, b, a) : null });
	}

	@JavascriptInterface
	public int GetAPIVersion()
	{
		return JS_API_VERSION;
	}
}
