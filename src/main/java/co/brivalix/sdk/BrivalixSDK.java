/*
 * Static entry point and shared state of the SDK. Init runs on the caller's thread. It rejects a
 * second call or a disallowed app id, starts the SDKThread once, reads the GL version, loads the
 * VR platform by reflection, sets up LocalStorage and queues an InitCommand. Init_Background does
 * the slow part: it checks the manifest, loads configuration from the server or a local or
 * fallback copy, and downloads resources. It then creates the session, components and cookie
 * handler and marks the SDK initialized. Configuration changes reach registered listeners through
 * OnNewConfig.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLES20;

import co.brivalix.ads.AdComponent;
import co.brivalix.analytics.AnalyticsComponent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.analytics.SDKInitEvent;
import co.brivalix.analytics.SessionData;
import co.brivalix.errorhandling.ErrorReceiver;
import co.brivalix.errorhandling.MessageLog;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.LocalSceneCache;
import co.brivalix.localstore.LocalStorage;
import co.brivalix.localstore.ResourceStore;
import co.brivalix.sdk.rendering.GLSetup;
import co.brivalix.sdk.render.ShaderSetup;
import co.brivalix.sdkthread.InitCommand;
import co.brivalix.sdkthread.SDKThread;
import co.brivalix.sdkthread.SDKThreadCommand;
import co.brivalix.vast.CookieStore;
import co.brivalix.vast.VASTException;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class BrivalixSDK {
    public final static String SDK_VERSION = "1.0";
    private static final String TAG = "BrivalixSDK";

    // Builds a data blob describing the SDK version
    public static DataBlob getSDKVersionDataBlob() {
        DataBlob ver = new DataBlob();
        ver.name = TAG;
        ver.data.put("Version", SDK_VERSION);
        return ver;
    }

	/**
	 * Set by the three-argument Init; while still null, GetAppContext falls back to Unity's
	 * current activity.
	 */
	private static Context appContext;
    private static Context adContext;
    private static String appId;

    private static String sessionId;
    private static SessionData session;

    private static String glVersion;

    private static IVRPlatform vrPlatform;

	private static UnityInterface unityInterface = null;

	private static boolean initialized = false;
	private static SDKThread sdkThread = null;

	public static UnityInterface GetUnityInterface() {
        return unityInterface;
    }

	public static void SetAdContext(Context c) {
		adContext = c;
	}

    public static Context GetAdContext() {
        return adContext;
    }

    public static Context GetAppContext() {
        if (appContext == null) {
            appContext = UnityPlayer.currentActivity;
        }
        return appContext;
    }

    public static String GetSessionID() {
        return sessionId;
    }

    public static SessionData GetSessionData() {
        return session;
    }

	public static String GetAppID() {
		return appId;
	}

	public static boolean GetIsInit() {
		return initialized;
	}

    /**
     * session exists only once initialized is true, so the flag guards against a
     * NullPointerException; before init the result is 0.
     */
    public static int GetSessionTime() {
        return initialized ? session.getElapsedTime() : 0;
    }

    public static String getOpenGLVersion() {
        return glVersion;
    }

    /**
     * Loads lazily; a load failure is swallowed, so callers must expect null.
     */
    public static IVRPlatform GetVRPlatform() {
        if (vrPlatform == null) {
            try {
                loadVRPlatform();
            } catch (VASTException ex) {
            }
        }
        return vrPlatform;
    }

    /**
     * Listeners are kept unique by equals. OnNewConfig calls them in registration order after
     * config is replaced, so each sees the new value through GetCurrentConfiguration.
     */
    private static List<IOnConfigChangedListener> configListeners = new LinkedList<IOnConfigChangedListener>();
    private static SDKConfig config = SDKConfig.createDefault();

    public static SDKConfig GetCurrentConfiguration() {
    	return config;
    }

	public static void OnNewConfig(SDKConfig newConfig) {
		config = newConfig;
		for (IOnConfigChangedListener l : configListeners) {
			l.onConfigChanged();
		}
	}

	public static void AddOnConfigChangedListener(IOnConfigChangedListener listener) {
		if (!configListeners.contains(listener)) {
			configListeners.add(listener);
		}
	}

	public static void RemoveOnConfigChangedListener(IOnConfigChangedListener listener) {
		configListeners.remove(listener);
	}

    public static void InitShaders(Activity a) {
        ShaderSetup.init(a);
    }
    
    public static AnalyticsComponent Analytics = null;
    public static AdComponent Ads = null;
    public static LocalSceneCache SceneCache = null;
    
    /**
     * Static initializers run in text order, so config already holds SDKConfig.createDefault()
     * when Log and ErrorReciver are built with it.
     */
    public static MessageLog Log = new MessageLog(config);
    public static ErrorReceiver ErrorReciver = new ErrorReceiver(config);

    public static void ExecuteSDKThreadCommand(SDKThreadCommand command) {
        sdkThread.execute(command);
    }

    public static void HandleError(SDKException exception) {
		HandleError(exception, true);
	}

	/**
	 * Every error goes to the receiver. Only an exact VASTException, not a subclass, is also sent
	 * to Unity, and only when pass_on_to_engine is true, since getClass is compared with ==.
	 */
	public static void HandleError(SDKException exception, boolean pass_on_to_engine) {
		ErrorReciver.reportError(exception);
		if (exception.getClass() == VASTException.class && pass_on_to_engine) {
			BrivalixSDK.GetUnityInterface().OnAdError(exception.getMessage());
		}
	}

	/**
	 * Needs vrPlatform loaded, which Init does before queuing the init command. The package
	 * manager is asked for services matching an explicit BrivalixService intent; an empty list
	 * means the service is not declared.
	 */
	private static boolean checkManifest(Context c) {
		if (!vrPlatform.isAvailable(c)) {
			BrivalixSDK.Log.error("Brivalix activity not declared in manifest");
			return false;
		}
		
		Intent service = new Intent(c, BrivalixService.class);
        List<ResolveInfo> resolvedServices = c.getPackageManager().queryIntentServices(service, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = resolvedServices.size() > 0;

        if (found == false) {
	        BrivalixSDK.Log.error("Brivalix service not declared in manifest");
	       	return false;
       	} else {
       		return true;
       	}
	}

    /**
     * Calls the first public constructor of CardboardPlatform with no arguments, so that
     * constructor must take none; each reflective failure becomes a VASTException with the cause
     * kept.
     */
    private static void loadVRPlatform() throws VASTException {
    	try {
	        Class<?> cardboardClass = Class.forName("co.brivalix.sdk.CardboardPlatform");
	        Constructor<?>[] constructors = cardboardClass.getConstructors();
	        Constructor<?> con = constructors[0];
	        vrPlatform = (IVRPlatform) con.newInstance();
        } catch (ClassNotFoundException e) {
        	 throw new VASTException("Could not find VR platform class", e);
        } catch (InstantiationException e) {
	        throw new VASTException("Could not find VR platform class", e);
        } catch (IllegalAccessException e) {
	        throw new VASTException("Could not find VR platform class", e);
        } catch (IllegalArgumentException e) {
	        throw new VASTException("Could not find VR platform class", e);
        } catch (InvocationTargetException e) {
	        throw new VASTException("Could not find VR platform class", e);
        } catch (SecurityException e) {
	        throw new VASTException("Could not find VR platform class", e);
        }
    }

	public static String GetApplicationConfig() {
		return config.getAppSpecificConfig();
	}

    /**
     * An empty value only logs, calling neither callback. A server load error is held in loadError
     * and reported only after full init, once unityInterface exists.
     */
    public static void Init_Background(String value, ISDKInitCallbacks callbacks) {
    	if (value.length() > 0) {
    		SDKException loadError = null;
    		
    		if (!checkManifest(BrivalixSDK.GetAppContext())) {
    			BrivalixSDK.Log.error("Init failed due to error in manifest");
    			if (callbacks != null) {
    				callbacks.OnFailure("Init failed due to error in manifest");
    			}
    			return;
    		} else {
    			BrivalixSDK.Log.debug("Manifeset OK");
    		}
            
			appId = value;
			try {
				config = SDKConfig.loadFromServer(appId);
			} catch (SDKConfig.InvalidAppIdException ex) {
				if (callbacks != null) {
					callbacks.OnFailure("Invalid application ID");
				}

				// With an invalid id the SDK stays uninitialized. A fallback config and a
				// temporary AnalyticsComponent are set up around HandleError, then cleared,
				// leaving config null; if the fallback fails, nothing is reported.
				try {
					config = SDKConfig.loadFallback();
				} catch (SDKConfig.ConfigLoadException ex2) {
					return;
				}
				
				Analytics = new AnalyticsComponent();
				HandleError(ex);
				Analytics = null;
				config = null;
				return;
			} catch (SDKException ex) {
				// Any other load error falls back first to the locally stored config, then to the
				// built-in fallback, whether the local load returns null or throws. config ends up
				// null only if the fallback also fails.
				loadError = ex;
				try {
					config = SDKConfig.loadFromLocalStore();
					if (config == null) {
						config = SDKConfig.loadFallback();
					}
				} catch (SDKConfig.ConfigLoadException ex2) {
					BrivalixSDK.Log.error("Unable to load configuration from local store");
					ex2.printStackTrace();
					try {
						config = SDKConfig.loadFallback();
					} catch (SDKConfig.ConfigLoadException ex3) {
						config = null;
					}
				}
				BrivalixSDK.Log.info("Unable to load configuration from server");
			}
			
			if (config == null) {
				BrivalixSDK.Log.info("Unable to load configuration");
				if (callbacks != null) {
					callbacks.OnFailure("Unable to load configuration");
				}
				return;
			}
			
            // loadResources reads GetCurrentConfiguration, so config must already be set; a false
            // result and any Throwable both end init with OnFailure.
            ResourceStore resourceStore = new ResourceStore();
            try {
				if (!resourceStore.loadResources()) {
					BrivalixSDK.Log.info("Unable to load assets");
					if (callbacks != null) {
						callbacks.OnFailure("Unable to load assets");
					}
					return;
				}
            } catch (Throwable t) {
            	t.printStackTrace();
            	if (callbacks != null) {
            		callbacks.OnFailure("Unable to load assets");
            	}
            	return;
            }

            // Session, components and cookie handling are created only after config and resources
            // are in place. CookieHandler.setDefault makes the cookie manager process-wide for
            // java.net URL connections.
            unityInterface = new UnityInterface();
			sessionId = UUID.randomUUID().toString();
			session = new SessionData(sessionId, new Date());
			SceneCache = new LocalSceneCache();
			Ads = new AdComponent();
			Analytics = new AnalyticsComponent();
			
			CookieStore cookieStore = new CookieStore();
			CookieManager cookieManager = new CookieManager(cookieStore, null);
			CookieHandler.setDefault(cookieManager);

			if (loadError != null) {
				HandleError(loadError);
			}
			// initialized is set before the init event is tracked and pending ad errors are
			// handled, so code they run sees the SDK as ready.
			initialized = true;
			BrivalixSDK.Log.info("Brivalix SDK Initialized");
			Analytics.track(new SDKInitEvent());
			Ads.HandlePendingAdInfoError();
			if (callbacks != null) {
				callbacks.OnSuccess();	
			}
		} else {
			BrivalixSDK.Log.info("Invalid App ID");
		}
    }

    /**
     * A repeated call reports success without doing anything; a disallowed app id logs and returns
     * without calling any callback.
     */
    public static void Init(String value, ISDKInitCallbacks callbacks) {
    	if (initialized) {
    		BrivalixSDK.Log.info("SDK already initialized");
    		
    		if (callbacks != null) {
    			callbacks.OnSuccess();
    		}
    		
    		return;
    	} else if (!BuildCheck.isAppIdAllowed(value)) {
			Log.error("Attempting to use debug build with non-test app id.");        		
			Log.error("SDK Initialization failed");
    		return;
    	}
    	
        if (sdkThread == null) {
            sdkThread = new SDKThread();
            sdkThread.start();
        }

        // Init must be called on a thread with a current GL context for glGetString to return the
        // version.
        GLSetup.initialize();
        glVersion = GLES20.glGetString(GLES20.GL_VERSION);

        try {
            loadVRPlatform();
        } catch (VASTException e) {
            // unityInterface does not exist before init, so the error is not passed on to Unity.
            HandleError(e, false);
            if (callbacks != null) {
                callbacks.OnFailure(e.getMessage());
            }
            return;
        }
 
        // Runs before the command is queued because ResourceStore, used by Init_Background, builds
        // its paths from LocalStorage.getCachePath.
        LocalStorage.init(BrivalixSDK.GetAppContext());
		InitCommand ic = new InitCommand(value, callbacks);
		BrivalixSDK.ExecuteSDKThreadCommand(ic);
    }

    public static void Init(String value, ISDKInitCallbacks callbacks, Context mainActivity) {
		appContext = mainActivity;
		Init(value, callbacks);
    }

    public static void OnSessionEnd() {
    }
}
