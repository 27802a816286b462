/*
 * Runs an animated OpenGL scene as an Android screen saver, paces its own frames, and feeds the
 * scene settings from shared preferences and, optionally, device tilt from a gyroscope or
 * orientation sensor. onCreate loads preferences and picks a sensor, and onAttachedToWindow builds
 * a GL view that draws only on request. The first onSurfaceCreated builds the scene through
 * createEngine and then applies preferences, because applyPreferences does nothing while scene is
 * null. Each onDrawFrame passes tiltX and tiltY to the scene, updates and renders it, then posts a
 * delayed render request so frames stay about frameInterval apart. Later preference changes reach
 * the scene one key at a time through onSharedPreferenceChanged.
 */
package com.norlano.lw.santami.hd.gle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.dreams.DreamService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import app.game.scene.GameScene;

import app.engine.Resources;
import app.engine.Scene;
import app.engine.InputSource;
import app.engine.host.Host;
import lib.core.engine.gl.android.AssetLoader;
import lib.core.engine.gl.android.Lifecycle;
import lib.core.engine.gl.android.SurfaceHelper;
import lib.core.engine.gl.android.TouchInput;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DayDream extends DreamService implements SharedPreferences.OnSharedPreferenceChangeListener,
        Host, GLSurfaceView.Renderer, SensorEventListener {

    Scene scene;
    Resources resources;
    SurfaceHelper surface;
    GLSurfaceView glSurfaceView;
    InputSource input;
    private SharedPreferences prefs;

    float worldSpeed;
    float sleighElevation;
    float snowPopulation;
    float giftsPopulation;
    int giftsColor;
    float magicDustPopulation;
    int magicDustColor;
    int reindeerCount;
    float skyLight;
    boolean santaSplit;
    boolean snowOrientation;
    float snowSpeed;
    float reindeerSpeed;

    int santaGlow;
    int reindeerColor;
    boolean treeOrnaments;
    boolean hologram;
    boolean giftsCanExplode;
    int snowflakeSize;

    /**
     * Starts as Initialized so that the first onSurfaceCreated builds the scene, then becomes
     * Running so a recreated surface reuses the existing scene.
     */
    Lifecycle.Stage state = Lifecycle.Stage.Initialized;
    /**
     * Guards the state check and the scene creation in onSurfaceCreated.
     */
    Object lock = new Object();
    /**
     * The nanoTime taken at the start of the last frame's update, used to work out each frame's
     * deltaTime and the delay before the next one.
     */
    long lastFrameTime = System.nanoTime();
    /**
     * Target nanoseconds between frames, derived from the frame-rate preference: "45" gives 1/45 ×
     * 1e9, about 22,222,222 ns.
     */
    long frameInterval;

    // sensors
    private SensorManager sensorManager;
    private Sensor sensor;
    public Display display;
    private WindowManager windowManager;
    /**
     * Tilt in radians passed to the scene each frame, written by the sensor callbacks and clamped
     * to ±π/4 for X and −π/7..π/4 for Y.
     */
    float tiltX = 0f;
    float tiltY = 0f;
    Handler handler = new Handler();
    /**
     * Posted by onDrawFrame because the view renders only when dirty, so each frame schedules the
     * next.
     */
    private final Runnable renderRequest = new Runnable() {
        public void run() {
            glSurfaceView.requestRender();
        }
    };
    /**
     * Quaternion (x, y, z, w) for the rotation over the last gyroscope interval, filled in
     * onSensorChanged.
     */
    private final float[] deltaRotationVector = new float[4];
    /**
     * nanoTime of the previous gyroscope event. At 0 there is no previous event, so the first
     * event only records the time.
     */
    private long timestamp = 0;
    /**
     * Scales each gyroscope interval. At 1 the integration is left unscaled.
     */
    private float FILTER_COEFFICIENT = 1f;
    /**
     * Angular speeds whose magnitude is at or below this value are not normalized into a unit
     * axis.
     */
    private float EPSILON = 0.0002f;
    /**
     * The last display rotation seen. When the rotation changes, the sensor callbacks reset the
     * tilt to zero.
     */
    private int displayRotation = 0;

    @TargetApi(9)
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Registers this service so changes reach onSharedPreferenceChanged. Those calls return
        // early until the scene exists.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // check for sensors
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is preferred and the orientation sensor is the fallback. Sensor can still
        // end up null, and registerSensors and onDreamingStarted check for that.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); // fall back to the orientation sensor
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // scene is still null here, so this returns at once. Preferences are really applied in
        // onSurfaceCreated after the scene is built.
        applyPreferences();
    }

    @TargetApi(17)
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Non-interactive, so user input ends the dream rather than reaching the scene.
        this.setInteractive(false);
        this.setFullscreen(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        glSurfaceView = new GLSurfaceView(this);
        // RGB 565 with no alpha, depth or stencil bits, matching the 565 surface format set on the
        // next line.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 0, 0); //RGB 565 by default (16 bit)
        glSurfaceView.getHolder().setFormat(PixelFormat.RGB_565);
        glSurfaceView.setRenderer(this);
        // Frames are drawn only when requestRender is called, which here happens through the
        // renderRequest chain started by onDrawFrame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setContentView(glSurfaceView);
        surface = new SurfaceHelper(glSurfaceView);

        resources = new AssetLoader(getAssets());
        // Created without a view. dispatchTouchEvent feeds it events by hand.
        input = new TouchInput(this, null, 1.0f, 1.0f);

        getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public Scene createEngine() {
        // Replaces the loader made in onAttachedToWindow with a new one before building the scene.
        this.resources = new AssetLoader(this.getAssets());
        GameScene gameScene = new GameScene(this.surface, this.resources, this);
        gameScene.reloadTextureOnResize = true;
        return gameScene;
    }

    /**
     * Reads every scene setting and pushes it into the scene, registering or unregistering sensors
     * on the way. Slider values are percentages divided by 100, for example the default world
     * speed 35 becomes 0.35. List values are stored as strings and parsed with Integer.valueOf,
     * which throws NumberFormatException for non-numeric text.
     */
    void applyPreferences() {
        if (scene == null) {
            return;
        }

        GameScene gameScene = ((GameScene) scene);
        worldSpeed = prefs.getInt("key_pref_world_speed", 35) / 100f;
        reindeerSpeed = prefs.getInt("key_pref_reindeersmov_speed", 35) / 100f;
        snowPopulation = prefs.getInt("key_pref_snow_population", 65) / 100f;
        giftsPopulation = prefs.getInt("key_pref_gifts_population", 100) / 100f;
        giftsColor = Integer.valueOf(prefs.getString("key_pref_gifts_color_sel", "-1"));
        magicDustPopulation = prefs.getInt("key_pref_magicdust_population", 100) / 100f;
        magicDustColor = Integer.valueOf(prefs.getString("key_pref_magicdust_color_sel", "0"));
        reindeerCount = prefs.getInt("key_pref_reindeer_number", 4);
        skyLight = prefs.getInt("key_pref_sky_light", 25) / 100f;
        prefs.getBoolean("key_pref_scrolling_check", false);
        santaSplit = prefs.getBoolean("key_pref_santasplit", true);
        snowOrientation = prefs.getBoolean("key_pref_snow_orientation", false);
        snowSpeed = prefs.getInt("key_pref_snow_speed", 35) / 100f;
        // Example: "60" gives 1/60 × 1e9, about 16,666,666 ns between frames.
        frameInterval = (long) (1f / Integer.valueOf(prefs.getString("pref_key_graphicsperformance", "45")) * 1000000000f);
        treeOrnaments = prefs.getBoolean("key_pref_tree_ornaments", true);
        santaGlow = Integer.valueOf(prefs.getString("key_pref_santa_glow", "2"));
        reindeerColor = Integer.valueOf(prefs.getString("key_pref_reinder_color", "7"));
        sleighElevation = prefs.getInt("key_pref_santa_sleigh_elevation", 50) / 100f;
        snowflakeSize = Integer.valueOf(prefs.getString("pref_key_snowflakesize", "3"));
        giftsCanExplode = prefs.getBoolean("key_pref_gifts_can_explode", true);
        hologram = prefs.getBoolean("key_pref_hologram", false);
        // Applies the hologram flag just read: sensors start listening when it is on and stop when
        // it is off.
        registerSensors();

        gameScene.setInputSource(input, true);

        gameScene.setSettings(worldSpeed, snowPopulation, giftsPopulation, giftsColor, magicDustPopulation, magicDustColor, reindeerCount, skyLight, santaSplit, snowOrientation, snowSpeed, reindeerSpeed);
        gameScene.setWaveActive(treeOrnaments);
        gameScene.setGlowLevel(santaGlow);
        gameScene.setColorIndex(reindeerColor);
        gameScene.setScrollOffset(sleighElevation);
        gameScene.setAmbientScale(snowflakeSize);
        gameScene.setExplosionsEnabled(giftsCanExplode);
    }

    void registerSensors() {
        // When on, tilt is driven at game rate by the chosen sensor. When off, the tilt is zeroed
        // so the scene's next frame uses a neutral angle, and listening stops.
        if (hologram) {
            if (sensorManager != null && sensor != null)
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            tiltX = 0f;
            tiltY = 0f;

            if (sensorManager != null && sensor != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Forwards every touch to the TouchInput listener before normal dispatch. The cast relies
        // on input being the TouchInput created in onAttachedToWindow.
        if (input != null)
            ((TouchInput) input).touchListener.onTouch(null, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes are ignored until the scene exists, because applyPreferences reads every value
        // once the scene is created. Keys are compared case-insensitively, and each branch
        // re-reads its value with the same default that applyPreferences uses.
        if (scene == null) {
            return;
        }

        GameScene gameScene = ((GameScene) scene);

        if (key.equalsIgnoreCase("key_pref_world_speed")) {
            gameScene.setBackgroundScale(prefs.getInt("key_pref_world_speed", 35) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_reindeersmov_speed")) {
            gameScene.setCameraSpeed(prefs.getInt("key_pref_reindeersmov_speed", 35) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_sky_light")) {
            gameScene.setSkyBrightness(prefs.getInt("key_pref_sky_light", 25) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_snow_population")) {
            gameScene.setSpawnDensity(prefs.getInt("key_pref_snow_population", 65) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_gifts_population")) {
            gameScene.setProgress(prefs.getInt("key_pref_gifts_population", 100) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_gifts_color_sel")) {
            gameScene.setTheme(Integer.valueOf(prefs.getString("key_pref_gifts_color_sel", "-1")));
        }

        if (key.equalsIgnoreCase("key_pref_magicdust_population")) {
            gameScene.setBubbleCount(prefs.getInt("key_pref_magicdust_population", 100) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_magicdust_color_sel")) {
            gameScene.setBubbleType(Integer.valueOf(prefs.getString(
                    "key_pref_magicdust_color_sel", "0")));
        }

        if (key.equalsIgnoreCase("key_pref_scrolling_check")) {
            prefs.getBoolean(key, false);
        }

        if (key.equalsIgnoreCase("key_pref_snow_speed")) {
            gameScene.setPlatformScale(prefs.getInt("key_pref_snow_speed", 35) / 100f);
        }

        if (key.equalsIgnoreCase("key_pref_snow_orientation")) {
            gameScene.setEffectsEnabled(prefs.getBoolean(key, false));
        }

        if (key.equalsIgnoreCase("key_pref_santasplit")) {
            gameScene.setAnimating(prefs.getBoolean(key, true));
        }

        if (key.equalsIgnoreCase("pref_key_graphicsperformance")) {
            // The new interval takes effect with the delay computed at the end of the next
            // onDrawFrame.
            frameInterval = (long) (1f / Integer.valueOf(prefs.getString("pref_key_graphicsperformance", "45")) * 1000000000f);
        }

        if (key.equalsIgnoreCase("key_pref_tree_ornaments")) {
            treeOrnaments = prefs.getBoolean("key_pref_tree_ornaments", true);
            gameScene.setWaveActive(treeOrnaments);
        }

        if (key.equalsIgnoreCase("key_pref_santa_glow")) {
            santaGlow = Integer.valueOf(prefs.getString("key_pref_santa_glow", "2"));
            gameScene.setGlowLevel(santaGlow);
        }

        if (key.equalsIgnoreCase("key_pref_reinder_color")) {
            reindeerColor = Integer.valueOf(prefs.getString("key_pref_reinder_color", "7"));
            gameScene.setColorIndex(reindeerColor);
        }

        if (key.equalsIgnoreCase("key_pref_santa_sleigh_elevation")) {
            sleighElevation = prefs.getInt("key_pref_santa_sleigh_elevation", 50) / 100f;
            gameScene.setScrollOffset(sleighElevation);
        }

        if (key.equalsIgnoreCase("pref_key_snowflakesize")) {
            snowflakeSize = Integer.valueOf(prefs.getString("pref_key_snowflakesize", "3"));
            gameScene.setAmbientScale(snowflakeSize);
        }

        if (key.equalsIgnoreCase("key_pref_gifts_can_explode")) {
            giftsCanExplode = prefs.getBoolean("key_pref_gifts_can_explode", true);
            gameScene.setExplosionsEnabled(giftsCanExplode);
        }

        if (key.equalsIgnoreCase("key_pref_hologram")) {
            hologram = prefs.getBoolean("key_pref_hologram", false);
            // Starts or stops sensor updates immediately to match the new flag.
            registerSensors();
        }
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

        try {
            // Tilt starts from zero on each dream start. The current rotation is recorded first so
            // the first sensor event does not reset the tilt again. Any exception is swallowed,
            // which leaves the sensors unregistered.
            tiltX = 0f;
            tiltY = 0f;
            // check for sensors and display
            if (hologram && sensorManager != null && sensor != null) {
                if (display != null) {
                    displayRotation = display.getOrientation();
                }
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        try {
            // unregister sensorManager
            if (sensorManager != null) {
                // Stops tilt updates and cancels any pending render request so no further frames
                // are scheduled after the dream stops.
                sensorManager.unregisterListener(this);
            }
            handler.removeCallbacks(renderRequest);
        } catch (Exception ex) {
        }
    }

    public void onDrawFrame(GL10 glUnused) {
        // Seconds since the previous frame, for example 22,000,000 ns becomes 0.022 s.
        float deltaTime = (float) (System.nanoTime() - lastFrameTime) / 1000000000f;
        lastFrameTime = System.nanoTime();
        ((GameScene) scene).setAngles(tiltX, tiltY);
        scene.update(deltaTime);
        scene.render(deltaTime, 0f);

        // Subtracts the time spent updating and rendering from the target interval. For example, a
        // target of 22,222,222 ns with 5,000,000 ns of work leaves 17,222,222 ns, posted as 17 ms.
        // A frame that ran over is clamped to 0 and the next render is posted immediately.
        long frameDelay = frameInterval - (System.nanoTime() - lastFrameTime);
        if (frameDelay < 0) frameDelay = 0;
        // Removes any pending request first so only one is ever queued.
        handler.removeCallbacks(renderRequest);
        handler.postDelayed(renderRequest, frameDelay / 1000000L);
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // Resizes the surface helper to the new size and asks the scene to redraw.
        surface.resize(width, height);
        ((GameScene) scene).requestRedraw();
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // GL setup runs every time a surface is created, since a new surface may come with a new
        // GL context.
        surface.setup(glUnused);
        synchronized (lock) {
            // Only the first surface builds the scene and applies preferences. Later surfaces keep
            // the same scene.
            if (state == Lifecycle.Stage.Initialized) {
                scene = createEngine();
                applyPreferences();
            }
            state = Lifecycle.Stage.Running;
            ((GameScene) scene).requestRedraw();
            // Resets the frame clock so the first deltaTime does not include the time spent before
            // the surface existed.
            lastFrameTime = System.nanoTime();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // Gyroscope path: angular speed in rad/s times seconds since the previous event is added
        // to the tilt. Axes are swapped and signed per display rotation so the tilt follows the
        // screen as it is viewed. Example: ROTATION_0 with values[0] = 0.5 rad/s over 20 ms adds
        // 0.01 to tiltY.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (displayRotation != display.getOrientation()) {
                displayRotation = display.getOrientation();
                tiltX = 0f;
                tiltY = 0f;
            }

            // Uses nanoTime at delivery rather than the event's own timestamp.
            long sensorTimeStamp = System.nanoTime();
            if (timestamp != 0) {
                final float dT = (sensorTimeStamp - timestamp) * 1.0e-9f * FILTER_COEFFICIENT;
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                switch (displayRotation) {
                    case Surface.ROTATION_0:
                        tiltY += event.values[0] * dT;
                        tiltX -= event.values[1] * dT;
                        break;
                    case Surface.ROTATION_90:
                        tiltX -= event.values[0] * dT;
                        tiltY -= event.values[1] * dT;
                        break;
                    case Surface.ROTATION_180:
                        tiltY += -event.values[0] * dT;
                        tiltX += event.values[1] * dT;
                        break;
                    case Surface.ROTATION_270:
                        tiltX += event.values[0] * dT;
                        tiltY += event.values[1] * dT;
                        break;
                }
                // limit the tilt to the allowed range
                if (tiltY > Math.PI / 4) {
                    tiltY = (float) (Math.PI / 4);
                }

                if (tiltY < -Math.PI / 7) {
                    tiltY = (float) (-Math.PI / 7);
                }

                if (tiltX > Math.PI / 4) {
                    tiltX = (float) (Math.PI / 4);
                }

                if (tiltX < -Math.PI / 4) {
                    tiltX = (float) (-Math.PI / 4);
                }
                // Normalize the rotation vector if it's big enough to get the axis
                float normValues = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
                if (normValues > EPSILON) {
                    axisX = axisX / normValues;
                    axisY = axisY / normValues;
                    axisZ = axisZ / normValues;
                }

                float thetaOverTwo = normValues * dT / 2.0f;
                float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
                float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
                deltaRotationVector[0] = sinThetaOverTwo * axisX;
                deltaRotationVector[1] = sinThetaOverTwo * axisY;
                deltaRotationVector[2] = sinThetaOverTwo * axisZ;
                deltaRotationVector[3] = cosThetaOverTwo;
            }
            timestamp = sensorTimeStamp;
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            if (displayRotation != display.getOrientation()) {
                displayRotation = display.getOrientation();
                tiltX = 0f;
                tiltY = 0f;
            }

            // Orientation path: values are in degrees, converted to absolute radians rather than
            // integrated. A 30° offset sets the neutral pose. At ROTATION_0, values[1] = −30 gives
            // tiltY 0, and values[1] = −75 gives π/4, the upper clamp.
            switch (displayRotation) {
                case Surface.ROTATION_0:
                    tiltX = (float) (event.values[2] * Math.PI / 180.0);
                    tiltY = -(float) ((event.values[1] + 30) * Math.PI / 180.0);
                    break;
                case Surface.ROTATION_90:
                    tiltY = (float) ((event.values[2] - 30) * Math.PI / 180.0);
                    tiltX = (float) (event.values[1] * Math.PI / 180.0);
                    break;
                case Surface.ROTATION_180:
                    tiltX = -(float) (event.values[2] * Math.PI / 180.0);
                    tiltY = (float) ((event.values[1] - 30) * Math.PI / 180.0);
                    break;
                case Surface.ROTATION_270:
                    tiltY = -(float) ((event.values[2] + 30) * Math.PI / 180.0);
                    tiltX = -(float) (event.values[1] * Math.PI / 180.0);
                    break;
            }

            if (tiltY > Math.PI / 4) {
                tiltY = (float) (Math.PI / 4);
            }

            if (tiltY < -Math.PI / 7) {
                tiltY = (float) (-Math.PI / 7);
            }

            if (tiltX > Math.PI / 4) {
                tiltX = (float) (Math.PI / 4);
            }

            if (tiltX < -Math.PI / 4) {
                tiltX = (float) (-Math.PI / 4);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        }
    }
}
