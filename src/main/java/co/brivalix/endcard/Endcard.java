package co.brivalix.endcard;

import android.webkit.WebView;

import co.brivalix.ads.AdUnit;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.gaze.GazePlane;
import co.brivalix.gaze.GazeSurface;
import co.brivalix.gaze.GazeTarget;
import co.brivalix.resources.EventListener;
import co.brivalix.resources.EventType;
import co.brivalix.sdk.BrivalixSDK;

import java.util.HashMap;

import math.Vector2;
import math.Vector3;
import math.Vector4;

/**
 * The page of a web creative, shown on a plane in front of the camera while its creative plays
 * (VideoLoader opens it when the ad starts). The page is told where the gaze is (onGaze(x, y),
 * -1..1) and reports the element under it through SetCurrentGazeTarget; selecting that target
 * calls the page's onSelect(). The page's calls arrive in EndcardJavascriptCallbacks;
 * NextCreative ends this creative and starts the next web creative.
 */
public class Endcard implements GazeSurface
{
	public static final String JS_INTERFACE_NAME = "Brivalix";

	private final AdUnit adUnit;
	private final WrapperCreative creative;
	private final EndcardJavascriptCallbacks callbacks;
	/**
	 * Two units in front of the camera along -z, 3.2 by 1.8 units, a 16:9 rectangle.
	 */
	private final GazePlane plane = new GazePlane(new Vector3(0, 0, -2), 3.2f, 1.8f);
	/**
	 * Written on the UI thread and read from others; null until the UI thread has made the view,
	 * and again after close.
	 */
	private volatile WebView webView;
	/**
	 * Set from the page's calls and read by the gaze code on another thread.
	 */
	private volatile GazeTarget target;
	private volatile boolean active = true;

	public Endcard(AdUnit adUnit, WrapperCreative creative)
	{
		this.adUnit = adUnit;
		this.creative = creative;
		PushNotifier notifier = new PushNotifier(creative.getAppMetaData(), creative.getTrackingInfo(), creative.getVastData());
		callbacks = new EndcardJavascriptCallbacks(adUnit, notifier, this);
		callbacks.OnGazeTargetNotification.addListener(new EventListener()
		{
			@Override
			public void onEvent(Object[] args)
			{
				// A null argument means no element is under the gaze; any other value must be a
				// Vector4 colour.
				target = args[0] == null ? null : new PageTarget((Vector4) args[0]);
			}

			@Override
			public boolean isOneShot()
			{
				return false;
			}
		});
		// One-shot, so close runs once even if NextCreative is dispatched again.
		adUnit.events.addListener(EventType.NextCreative, new EventListener()
		{
			@Override
			public void onEvent(Object[] args)
			{
				close();
			}

			@Override
			public boolean isOneShot()
			{
				return true;
			}
		});
		// A WebView is made and used on the UI thread, so the view may not exist yet when this
		// constructor returns.
		adUnit.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				WebView view = new WebView(adUnit.getActivity());
				view.getSettings().setJavaScriptEnabled(true);
				// The page reaches the callbacks as window.Brivalix.
				view.addJavascriptInterface(callbacks, JS_INTERFACE_NAME);
				view.loadUrl(creative.getPageUrl());
				webView = view;
			}
		});
		adUnit.getScene().addGazeSurface(this);
	}

	public WebView getWebView()
	{
		return webView;
	}

	private void runScript(final String script)
	{
		adUnit.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Scripts sent before the view exists or after close are dropped.
				if (webView != null)
					webView.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * The creative is done: the page goes, the gaze no longer lands here and the next web creative
	 * starts.
	 */
	private void close()
	{
		// Cleared first, so the gaze stops reaching this card before the page is torn down.
		active = false;
		target = null;
		callbacks.Destroy();
		adUnit.getScene().removeGazeSurface(this);
		adUnit.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (webView != null)
					webView.destroy();
				webView = null;
			}
		});
		// Dispatched last, once this card has let go of the gaze and the page.
		adUnit.events.dispatch(EventType.OnWebCreativeFinished);
	}

	public void reportOutcome(EndcardOutcome.Type type)
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("outcome", type.name());
		BrivalixSDK.Analytics.track(new AnalyticsEvent("EndcardOutcome", data, creative.getTrackingInfo()));
	}

	/**
	 * Called from the page's thread; the overlay is made on the update thread, where GL is.
	 */
	public void showRemoveDialog()
	{
		adUnit.postTask(new Runnable()
		{
			@Override
			public void run()
			{
				new HmdRemovalOverlay(adUnit.getScene());
			}
		});
	}

	@Override
	public boolean isActive()
	{
		// Active only while this card's creative is the ad currently playing.
		return active && adUnit.getCreativeManager().getCurrentAd() == creative;
	}

	@Override
	public GazePlane getPlane()
	{
		return plane;
	}

	@Override
	public void onGaze(Vector2 point, float timeDelta)
	{
		// The guard keeps a page without onGaze from raising a script error.
		runScript("window.onGaze && onGaze(" + point.x + "," + point.y + ")");
	}

	@Override
	public GazeTarget getTargetAt(Vector2 point)
	{
		// The point is not used: the page itself reports which element is under the gaze.
		return target;
	}

	/**
	 * The element of the page under the gaze, in the colour the page gave it.
	 */
	private class PageTarget implements GazeTarget
	{
		private final Vector4 color;

		PageTarget(Vector4 color)
		{
			this.color = color;
		}

		@Override
		public void onSelect()
		{
			runScript("window.onSelect && onSelect()");
		}

		@Override
		public void onGazeEnter()
		{
		}

		@Override
		public void onGazeExit()
		{
		}

		@Override
		public void onGazeUpdate(float timeDelta)
		{
		}

		@Override
		public Vector4 getColor()
		{
			return color;
		}
	}
}
