/*
 * Loads the placement configuration file from the local cache path into a static map from
 * placement ID to ad file names, and opens one of those files at random for a placement. init must
 * run first. It walks the top-level JSON object and hands the "Placements" array to
 * readPlacements, which calls readPlacement once for each entry. It then sets the flag that
 * openAdStream checks before it does any work.
 */
package co.brivalix.adconfig;

import android.util.JsonReader;

import co.brivalix.localstore.LocalStorage;
import co.brivalix.vast.VASTException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
 * Reads ad placement configuration information from a local file.
 */

public class AdConfig {
	
	private static final String configFileName = "ads.cfg";
	private static final String vastFolder = "/VAST/";
	/**
	 * Stays null until init reads a "Placements" key, so it also stays null if the file lacks that
	 * key or parsing fails before reaching it.
	 */
	private static Map<String, List<String>> placements;
	/**
	 * Set to true whenever init gets past opening the file, even after a parse error, so
	 * placements can still be null when this is true.
	 */
	private static boolean initialized = false;
	
	/**
	 * Picks one of the placement's ads at random and opens it under the cache path's VAST
	 * folder; unknown placements and missing files raise VASTException.
	 */
	public static InputStream openAdStream(String placementId) throws VASTException {
		if(!initialized) {
			throw new VASTException("No Ad, not init", null);
		}
		
		// Both a never-filled map and an unknown ID end in the same "placement not found" error.
		List<String> ads = placements == null ? null : placements.get(placementId);
		if(ads == null) {
			throw new VASTException("No Ad, placement not found", null);
		}
		
		// readPlacement stores only non-empty lists, so size is at least 1 and nextInt cannot
		// throw. With 3 ads, index is 0, 1 or 2 with equal chance.
		int index = new Random().nextInt(ads.size());
		String vastPath = ads.get(index);
		try {
			return new FileInputStream(LocalStorage.getCachePath() + vastFolder + vastPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new VASTException("No Ad, ad not found", e);
		}
	}
	
	private static Map<String, List<String>> readPlacements(JsonReader reader) 
			throws IOException {
		Map<String, List<String>> placements = new HashMap<>();
		
		reader.beginArray();
		while(reader.hasNext()) {
			readPlacement(reader, placements);
		}
		reader.endArray();
		
		return placements;
	}
	
	public static void init() {
		try (InputStream in = new FileInputStream(LocalStorage.getCachePath() + 
					configFileName)) {
			BufferedReader reader = new BufferedReader( 
					new InputStreamReader(in));
			JsonReader jsonReader = new JsonReader(reader);
			// The file root must be a JSON object, and unknown keys are skipped. If "Placements"
			// appears twice, the later array replaces the map.
			jsonReader.beginObject();
			while(jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				switch(name) {
				case "Placements":
					placements = readPlacements(jsonReader);
					break;
				default:
					jsonReader.skipValue();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning here leaves initialized false, so every later openAdStream call fails with
			// "not init".
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		initialized = true;
	}
	
	private static void readPlacement(JsonReader reader, 
			Map<String, List<String>> placementMap) throws IOException {
		String placementId = null;
		List<String> adList = new ArrayList<>();
		reader.beginObject();
		while(reader.hasNext()) {
			String name = reader.nextName();
			switch(name) {
			case "ID":
				// "ID" and "Ads" may come in either order, because both are held until the object
				// closes.
				placementId = reader.nextString();
				break;
			case "Ads":
				reader.beginArray();
				while(reader.hasNext()) {
					adList.add(reader.nextString());
				}
				reader.endArray();
				break;
			default:
				reader.skipValue();
			}
		}
		reader.endObject();
		// An entry is kept only if it has at least one ad and an ID. A duplicate ID replaces the
		// earlier list.
		if(adList.size() > 0) {
			if(placementId != null) {
				placementMap.put(placementId, adList);
			}
		}
	}
}
