/*
 * Robolectric tests that drive the live wallpaper service end to end, plus a check of its stored
 * version code and default preferences. The first test builds the service, creates the engine, and
 * calls the renderer's surface callbacks by hand. It then feeds frames, preference edits,
 * home-screen offsets, visibility changes and gyroscope events, and reads the scene's private
 * fields by reflection to see that each one arrived. Its steps build on one another, so the order
 * matters: the surface must exist before any frame is drawn, and the engine is shown before the
 * hologram setting is turned on.
 */
package com.norlano.lw.santami.hd.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import app.game.scene.GameScene;

@RunWith(RobolectricTestRunner.class)
public class SantaMissionImpossibleWSTest {

    /**
     * Reads a private field by name; the generic return lets each caller cast or unbox at the call
     * site, so a wrong type fails there with a ClassCastException.
     */
    private static <T> T get(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    // the pacing timer only requests renders from a GL thread that has no surface here: draw on the test thread
    private static void drawFrame(SantaMissionImpossibleWS.SantaEngine e) {
        // Moves the Robolectric clock forward by about one 60 Hz frame before each draw, so code
        // that reads the clock sees time pass between frames.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // A null GL object is passed, so the draw path these tests reach must not use it.
        e.renderer.onDrawFrame(null);
    }

    private static void setVisible(SantaMissionImpossibleWS.SantaEngine e, boolean visible) {
        ReflectionHelpers.setField(e, "mReportedVisible", visible); // isVisible(): the framework sets it before the callback
        e.onVisibilityChanged(visible);
    }

    @Test
    public void wallpaperDrawsSceneAndFollowsSettingsSensorAndVisibility() {
        SantaMissionImpossibleWS ws = Robolectric.buildService(SantaMissionImpossibleWS.class).create().get();
        // The shadow sensor manager lets the test add a gyroscope and check which listeners are
        // registered.
        ShadowSensorManager ssm = Shadow.extract(ws.getSystemService(Context.SENSOR_SERVICE));
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is added before the engine exists, so a sensor lookup made while the
        // engine is created can already find it.
        ssm.addSensor(gyro);
        SharedPreferences prefs = ws.getSharedPreferences(ws.getPackageName(), Context.MODE_PRIVATE);

        SantaMissionImpossibleWS.SantaEngine e = (SantaMissionImpossibleWS.SantaEngine) ws.onCreateEngine();
        // No GL thread or surface runs here, so the lifecycle callbacks are called directly:
        // engine onCreate first, then surface created, then changed with a 1080 by 1920 size.
        e.onCreate(e.getSurfaceHolder());
        e.renderer.onSurfaceCreated(null, null);
        e.renderer.onSurfaceChanged(null, 1080, 1920);
        GameScene scene = e.scene;
        // The scene is the renderer's orientation listener, which is the route gyroscope tilt
        // later takes to reach it.
        assertSame(scene, e.renderer.orientationListener);

        // frames advance the scene; the surface size reaches its viewport
        int frame = get(scene, "frameIndex");
        for (int i = 0; i < 3; i++) {
            drawFrame(e);
        }
        // frameIndex wraps modulo 20, so three draws starting at frame 18 give 1, not 21.
        assertEquals((frame + 3) % 20, (int) get(scene, "frameIndex"));
        assertEquals(1080, (int) ReflectionHelpers.callInstanceMethod(get(scene, "renderer"), "getWidth"));

        // a setting change reaches the scene; home-screen scrolling moves the sleigh only when enabled
        prefs.edit().putInt("key_pref_sky_light", 80).commit();
        // Expected red for sky light 80: the value becomes 0.8, so (0.23 - 0.033 * 0.8) * 0.8 =
        // 0.2036 * 0.8 ≈ 0.16288.
        float skyRed = (0.23f - 0.033f * 0.8f) * 0.8f;
        assertEquals(skyRed, (float) get(scene, "skyRed"), 1e-6f);
        // An x offset of 0.5 with a step of 0.25 is sent while scrolling is still off, so after a
        // frame the trail offset must stay 0.
        e.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        drawFrame(e);
        assertEquals(0f, (float) get(get(scene, "trail"), "levelOffset"), 0f);
        prefs.edit().putBoolean("key_pref_scrolling_check", true).commit();
        e.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        drawFrame(e);
        // With scrolling on, the same offsets move the trail to -200.
        assertEquals(-200f, (float) get(get(scene, "trail"), "levelOffset"), 0f);

        // shown: sound and music run; the gyroscope listens only with the hologram on and tilts the scene
        setVisible(e, true);
        assertTrue((boolean) get(scene, "running") && (boolean) get(scene, "musicOn"));
        // The engine is visible but the hologram setting is off, so no sensor listener is
        // registered yet.
        assertFalse(ssm.hasListener(e));
        prefs.edit().putBoolean("key_pref_hologram", true).commit();
        // Turning the hologram on while visible registers the engine for the gyroscope at once,
        // with no further visibility change.
        assertTrue(ssm.hasListener(e, gyro));
        // Six readings 5 ms apart, starting at one second in nanoseconds, give non-zero time
        // steps; a steady rotation on x and y must move both tilt axes after the next frame.
        for (int i = 0; i < 6; i++) {
            ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                    .setTimestamp(1_000_000_000L + i * 5_000_000L).setValues(new float[] {1f, 0.5f, 0f}).build());
        }
        drawFrame(e);
        assertNotEquals(0f, (float) get(scene, "tiltX"), 0f);
        assertNotEquals(0f, (float) get(scene, "tiltY"), 0f);

        // sound and music keys reach the scene; hiding stops both and the sensor
        prefs.edit().putBoolean("key_pref_music_3", false).putBoolean("key_pref_sound", false).commit();
        // Per-track music keys end in the track index, so key_pref_music_3 clears slot 3 of
        // trackCheck.
        assertFalse(((boolean[]) get(scene, "trackCheck"))[3]);
        // Clearing one track leaves music on overall, while the sound key turns the scene's
        // running flag off.
        assertTrue(get(scene, "musicOn"));
        assertFalse(get(scene, "running"));
        // Hiding stops the music and unregisters the gyroscope, even though the hologram setting
        // stays on.
        setVisible(e, false);
        assertFalse(get(scene, "musicOn"));
        assertFalse(ssm.hasListener(e));

        // destroyed: later changes no longer reach the scene
        e.onDestroy();
        prefs.edit().putInt("key_pref_sky_light", 10).commit();
        assertEquals(skyRed, (float) get(scene, "skyRed"), 1e-6f);
    }

    @Test
    public void versionCodeIsStoredAndHologramDefaultFollowsGyroscope() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        // getVersionCode also stores its result under pref_version; the -2 default makes a missing
        // key fail the equality check.
        int v = SantaMissionImpossibleWS.getVersionCode(c);
        assertNotEquals(-1, v);
        assertEquals(v, prefs.getInt("pref_version", -2));

        // Passing a gyroscope turns the hologram default on; the graphics performance default is
        // stored as the string 75.
        SantaMissionImpossibleWS.applyDefaultPreferences(c, prefs, ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        assertTrue(prefs.getBoolean("key_pref_hologram", false));
        assertEquals("75", prefs.getString("pref_key_graphicsperformance", null));
        // Run again with no sensor, the hologram value drops from true to false, so existing
        // values are overwritten rather than only filled in where missing.
        SantaMissionImpossibleWS.applyDefaultPreferences(c, prefs, null);
        assertFalse(prefs.getBoolean("key_pref_hologram", true));
    }
}
