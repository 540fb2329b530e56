package co.brivalix.endcard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import co.brivalix.resources.EventCallback;

/**
 * Tells from the accelerometer that the phone was taken out of the viewer: in the viewer the phone
 * lies in landscape, held in the hand it stands upright, with gravity along its own y axis.
 * The callback is invoked once, then the listener stops.
 */
class CardboardRemovalListener implements SensorEventListener
{
	/**
	 * In m/s², below standard gravity (about 9.81), so a phone held a little off vertical still
	 * counts as upright.
	 */
	private static final float UPRIGHT_GRAVITY = 8.5f;

	private final SensorManager sensorManager;
	private final EventCallback callback;

	CardboardRemovalListener(Context context, EventCallback callback)
	{
		this.callback = callback;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Listening starts here; unless the callback fires, only stop() ends it.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	void stop()
	{
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// While the callback is disabled, readings are ignored and the listener keeps running.
		if (Math.abs(event.values[1]) > UPRIGHT_GRAVITY && callback.isEnabled())
		{
			// Stopped before invoking, so a later reading cannot invoke the callback again.
			stop();
			callback.invoke(new Object[] { null });
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
