/*
 * Runs the live wallpaper. Each engine builds a GameScene on its first GL surface and then, every
 * frame, feeds it the gyroscope orientation, the frame time and the home-screen scroll offset. The
 * engine listens to SharedPreferences and the gyroscope: settings changes reapply the scene
 * settings, sound and frame rate, and visibility changes start or stop the sensor and sound. The
 * scene, surface and orientation filter are shared between the GL renderer callbacks and the
 * engine's own callbacks. The static helpers record the version code and write first-run defaults.
 */
package com.norlano.lw.santami.hd.gle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import app.game.scene.GameScene;
import app.gl.wallpaper.GlRenderer;
import app.gl.wallpaper.GlWallpaperService;
import lib.core.engine.gl.android.AssetLoader;
import lib.core.engine.gl.android.SurfaceHelper;
import sensor.fusion.OrientationFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SantaMissionImpossibleWS extends GlWallpaperService {

    /**
     * Returns the package's version code, or -1 if the lookup throws, and stores that value under
     * pref_version before returning.
     */
    public static int getVersionCode(Context c) {
        int v;
        try {
            v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            v = -1;
        }
        // commit writes synchronously, so the value is saved before the method returns.
        c.getSharedPreferences(c.getPackageName(), MODE_PRIVATE).edit().putInt("pref_version", v).commit();
        return v;
    }

    /**
     * Hologram defaults to on only when a gyroscope exists; the graphics quality is picked from
     * the display's pixel size.
     */
    public static void applyDefaultPreferences(Context c, SharedPreferences prefs, Sensor gyro) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        prefs.edit()
                .putBoolean("key_pref_hologram", gyro != null)
                .putString("pref_key_graphicsperformance", pickQuality(c, dm.widthPixels, dm.heightPixels))
                .commit();
    }

    @Override
    public Engine onCreateEngine() {
        return new SantaEngine();
    }

    class SantaEngine extends GlEngine implements OnSharedPreferenceChangeListener, SensorEventListener {
        SharedPreferences prefs;
        SensorManager sensorManager;
        Sensor sensor;
        OrientationFilter filter;
        SurfaceHelper surface;
        GameScene scene;
        float levelOffset;

        /**
         * These callbacks run on the GL thread and share the engine's fields; scene and surface
         * exist only after the first onSurfaceCreated.
         */
        GlRenderer renderer = new GlRenderer(false) {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // The first surface builds the scene, makes it the orientation listener and
                // applies all settings and sound once.
                if (scene == null) {
                    surface = new SurfaceHelper(surfaceView);
                    surface.setup(gl);
                    scene = new GameScene(surface, new AssetLoader(getAssets()), SantaMissionImpossibleWS.this);
                    orientationListener = scene;
                    applyPreferences();
                    applySound(isVisible());
                } else {
                    // new EGL context: the textures are gone
                    surface.setup(gl);
                    // Keeps the same scene object instead of building a new one, so its state is
                    // not rebuilt; only its reload step runs.
                    scene.reload();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Stores the size in the helper, which returns it from then on instead of the
                // view's own size, then asks the scene for a redraw.
                surface.resize(width, height);
                scene.requestRedraw();
            }

            @Override
            public void updateScene(double elapsedTime) {
                // The filter takes milliseconds, so a 0.022 s frame passes 22. Elements 2 and 0 of
                // its result become the scene's two angles.
                float[] o = filter.computeOrientation((float) (elapsedTime * 1000));
                scene.setAngles(o[2], o[0]);
                scene.update((float) elapsedTime);
                // levelOffset shifts the drawing with the home-screen page; it stays 0 unless
                // scrolling is enabled.
                scene.render((float) elapsedTime, levelOffset);
            }
        };

        SantaEngine() {
            super(1, false);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The preferences come from the package-named file, the same one getVersionCode writes
            // to.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Null on devices without a gyroscope; registerSensor checks for that.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            filter = new OrientationFilter(SantaMissionImpossibleWS.this, Sensor.TYPE_GYROSCOPE);
            // the config chooser must come before the renderer, the renderer before the render mode
            setConfigChooser(5, 6, 5, 0, 0, 0);
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // The performance preference holds a frame rate as a string, default "45", so it is
            // parsed here.
            renderer.setFps(Integer.valueOf(prefs.getString("pref_key_graphicsperformance", "45")));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Both listeners are removed so the destroyed engine gets no further callbacks.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            sensorManager.unregisterListener(this);
            // scene is still null if no GL surface was ever created.
            if (scene != null) scene.releaseResources();
        }

        @Override
        public void onShown() {
            registerSensor(true);
            applySound(true);
        }

        @Override
        public void onHidden() {
            registerSensor(false);
            applySound(false);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            // With scrolling on, xOffset from 0 to 1 maps to 0 to -400; for example, 0.5 gives
            // -200. With scrolling off the level stays at 0.
            levelOffset = prefs.getBoolean("key_pref_scrolling_check", false) ? -400f * xOffset : 0f;
        }

        void registerSensor(boolean on) {
            // Unregistering first means repeated calls never register twice. The listener is
            // registered again only when asked, when a gyroscope exists and when hologram is on.
            sensorManager.unregisterListener(this);
            if (on && sensor != null && prefs.getBoolean("key_pref_hologram", false)) {
                // The filter is reset before new readings arrive, so they start from a fresh
                // filter state.
                filter.reset();
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        void applySound(boolean on) {
            // Before the first surface there is no scene; onSurfaceCreated applies sound once the
            // scene is built.
            if (scene == null) return;
            // Three sound flags and twelve music tracks, each keyed by its index and enabled by
            // default.
            for (int i = 0; i < 3; i++) {
                scene.setSoundEnabled(i, prefs.getBoolean("key_pref_sound_" + i, true));
            }
            for (int i = 0; i < 12; i++) {
                scene.setTrackEnabled(i, prefs.getBoolean("key_pref_music_" + i, true));
            }
            // Sound runs only while visible and with the master sound switch on.
            scene.setRunning(on && prefs.getBoolean("key_pref_sound", true));
            // after the tracks: it plays only enabled ones
            scene.setMusicPlaying(on && prefs.getBoolean("key_pref_music", true));
        }

        void applyPreferences() {
            // Percentage preferences are divided by 100, so the world speed default of 35 becomes
            // 0.35. Colour choices are stored as strings and parsed.
            scene.setSettings(prefs.getInt("key_pref_world_speed", 35) / 100f, prefs.getInt("key_pref_snow_population", 65) / 100f,
                    prefs.getInt("key_pref_gifts_population", 100) / 100f, Integer.valueOf(prefs.getString("key_pref_gifts_color_sel", "-1")),
                    prefs.getInt("key_pref_magicdust_population", 100) / 100f,
                    Integer.valueOf(prefs.getString("key_pref_magicdust_color_sel", "0")), prefs.getInt("key_pref_reindeer_number", 4),
                    prefs.getInt("key_pref_sky_light", 25) / 100f, prefs.getBoolean("key_pref_santasplit", true),
                    prefs.getBoolean("key_pref_snow_orientation", false), prefs.getInt("key_pref_snow_speed", 35) / 100f,
                    prefs.getInt("key_pref_reindeersmov_speed", 35) / 100f);
            scene.setWaveActive(prefs.getBoolean("key_pref_tree_ornaments", true));
            scene.setGlowLevel(Integer.valueOf(prefs.getString("key_pref_santa_glow", "2")));
            scene.setColorIndex(Integer.valueOf(prefs.getString("key_pref_reinder_color", "7")));
            scene.setScrollOffset(prefs.getInt("key_pref_santa_sleigh_elevation", 50) / 100f);
            scene.setAmbientScale(Integer.valueOf(prefs.getString("pref_key_snowflakesize", "3")));
            scene.setExplosionsEnabled(prefs.getBoolean("key_pref_gifts_can_explode", true));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // After the new rate is set, rendering is stopped and started again.
            if ("pref_key_graphicsperformance".equals(key)) {
                renderer.setFps(Integer.valueOf(prefs.getString("pref_key_graphicsperformance", "45")));
                renderer.stopRendering();
                renderer.startRendering();
            }
            // Toggling hologram re-evaluates the sensor at once, based on current visibility.
            if ("key_pref_hologram".equals(key)) registerSensor(isVisible());
            // Toggling scrolling resets the offset until the next offset callback.
            if ("key_pref_scrolling_check".equals(key)) levelOffset = 0f;
            // Everything below needs the scene, which exists only after the first surface.
            if (scene == null) return;
            // key is null after Editor.clear()
            if (key == null || key.startsWith("key_pref_sound") || key.startsWith("key_pref_music")) applySound(isVisible());
            // Any change, whatever its key, reapplies the full scene settings.
            applyPreferences();
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings go straight into the filter; updateScene reads the result on the next
            // frame.
            filter.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    }
}
