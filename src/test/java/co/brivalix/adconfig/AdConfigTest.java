/*
 * Checks that AdConfig opens the cached VAST file of a known placement and throws VASTException
 * for a missing config, a listed file that is absent, and an unknown placement. It runs under
 * Robolectric so LocalStorage gets an application context and a cache path.
 */
package co.brivalix.adconfig;

import static org.junit.Assert.*;

import co.brivalix.localstore.LocalStorage;
import co.brivalix.vast.VASTException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

	@Test
	public void opensPlacementVastAndRejectsTheRest() throws Exception {
		// Resets the static flag through reflection so state left by other tests does not skip
		// init.
		Field init = AdConfig.class.getDeclaredField("initialized");
		init.setAccessible(true);
		init.set(null, false);
		LocalStorage.init(RuntimeEnvironment.getApplication());
		AdConfig.init();
		// No ads.cfg exists yet, so even p1 is rejected.
		assertThrows(VASTException.class, () -> AdConfig.openAdStream("p1"));

		File cache = new File(LocalStorage.getCachePath());
		// p1 lists a.xml, which is written below; p2 lists a file that is never created.
		Files.write(new File(cache, "ads.cfg").toPath(), ("{\"Version\":2,\"Meta\":{\"a\":[1]},\"Placements\":["
				+ "{\"ID\":\"p1\",\"Name\":\"x\",\"Ads\":[\"a.xml\"]},{\"ID\":\"p2\",\"Ads\":[\"missing.xml\"]}]}").getBytes());
		new File(cache, "VAST").mkdirs();
		Files.write(new File(cache, "VAST/a.xml").toPath(), "<VAST/>".getBytes());
		// The test expects this second init to read the config just written.
		AdConfig.init();
		try (InputStream in = AdConfig.openAdStream("p1")) {
			// The stream returns the file's bytes unchanged.
			assertEquals("<VAST/>", new String(in.readAllBytes()));
		}
		assertThrows(VASTException.class, () -> AdConfig.openAdStream("p2"));
		assertThrows(VASTException.class, () -> AdConfig.openAdStream("unknown"));
	}
}
