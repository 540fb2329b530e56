/*
 * build() emits the name, type and data as Name, Type and Data.
 */
package co.brivalix.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of values inside an analytics batch.
 */
public class DataBlob {
	public String name;
	public String type;
	public Map<String, Object> data = new HashMap<String, Object>();

	public DataBlob() {
	}

	JSONObject build() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		// org.json drops a key put with a null value, so Type is left out while type is null.
		json.put("Type", type);
		json.put("Data", new JSONObject(data));
		return json;
	}
}
