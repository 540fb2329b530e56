/*
 * Carries who the analytics come from and turns it into the Header object of each POST. It can
 * also travel in a Parcel: writeToParcel and the Parcel constructor must keep the same order
 * (appId, sessionId, userId), or a read would misalign. AnalyticsComponent makes it with userId
 * -1.
 */
package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who the analytics come from: app id, session id and user id.
 */
public class AnalyticsHeader implements Parcelable {
	public final String appId;
	public final String sessionId;
	public final int userId;

	public AnalyticsHeader(String appId, String sessionId, int userId) {
		this.appId = appId;
		this.sessionId = sessionId;
		this.userId = userId;
	}

	AnalyticsHeader(Parcel in) {
		appId = in.readString();
		sessionId = in.readString();
		userId = in.readInt();
	}

	/**
	 * A JSONException goes to the caller, and AnalyticsDispatcher logs it.
	 */
	JSONObject build() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AppId", appId);
		json.put("SessionId", sessionId);
		json.put("UserId", userId);
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(appId);
		parcel.writeString(sessionId);
		parcel.writeInt(userId);
	}

	public static final Creator<AnalyticsHeader> CREATOR = new Creator<AnalyticsHeader>() {
		@Override
		public AnalyticsHeader createFromParcel(Parcel source) {
			return new AnalyticsHeader(source);
		}

		@Override
		public AnalyticsHeader[] newArray(int size) {
			return new AnalyticsHeader[size];
		}
	};
}
