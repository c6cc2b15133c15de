package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.MotionEvent;

import app.wallpaper.render.AppAdapter;
import input.InputListener;

/**
 * Stand-in for the engine backend's input: touches go to the listener, the accelerometer is read
 * through SensorManager, and the display gives its rotation and natural orientation.
 */
public final class BackendInput implements SensorEventListener {
	public static final class Config {
		/** Whether the accelerometer may be listened to. */
		public boolean useAccelerometer;
	}

	public final Config config = new Config();
	private final SensorManager sensors;
	private final Display display;
	private InputListener listener;
	/** The scene that receives input, as handed over by setInputProcessor. */
	public AppAdapter processor;
	private float accelX;
	private float accelY;

	BackendInput(Context context) {
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
	}

	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	/** Keeps the scene; its touches still reach it through the listener. */
	public void setInputProcessor(AppAdapter scene) {
		processor = scene;
	}

	/** The device's natural orientation: 1 portrait, 2 landscape. */
	@SuppressWarnings("deprecation")
	public int getNativeOrientation() {
		Point size = new Point();
		display.getRealSize(size);
		boolean turned = display.getRotation() % 2 == 1;
		// Gives 1 or 2 here, where libGDX's Input gives an Orientation enum value.
		return (size.x < size.y) != turned ? 1 : 2;
	}

	/** The display's rotation from its natural orientation: 0, 90, 180 or 270. */
	public int getRotation() {
		return display.getRotation() * 90;
	}

	/** Accelerometer along X. */
	public float getAccelerometerX() {
		return accelX;
	}

	/** Accelerometer along Y. */
	public float getAccelerometerY() {
		return accelY;
	}

	/** Starts listening to the accelerometer, when config.useAccelerometer allows it and the device has one. */
	public void startAccelerometer() {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (config.useAccelerometer && accelerometer != null) {
			sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Stops listening to the accelerometer. */
	public void stopAccelerometer() {
		sensors.unregisterListener(this);
	}

	void touch(MotionEvent event) {
		if (listener == null) return;
		int index = event.getActionIndex();
		// Only downs and moves are passed on; up, pointer-up and cancel events are dropped, where
		// libGDX's Android input reports them as touchUp.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			listener.onTouch((int) event.getX(index), (int) event.getY(index), event.getPointerId(index), 0);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				listener.onDrag((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
			}
			break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw sensor axes are kept as they come, while libGDX's Android input swaps and negates X
		// and Y on devices whose natural orientation is landscape.
		accelX = event.values[0];
		accelY = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
