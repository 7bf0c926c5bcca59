package com.valderix.photoeditorapp.photeditormaker.ui.utilities;

import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FramesConfig;

/**
 * Follows the device orientation while the editor is in the foreground: started in onResume and
 * stopped in onPause.
 */
public class OrientationSensor {

    private static OrientationSensor instance;

    private final Context context;
    private final OrientationEventListener listener;
    private FramesConfig.SCREEN_ROTATION_MODE mode;
    private volatile int deviceOrientation = 0;

    private OrientationSensor(Context context) {
        this.context = context;
        listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN && isFollowing()) {
                    // Rounded to the nearest quarter turn: 0, 90, 180 or 270.
                    deviceOrientation = ((degrees + 45) / 90 % 4) * 90;
                }
            }
        };
    }

    /**
     * @return the sensor of the app
     */
    public static synchronized OrientationSensor getInstance() {
        if (instance == null) {
            instance = new OrientationSensor(FramesSdk.getAppContext());
        }
        return instance;
    }

    /**
     * Starts following the device orientation.
     *
     * @param mode whether the orientation is followed always or only while the system's
     *             auto-rotate setting is on
     */
    public void start(FramesConfig.SCREEN_ROTATION_MODE mode) {
        this.mode = mode;
        listener.enable();
    }

    /**
     * Stops following the device orientation.
     */
    public void stop() {
        listener.disable();
    }

    /**
     * @return the last device orientation followed, in degrees: 0, 90, 180 or 270
     */
    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    private boolean isFollowing() {
        return mode == FramesConfig.SCREEN_ROTATION_MODE.SENSOR_ALWAYS
                || Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
