/*
 * Turns accelerometer and magnetic-field readings into a compass heading in degrees and sends it
 * to native code through the owning MemoryJNI, along with the latest accuracy label. Each reading
 * replaces the stored copy for its own sensor. A heading is computed only after both sensors have
 * reported at least once. It is sent only while the owner's enabled flag is set, so the sensors
 * can stay registered without any events being delivered.
 */
package com.cocos.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class CompassSensorListener implements SensorEventListener {

    /**
     * Scratch buffers reused on every event: a 3x3 rotation matrix stored as 9 floats, and
     * azimuth, pitch and roll in radians.
     */
    public final float[] rotationMatrix;
    public final float[] orientation;
    /**
     * Stays null until the first reading of its sensor arrives, and until then it blocks any
     * heading computation.
     */
    public float[] gravity;
    public float[] geomagnetic;
    public String accuracyLabel;
    public final MemoryJNI manager;


    public CompassSensorListener(MemoryJNI manager) {
        this.manager = manager;

        this.rotationMatrix = new float[9];
        this.orientation = new float[3];


        this.gravity = null;
        this.geomagnetic = null;
        // Native code sees "no-contact" until the framework first reports an accuracy.
        this.accuracyLabel = "no-contact";
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                this.accuracyLabel = "unreliable";
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                this.accuracyLabel = "low";
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                this.accuracyLabel = "medium";
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                this.accuracyLabel = "high";
                break;
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                this.accuracyLabel = "no-contact";
                break;
            default:
                this.accuracyLabel = IntStringHelper.formatIntKey(accuracy, "unknown");
                break;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The values are copied because the framework may reuse the event and its array
                // after this callback returns.
                this.gravity = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.geomagnetic = event.values.clone();
                break;
        }

        if (this.gravity == null) {
            return;
        }

        if (this.geomagnetic == null) {
            return;
        }

        // getRotationMatrix returns false when the readings give no usable orientation, such as in
        // free fall, and then nothing is sent for this event.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotationMatrix, orientation);
            // Maps the azimuth into the range 0 to 360 degrees; for example -π/2 rad gives -90,
            // plus 360 is 270, and 270 % 360 is 270, while π/4 gives 45 + 360 = 405 % 360 = 45.
            float azimuth = (float) ((orientation[0] * 180.0f / Math.PI + 360.0) % 360.0);


            if (this.manager.enabled) {
                this.manager.nativeCompassChange(this.manager.system.getJNIPtr(), azimuth, this.accuracyLabel);
            }
        }
    }
}
