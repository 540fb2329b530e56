package co.brivalix.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One analytics event: a name, the names of the events it depends on and its data blobs. build()
 * gives its JSON form; events holds built events that go out together (see AnalyticsDispatcher).
 */
public class AnalyticsBatch {
	public String name;
	public List<String> dependencies = new ArrayList<String>();
	public List<DataBlob> dataBlobs = new ArrayList<DataBlob>();
	/**
	 * build() ignores this list; it matters only on the batch that is sent.
	 */
	public List<JSONObject> events = new ArrayList<JSONObject>();

	public JSONObject build() {
		JSONObject json = new JSONObject();
		try {
			json.put("Name", name);
			// Taken when build() runs, so each call stamps a new time.
			json.put("Timestamp", System.currentTimeMillis());
			json.put("Dependencies", new JSONArray(dependencies));
			JSONArray blobs = new JSONArray();
			for (DataBlob blob : dataBlobs) {
				blobs.put(blob.build());
			}
			json.put("DataBlobs", blobs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
