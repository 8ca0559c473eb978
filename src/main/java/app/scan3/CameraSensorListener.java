/*
 * Forwards ambient light sensor events for a stored DefaultCameraScan: the lux-only event goes to
 * SensorHelper with this listener, while the dark-and-lux event is passed on with the camera.
 */
package app.scan3;

import com.imin.scan.DefaultCameraScan;
import com.itfenbao.AmbientLightManager;

import app.sensor.SensorHelper;

public final class CameraSensorListener implements AmbientLightManager.OnLightSensorEventListener {
    public final DefaultCameraScan camera;

    public CameraSensorListener(DefaultCameraScan camera) {
        this.camera = camera;
    }

    @Override
    public void onSensorChanged(float lightLux) {
        SensorHelper.onSensorChanged(this, lightLux);
    }

    @Override
    public final void onSensorChanged(boolean dark, float lightLux) {
        DefaultCameraScan.b(this.camera, dark, lightLux);
    }
}
