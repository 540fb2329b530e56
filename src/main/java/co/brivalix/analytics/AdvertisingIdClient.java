/*
 * getAdvertisingIdInfo refuses the main thread and checks that the Play store package is
 * installed. It then binds to the service and waits on a one-slot queue that Connection fills from
 * onServiceConnected. The id is read with a raw Parcel transaction on the binder. Once the bind
 * has succeeded, the service is unbound on every path. Failures reach the caller as exceptions.
 */
package co.brivalix.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Client of Google Play services' advertising-id service: binds to it and asks for the id.
 * Without Play services it fails at once; a bound service that does not connect within one
 * second fails too.
 */
public final class AdvertisingIdClient {
	private static final String PLAY_STORE_PACKAGE = "com.android.vending";
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final long CONNECT_TIMEOUT_MS = 1000;

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public static AdInfo empty() {
			return new AdInfo("");
		}

		public String getId() {
			return advertisingId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Android delivers onServiceConnected on the main thread. Waiting on the queue from that
		// thread would therefore block the very callback that fills it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		// Throws NameNotFoundException without the Play store.
		context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);

		Connection connection = new Connection();
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(GMS_PACKAGE);
		// bindService returns false when no service answers the intent, and then nothing needs
		// unbinding.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services not available");
		}
		try {
			// Waits at most CONNECT_TIMEOUT_MS (1000 ms) and gets null on a timeout.
			IBinder binder = connection.binders.poll(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (binder == null) {
				throw new IOException("Advertising id service did not connect");
			}
			return new AdInfo(getId(binder));
		} finally {
			// Runs on a timeout and on a failed transaction too, so the binding never outlives the
			// call.
			context.unbindService(connection);
		}
	}

	private static String getId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			// The first transaction of the interface answers with the id. readException rethrows
			// any exception the service wrote in front of the string.
			binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			// Both pooled parcels go back to the pool whether the call succeeded or threw.
			reply.recycle();
			data.recycle();
		}
	}

	private static final class Connection implements ServiceConnection {
		/**
		 * With capacity 1, only the first binder is kept; a later offer returns false instead of
		 * blocking the main thread.
		 */
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binders.offer(service);
		}

		/**
		 * Disconnects are ignored because the id is read right after connecting.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
