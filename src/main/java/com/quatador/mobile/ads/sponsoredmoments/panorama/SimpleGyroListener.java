package com.quatador.mobile.ads.sponsoredmoments.panorama;

import app.strings.StringHelper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.HorizontalScrollView;

/**
 * Simple gyro listener that can be used for scrolling a view when the user tilts their device.
 */
public class SimpleGyroListener implements SensorEventListener {
  /**
   * Multiplier on the gyroscope reading, e.g. 0.5 rad/s becomes a raw delta of 4.
   */
  public static final int SCALE_FACTOR = 8;
  public SensorManager sensorManager;
  public HorizontalScrollView horizontalScrollView;
  public int maxScrollValue;
  public boolean paused;
  public float smoothedScrollDelta;

  /**
   * Notified each time the gyro scrolls the view.
   */
  public interface ISensorChangedListener {
    /**
     * Called after the view was scrolled, only while not paused.
     *
     * @param scrollDelta The clamped delta; the view is scrolled by its negation
     */
    void onSensorChanged(float scrollDelta);
  }

  public ISensorChangedListener sensorChangeListener;

  public void register(Context context) {
    // The manager is fetched once and reused. unregister clears it, so the next register fetches
    // it again.
    if (sensorManager == null) {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
    Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    // Fastest delivery rate, so scrolling follows the tilt with the least delay.
    sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST);
  }

  public void unregister() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(this);
      sensorManager = null;
    }
  }

  public void setHorizontalScrollView(HorizontalScrollView scrollView) {
    this.horizontalScrollView = scrollView;
  }

  public void setMaxScrollValue(int maxScrollValue) {
    this.maxScrollValue = maxScrollValue;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setSensorChangeListener(ISensorChangedListener sensorChangeListener) {
    this.sensorChangeListener = sensorChangeListener;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // While paused, events are dropped and the smoothed delta keeps its last value.
    if (!paused) {
      // Feed the Y rotation of the gyroscope into the scrollview
      float rawDelta = event.values[1] * SCALE_FACTOR;

      final float SMOOTHING_FACTOR = 1.5f;
      // The int cast drops the fraction, so the smoothed delta always holds a whole number.
      smoothedScrollDelta = (int) StringHelper.scaleAndOffset(
          rawDelta, smoothedScrollDelta, SMOOTHING_FACTOR, smoothedScrollDelta);
      float scrollDelta = smoothedScrollDelta;

      // A zero delta neither scrolls nor notifies the listener.
      if (scrollDelta != 0) {
        int positionInScrollView = horizontalScrollView.getScrollX();
        // Clamp if we are at MIN or MAX and want to go past
        float wouldBeScrolledTo = positionInScrollView - scrollDelta;
        // Clamp example: with max 300, position 290 and delta -20, the target 310 reaches the
        // limit, so the delta becomes -10.
        if (wouldBeScrolledTo >= maxScrollValue){
          scrollDelta = positionInScrollView - maxScrollValue;
        } else if (wouldBeScrolledTo <= -maxScrollValue) {
          scrollDelta = positionInScrollView + maxScrollValue;
        }
        // The view scrolls opposite to the delta, and the int cast truncates any fraction.
        horizontalScrollView.scrollBy((int) (scrollDelta * -1), 0);

        if (sensorChangeListener != null) {
          // The listener receives the clamped delta, not the raw one.
          sensorChangeListener.onSensorChanged(scrollDelta);
        }
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }
}
