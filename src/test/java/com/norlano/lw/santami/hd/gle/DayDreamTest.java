/*
 * Drives the DayDream service under Robolectric. It adds a fake gyroscope, creates the service,
 * attaches a PhoneWindow by reflection, then calls its surface and draw callbacks directly with a
 * null GL. It checks that the scene's renderer gets the surface width, that preference edits reach
 * scene fields, and that gyroscope events tilt the scene only after hologram is turned on.
 */
package com.norlano.lw.santami.hd.gle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import app.game.scene.GameScene;

@RunWith(RobolectricTestRunner.class)
public class DayDreamTest {

    /**
     * Reads a private field by name and unboxes it to a float.
     */
    private static float get(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    // DayDream keeps the sensor time as a float of System.nanoTime(): wait longer than its rounding step, and turn
    // fast enough that any step reaches the tilt limits
    private static void gyro(ShadowSensorManager ssm, Sensor sensor) throws InterruptedException {
        // ulp gives the float step at the current nanoTime in nanoseconds; dividing by 1e6 turns
        // it into milliseconds, and 2 ms are added as margin.
        Thread.sleep((long) (Math.ulp((float) System.nanoTime()) / 1e6f) + 2);
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {1e6f, 1e6f, 0f}).setTimestamp(1L).build());
    }

    @Test
    public void dreamDrawsSceneAndFollowsSettingsAndGyroscope() throws InterruptedException {
        // The gyroscope is added before create(), so any sensor lookup during creation finds it.
        ServiceController<DayDream> controller = Robolectric.buildService(DayDream.class);
        ShadowSensorManager ssm = Shadow.extract(controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        ssm.addSensor(sensor);
        DayDream dd = controller.create().get();
        PhoneWindow window = new PhoneWindow(dd); // the window the system attaches the dream to
        window.setWindowManager(dd.getSystemService(WindowManager.class), null, null);
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        // Sets the service's mWindow field to this window.
        ReflectionHelpers.setField(dd, "mWindow", window);
        dd.onAttachedToWindow();
        // The callbacks are called by hand with a null GL, since the test has no GL thread.
        dd.onSurfaceCreated(null, null);
        dd.onSurfaceChanged(null, 1080, 1920);
        dd.onDrawFrame(null);
        GameScene scene = ReflectionHelpers.getField(dd, "scene");
        // The renderer reports the 1080 width passed to onSurfaceChanged.
        assertEquals(1080, (int) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(scene, "renderer"), "getWidth"));

        SharedPreferences prefs = dd.getSharedPreferences(dd.getPackageName(), Context.MODE_PRIVATE);
        // The asserts right after this expect the commit alone to update the scene: sky light 100
        // gives skyBlue 0.23, and snowflake size 6 gives bushSizeA 96.
        prefs.edit().putInt("key_pref_sky_light", 100).putString("pref_key_snowflakesize", "6").commit();
        assertEquals(0.23f, get(scene, "skyBlue"), 1e-6f);
        assertEquals(96f, get(scene, "bushSizeA"), 1e-4f);

        // hologram off: the gyroscope is not listened to
        gyro(ssm, sensor);
        gyro(ssm, sensor);
        dd.onDrawFrame(null);
        // With hologram off, two events leave tiltX at 0.
        assertEquals(0f, get(scene, "tiltX"), 0f);

        prefs.edit().putBoolean("key_pref_hologram", true).commit();
        gyro(ssm, sensor);
        gyro(ssm, sensor);
        dd.onDrawFrame(null);
        // With hologram on, the tilt reaches -π/4·1.3 on x and π/4·1.1 on y.
        assertEquals((float) -Math.PI / 4 * 1.3f, get(scene, "tiltX"), 1e-5f);
        assertEquals((float) Math.PI / 4 * 1.1f, get(scene, "tiltY"), 1e-5f);
    }
}
