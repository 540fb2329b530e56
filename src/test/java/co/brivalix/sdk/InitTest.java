/*
 * Runs BrivalixSDK.Init against the local server from SdkFixture: a start, a repeated Init,
 * restarts that reuse or re-download the cached resource store, an unknown app id, a stopped
 * server with a saved config, and resource archives that cannot be loaded. Between Inits, resetSdk
 * clears the static SDK state so each Init acts like a new process. Config listeners and the
 * uncaught exception handler are checked as well.
 */
package co.brivalix.sdk;

import static org.junit.Assert.*;

import co.brivalix.localstore.LocalStorage;
import co.brivalix.testutil.SdkFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	private SdkFixture f;

	@After
	public void tearDown() {
		// f stays null in the listener test, which builds no fixture.
		if (f != null) f.close();
	}

	@Test
	public void startsThenReusesAndVerifiesResourceStore() throws Exception {
		f = SdkFixture.start();
		assertTrue(BrivalixSDK.GetIsInit());
		assertNotNull(BrivalixSDK.GetSessionID());
		assertEquals(0, BrivalixSDK.GetSessionTime());
		assertEquals("normal", new JSONObject(UnityInterface.GetAppSpecficConfig()).getString("difficulty"));
		assertEquals(LocalStorage.getCachePath(), UnityInterface.GetBrivalixFolder());
		// Adding vast/ to both sides compares the configured base URL with the server's.
		assertEquals(f.server.getBaseUrl() + "vast/", BrivalixSDK.GetCurrentConfiguration().getBaseUrl() + "vast/");
		File icon = new File(LocalStorage.getCachePath() + "resourceStore/Content/icon.png");
		assertTrue(icon.isFile());
		assertEquals("1.0", f.awaitEvent("SDKInit").getJSONArray("DataBlobs").getJSONObject(0).getJSONObject("Data").getString("Version"));

		// a second Init answers at once without asking the server again
		assertEquals("OK", f.init(SdkFixture.APP_ID));
		// There were two Inits but only one config request, because the second Init is answered
		// from state that is already set.
		assertEquals(1, f.server.requests("/config/").size());

		// a new start finds the store up to date and its hashes intact: no download
		String session = BrivalixSDK.GetSessionID();
		SdkFixture.resetSdk();
		assertEquals("OK", f.init(SdkFixture.APP_ID));
		assertNotEquals(session, BrivalixSDK.GetSessionID());
		// Only GETs count as downloads, so a total of one means the restart reused the unpacked
		// store.
		assertEquals(1, gets("/resources/").size());

		// a damaged file fails the hash check and the store is downloaded again
		Files.write(icon.toPath(), new byte[] {1, 2, 3});
		// The three bytes just written no longer match the stored hash, so the next Init downloads
		// the archive again and restores the file to 79 bytes.
		SdkFixture.resetSdk();
		assertEquals("OK", f.init(SdkFixture.APP_ID));
		assertEquals(2, gets("/resources/").size());
		assertEquals(79, icon.length());
	}

	@Test
	public void unknownAppIdFailsAndReportsError() throws Exception {
		f = SdkFixture.serve(SdkFixture.WWW);
		assertEquals("Invalid application ID", f.init("test-app-9999"));
		assertFalse(BrivalixSDK.GetIsInit());
		JSONObject error = f.awaitEvent("Error");
		// A failed Init leaves no current configuration, not even the built-in default that
		// resetSdk installed.
		assertNull(BrivalixSDK.GetCurrentConfiguration());
		assertEquals("test-app-9999", error.getJSONObject("Header").getString("AppId"));
		assertEquals("InvalidAppIdException", error.getJSONArray("DataBlobs").getJSONObject(0).getString("Type"));
	}

	@Test
	public void serverDownUsesSavedConfig() throws Exception {
		f = SdkFixture.start();
		SdkFixture.resetSdk();
		// Stopping the server after a successful start leaves that start's config.json in the
		// cache for the next Init.
		f.server.stop();
		assertEquals("OK", f.init(SdkFixture.APP_ID));
		// Only the saved config holds the app's own settings; the built-in one has none.
		assertEquals("normal", new JSONObject(UnityInterface.GetAppSpecficConfig()).getString("difficulty"));

		// a damaged saved config leaves the built-in one
		Files.write(new File(LocalStorage.getCachePath() + "config.json").toPath(), "{\"Base".getBytes());
		// The truncated config.json written just before cannot be parsed, yet Init still reports
		// OK.
		SdkFixture.resetSdk();
		assertEquals("OK", f.init(SdkFixture.APP_ID));
		assertTrue(BrivalixSDK.GetIsInit());
	}

	@Test
	public void missingResourceZipFails() throws Exception {
		File root = Files.createTempDirectory("www").toFile();
		// The root holds only the app's config, so no resource archive can be fetched.
		new File(root, "config").mkdir();
		Files.copy(new File(SdkFixture.WWW, "config/test-app-0001.json").toPath(), new File(root, "config/test-app-0001.json").toPath());
		f = SdkFixture.serve(root);
		assertEquals("Unable to load assets", f.init(SdkFixture.APP_ID));
		assertFalse(BrivalixSDK.GetIsInit());

		// an archive whose entry names are not UTF-8 cannot be unpacked either
		new File(root, "resources").mkdir();
		// Entry names are encoded as ISO-8859-1, so the ô is one byte that is not valid UTF-8. The
		// entry is empty, and closing the stream finishes the archive.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "resources/resourceStore.zip")), StandardCharsets.ISO_8859_1)) {
			zip.putNextEntry(new ZipEntry("Content/ic\u00f4ne.png"));
		}
		SdkFixture.resetSdk();
		assertEquals("Unable to load assets", f.init(SdkFixture.APP_ID));
		assertFalse(BrivalixSDK.GetIsInit());
	}

	@Test
	public void configListenersOncePerChangeUntilRemoved() {
		SdkFixture.resetSdk();
		final int[] calls = new int[1];
		IOnConfigChangedListener l = new IOnConfigChangedListener() {
			@Override
			public void onConfigChanged() {
				calls[0]++;
			}
		};
		BrivalixSDK.AddOnConfigChangedListener(l);
		// Adding the same listener twice still gives only one call per OnNewConfig.
		BrivalixSDK.AddOnConfigChangedListener(l);
		SDKConfig c = SDKConfig.createDefault();
		BrivalixSDK.OnNewConfig(c);
		assertSame(c, BrivalixSDK.GetCurrentConfiguration());
		assertEquals(1, calls[0]);
		BrivalixSDK.RemoveOnConfigChangedListener(l);
		BrivalixSDK.OnNewConfig(c);
		assertEquals(1, calls[0]);
	}

	@Test
	public void uncaughtHandlerReportsThenHandsOn() throws Exception {
		f = SdkFixture.start();
		final List<Throwable> seen = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The assertion below shows that the SDK's handler passes the exception on to this default
		// handler. The original handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		try {
			RuntimeException boom = new RuntimeException("boom");
			BrivalixSDK.ErrorReciver.getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(boom, seen.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// Polls every 20 ms, for up to 5 s, until an analytics event containing the message
		// arrives.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (f.analyticsEvents().toString().contains("boom")) return;
		}
		fail("uncaught exception not reported");
	}

	private List<Object> gets(String prefix) {
		List<Object> r = new ArrayList<>();
		for (co.brivalix.stub.AdServer.Request q : f.server.requests(prefix)) {
			// Requests of other methods under the prefix are left out.
			if (q.method.equals("GET")) r.add(q);
		}
		return r;
	}
}
