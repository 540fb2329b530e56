/*
 * Drives the service through onStartCommand with command Intents built by command(), against a
 * local HTTP server from SdkFixture that records every request. The store and dismissal tests go
 * through startedAfterEvent, which also checks that the service stopped itself and returns the
 * started data URIs in order, followed by the name of the analytics event that was posted. The
 * last test parses gzipped, Base64 store data from an XML extension into an AdLaunch and checks
 * that Parcel round trips keep each IntentSpec's Intent.
 */
package co.brivalix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.util.Base64;
import android.util.JsonReader;

import co.brivalix.ads.PlacementContext;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.AnalyticsSettings;
import co.brivalix.testutil.SdkFixture;
import co.brivalix.vast.intent.AdLaunch;
import co.brivalix.vast.intent.IntentSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class BrivalixServiceTest {
	/**
	 * Written with single quotes, which become double quotes before parsing. It lists 19 extras,
	 * one per supported type plus one of type Unknown, and the test expects 18 on the Intent, so
	 * that last one is not added.
	 */
	private static final String FULL_SPEC = "{'Action':'android.intent.action.VIEW','Data':'market://details?id=co.game',"
			+ "'Categories':['android.intent.category.BROWSABLE'],'Type':'text/plain','ComponentPackage':'co.store',"
			+ "'ComponentClass':'co.store.Main','Flags':8,'IntentMethod':'startActivity','Unknown':1,'Extras':["
			+ "{'Name':'d','Type':'Double','Value':1.5},{'Name':'i','Type':'Int','Value':7},{'Name':'f','Type':'Float','Value':2.5},"
			+ "{'Name':'y','Type':'Byte','Value':3},{'Name':'l','Type':'Long','Value':123456789},{'Name':'b','Type':'Boolean','Value':true},"
			+ "{'Name':'h','Type':'Short','Value':4},{'Name':'s','Type':'String','Value':'x'},{'Name':'da','Type':'DoubleArray','Value':[1.5,2]},"
			+ "{'Name':'ia','Type':'IntArray','Value':[1,2]},{'Name':'fa','Type':'FloatArray','Value':[0.5]},{'Name':'ya','Type':'ByteArray','Value':[1]},"
			+ "{'Name':'la','Type':'LongArray','Value':[5]},{'Name':'ba','Type':'BooleanArray','Value':[true,false]},"
			+ "{'Name':'ha','Type':'ShortArray','Value':[1]},{'Name':'sa','Type':'StringArray','Value':['a','b']},"
			+ "{'Name':'il','Type':'IntegerArrayList','Value':[1,2]},{'Name':'sl','Type':'StringArrayList','Value':['x']},"
			+ "{'Name':'u','Type':'Unknown','Value':1}]}";

	private SdkFixture f;

	@Before
	public void setUp() throws Exception {
		// This only serves the www root, because these tests never call Init; the header, settings
		// and device id come in as extras.
		f = SdkFixture.serve(SdkFixture.WWW);
	}

	@After
	public void tearDown() {
		f.close();
	}

	private static IntentSpec spec(String json) throws Exception {
		// Replacing every single quote lets JSON be written in Java literals, but a value that
		// needs an apostrophe would be changed too.
		return new IntentSpec(new JsonReader(new StringReader(json.replace('\'', '"'))));
	}

	private static IntentSpec viaParcel(IntentSpec s) {
		Parcel p = Parcel.obtain();
		s.writeToParcel(p, 0);
		// This rewinds so that createFromParcel reads what writeToParcel wrote; without it,
		// reading would begin at the end of the data.
		p.setDataPosition(0);
		return IntentSpec.CREATOR.createFromParcel(p);
	}

	private Intent command(String command, String tracking) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrivalixService.class);
		i.putExtra(BrivalixService.COMMAND, command);
		i.putExtra(BrivalixService.ANALYTICS_HEADER, new AnalyticsHeader("test-app-0001", "session-1", -1));
		i.putExtra(BrivalixService.ANALYTICS_SETTINGS, new AnalyticsSettings(f.server.getBaseUrl() + "analytics/events", 30, 5));
		i.putExtra(BrivalixService.AD_TRANSACTION_DETAILS, new PlacementContext("1234-5678-9012"));
		i.putExtra(BrivalixService.DEVICE_ID, "device-1");
		// The extra's name differs per command (clicked or dismissed), and its single URL ends in
		// /track/<command> so a test can wait for that path.
		i.putStringArrayListExtra(tracking, new ArrayList<>(Arrays.asList(f.server.getBaseUrl() + "track/" + command)));
		return i;
	}

	private BrivalixService run(Intent intent) {
		// Each call gets a freshly created service, with start id 1, and returns it so the caller
		// can check stopSelf.
		BrivalixService service = Robolectric.buildService(BrivalixService.class).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	private ArrayList<String> openStore(String mode, IntentSpec... specs) throws Exception {
		Intent i = command("OPENSTORE", BrivalixService.PUSH_NOTIFICATION_CLICKED);
		i.putParcelableArrayListExtra(BrivalixService.STORE_INTENTS, new ArrayList<>(Arrays.asList(specs)));
		i.putExtra(BrivalixService.STORE_INTENT_MODE, mode);
		return startedAfterEvent(i);
	}

	private ArrayList<String> startedAfterEvent(Intent i) throws Exception {
		// Counts the analytics POSTs first, so that the wait below is for exactly one more.
		int before = f.server.requests(SdkFixture.ANALYTICS_PATH).size();
		assertTrue(shadowOf(run(i)).isStoppedBySelf());
		f.awaitRequests(SdkFixture.ANALYTICS_PATH, before + 1);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ArrayList<String> started = new ArrayList<>();
		// Draining empties the shared list, so each call sees only its own starts. Inserting at
		// the front restores start order, since Robolectric hands back the newest Intent first.
		for (Intent s; (s = app.getNextStartedActivity()) != null; ) started.add(0, String.valueOf(s.getData()));
		// Events from all POSTs are flattened in order, and the one at index before is taken as
		// this command's event.
		JSONObject event = f.analyticsEvents().get(before);
		started.add(event.getString("Name"));
		assertEquals("device-1", event.getString("DeviceId"));
		assertEquals("session-1", event.getJSONObject("Header").getString("SessionId"));
		return started;
	}

	@Test
	public void openStoreStartsIntentsInTheirMode() throws Exception {
		// This spec has an action but no data and leads to no recorded start. TillSuccess with
		// bad, a, b starts only a. All goes on to b. All with only bad starts nothing and posts
		// FailedNotificationStoreVisit.
		IntentSpec bad = spec("{'Action':'android.intent.action.VIEW'}");
		IntentSpec a = spec("{'Data':'market://details?id=a'}");
		IntentSpec b = spec("{'Data':'market://details?id=b'}");
		assertEquals(Arrays.asList("market://details?id=a", "NotificationStoreVisit"), openStore("TillSuccess", bad, a, b));
		assertEquals(Arrays.asList("market://details?id=a", "market://details?id=b", "NotificationStoreVisit"), openStore("All", bad, a, b));
		assertEquals(Arrays.asList("FailedNotificationStoreVisit"), openStore("All", bad));
		assertFalse(f.awaitRequests("/track/OPENSTORE", 1).isEmpty());
	}

	@Test
	public void openStoreWithUriOnlyViewsIt() throws Exception {
		Intent i = command("OPENSTORE", BrivalixService.PUSH_NOTIFICATION_CLICKED);
		i.putExtra(BrivalixService.URI, "market://details?id=co.game");
		assertEquals(Arrays.asList("market://details?id=co.game", "NotificationStoreVisit"), startedAfterEvent(i));
	}

	@Test
	public void dismissalIsTrackedAndNullIntentStops() throws Exception {
		assertEquals(Arrays.asList("NotificationDismissed"), startedAfterEvent(command("NOTIFICATION_DISMISSED", BrivalixService.PUSH_NOTIFICATION_DISMISSED)));
		assertFalse(f.awaitRequests("/track/NOTIFICATION_DISMISSED", 1).isEmpty());
		assertTrue(shadowOf(run(null)).isStoppedBySelf());
		assertTrue(shadowOf(run(new Intent())).isStoppedBySelf());
	}

	@Test
	public void storeDataIntentsSurviveParcel() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gz);
		out.write(("{'Mode':'all','Skipped':[1],'Intents':[" + FULL_SPEC + "]}").replace('\'', '"').getBytes("UTF-8"));
		out.close();
		AdLaunch launch = launch(Base64.encodeToString(gz.toByteArray(), Base64.DEFAULT));
		assertEquals(AdLaunch.Mode.All, launch.getLaunchMode());
		IntentSpec fromJson = launch.getIntents().get(0);
		// b goes through two Parcel round trips, which covers writing a spec that was itself read
		// from a Parcel.
		Intent a = fromJson.toIntent(), b = viaParcel(viaParcel(fromJson)).toIntent();
		// filterEquals compares action, data, type, component and categories but not extras, hence
		// the per-key loop below.
		assertTrue(a.filterEquals(b));
		assertEquals("market://details?id=co.game", a.getDataString());
		assertEquals("text/plain", a.getType());
		assertEquals(8, b.getFlags());
		assertEquals(18, a.getExtras().size());
		for (String key : a.getExtras().keySet()) {
			// deepEquals is needed because array extras are separate array objects, and array
			// equals compares identity.
			assertTrue(key, Objects.deepEquals(a.getExtras().get(key), b.getExtras().get(key)));
		}
		assertEquals(7, b.getIntExtra("i", 0));
		assertArrayEquals(new double[] {1.5, 2}, a.getDoubleArrayExtra("da"), 0);
		assertArrayEquals(new short[] {1}, b.getShortArrayExtra("ha"));

		// Store data that is not gzip gives an AdLaunch with null intents rather than an
		// exception.
		assertNull(launch(Base64.encodeToString("not gzip".getBytes(), Base64.DEFAULT)).getIntents());
	}

	private static AdLaunch launch(String storeData) throws Exception {
		// The attribute is single-quoted, which XML allows; AdLaunch reads the document element.
		String xml = "<Extension type='AppMetaData'><Store>Cardboard</Store><AppID>co.game</AppID><StoreData>" + storeData + "</StoreData></Extension>";
		return new AdLaunch(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
	}
}
