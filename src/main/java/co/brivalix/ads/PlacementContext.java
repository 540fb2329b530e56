package co.brivalix.ads;

import android.os.Parcel;
import android.os.Parcelable;

import co.brivalix.resources.Stopwatch;

/**
 * The placement an ad was requested for, with the load timers and cache figures. It travels in
 * intents to BrivalixService, where the timers are not needed: only the ids and figures are
 * parcelled.
 */
public class PlacementContext implements Parcelable {
	public final String placementId;
	public String adId;
	/**
	 * The timers are not parcelled, so they are null in any copy read from a Parcel.
	 */
	public Stopwatch totalTimer;
	public Stopwatch vastTimer;
	public Stopwatch mediaTimer;
	public Stopwatch sceneTimer;
	public boolean wasLocalAdCacheHit = false;
	public long localAdCacheSize = 0;
	public long mediaSize = 0;

	public PlacementContext(String placementId) {
		this.placementId = placementId;
	}

	/**
	 * Reads must follow writeToParcel's order exactly: placementId, adId, cache-hit byte, cache
	 * size, media size.
	 */
	PlacementContext(Parcel in) {
		placementId = in.readString();
		adId = in.readString();
		// Only byte 1 reads as true; any other value reads as false.
		wasLocalAdCacheHit = in.readByte() == 1;
		localAdCacheSize = in.readLong();
		mediaSize = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(placementId);
		parcel.writeString(adId);
		parcel.writeByte((byte) (wasLocalAdCacheHit ? 1 : 0));
		parcel.writeLong(localAdCacheSize);
		parcel.writeLong(mediaSize);
	}

	public static final Creator<PlacementContext> CREATOR = new Creator<PlacementContext>() {
		@Override
		public PlacementContext createFromParcel(Parcel source) {
			return new PlacementContext(source);
		}

		@Override
		public PlacementContext[] newArray(int size) {
			return new PlacementContext[size];
		}
	};
}
