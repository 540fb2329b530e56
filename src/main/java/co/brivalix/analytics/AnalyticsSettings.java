/*
 * Carries where and how often analytics are sent, and it can travel in a Parcel. writeToParcel and
 * the Parcel constructor must keep the same order (endpoint, flushInterval, batchSize), or the
 * fields would be read back swapped.
 */
package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where and how often analytics are sent: endpoint URL, flush interval (seconds), batch size.
 */
public class AnalyticsSettings implements Parcelable {
	public final String endpoint;
	/**
	 * AnalyticsComponent multiplies this by 1000 and schedules the timer only when it is above 0.
	 */
	public final int flushInterval;
	/**
	 * A flush happens once the pending events reach this count after an add. With 3, the third
	 * event triggers a send; 1 or less sends every event at once.
	 */
	public final int batchSize;

	public AnalyticsSettings(String endpoint, int flushInterval, int batchSize) {
		this.endpoint = endpoint;
		this.flushInterval = flushInterval;
		this.batchSize = batchSize;
	}

	AnalyticsSettings(Parcel in) {
		endpoint = in.readString();
		flushInterval = in.readInt();
		batchSize = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(endpoint);
		parcel.writeInt(flushInterval);
		parcel.writeInt(batchSize);
	}

	public static final Creator<AnalyticsSettings> CREATOR = new Creator<AnalyticsSettings>() {
		@Override
		public AnalyticsSettings createFromParcel(Parcel source) {
			return new AnalyticsSettings(source);
		}

		@Override
		public AnalyticsSettings[] newArray(int size) {
			return new AnalyticsSettings[size];
		}
	};
}
