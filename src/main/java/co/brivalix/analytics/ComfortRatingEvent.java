/*
 * Builds a ComfortRating batch with one blob holding the rating under Comfort and the reason under
 * Reason.
 */
package co.brivalix.analytics;

/**
 * The player's comfort rating and its reason.
 */
public class ComfortRatingEvent extends AnalyticsBatch {
	public ComfortRatingEvent(int comfort, String reason) {
		name = "ComfortRating";
		DataBlob blob = new DataBlob();
		blob.name = "ComfortRating";
		blob.data.put("Comfort", comfort);
		blob.data.put("Reason", reason);
		dataBlobs.add(blob);
	}
}
