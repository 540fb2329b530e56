package co.brivalix.analytics;

import co.brivalix.ads.PlacementContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * An event about one ad placement: its data (may be null) and the placement's ids in two blobs,
 * and the device id when one is set.
 */
public class AnalyticsEvent extends AnalyticsBatch {
	public String deviceId;

	public AnalyticsEvent(String name, Map<String, Object> data, PlacementContext ctx) {
		this.name = name;
		// With null data there is no event blob, only the placement blob when ctx is set.
		if (data != null) {
			DataBlob blob = new DataBlob();
			blob.name = name;
			blob.data.putAll(data);
			dataBlobs.add(blob);
		}
		if (ctx != null) {
			DataBlob placement = new DataBlob();
			placement.name = "Placement";
			placement.data.put("PlacementId", ctx.placementId);
			// AdId is included only once it has been set.
			if (ctx.adId != null) {
				placement.data.put("AdId", ctx.adId);
			}
			dataBlobs.add(placement);
		}
	}

	@Override
	public JSONObject build() {
		JSONObject json = super.build();
		if (deviceId != null) {
			try {
				// Added at the top level, next to Name and Timestamp.
				json.put("DeviceId", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
