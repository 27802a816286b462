/*
 * Drives per-frame scene updates for a GLSurfaceView and computes the time step passed to
 * updateScene. Frames come from the view's own continuous mode, a Choreographer vsync callback
 * running on a private handler thread, or a fixed-rate executor that calls requestRender. resume
 * and pause toggle the resumed flag and start or stop the non-continuous source, while onDrawFrame
 * on the GL thread turns elapsed time into a clamped step. Choreographer calls are posted to the
 * render thread's handler, since the instance belongs to that thread's looper.
 */
package app.gl.wallpaper;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Choreographer;

import app.gl.debug.Debug;
import app.gl.util.Logger;
import app.gl.util.Recorder;
import sensor.listener.OrientationListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlRenderer implements GLSurfaceView.Renderer, Choreographer.FrameCallback {
    final static String TAG = Debug.class.getSimpleName();
    public OrientationListener orientationListener;
    protected GLSurfaceView surfaceView;
    protected ScheduledExecutorService timer;
    boolean resumed;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private Choreographer choreographer;
    private boolean surfaceAttached = false;
    private boolean renderContinuously = false;
    private long lastFrameTime = SystemClock.elapsedRealtime();
    private long startTime;
    private double avgFrameTime = 0;
    /**
     * Smoothed difference in seconds between target and actual frame time; negative when frames
     * run long, which makes the sleep loop stop earlier.
     */
    private double sleepCorrection = 0;
    private double targetFps = 60.0;
    private double frameInterval = 1.0 / 60.0;
    /**
     * Guards against posting the vsync callback twice; it is read and written inside runnables on
     * the render thread.
     */
    boolean frameCallbackPosted = false;
    /**
     * Seconds between the two latest vsync timestamps, seeded with one 60 Hz frame.
     */
    double frameDelta = 1.0 / 60.0;
    long lastFrameNanos = 0L;
    Recorder recorder;

    public GlRenderer(boolean recorder) {
        this.resumed = false;
        this.recorder = new Recorder(recorder);

        if (this.renderThread==null) {
            try {
                this.renderThread = new HandlerThread(GlRenderer.TAG);
                this.renderThread.start();
                // Choreographer.getInstance needs a looper thread, so it is fetched on the render
                // thread, and its frame callbacks then run there.
                this.renderHandler = new Handler(renderThread.getLooper());
                this.renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initChoreographer();
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    void startTimer() {
        Logger.log("Activamos timer");
        // At 60 fps the period is (long)(1000/60) = 16 ms, slightly shorter than the target
        // interval.
        this.timer = Executors.newScheduledThreadPool(1);
        this.timer.scheduleAtFixedRate(
                new RenderTask(), 0, (long)(1000.0 / this.targetFps), TimeUnit.MILLISECONDS);
    }

    @Override
    public void doFrame(long frameTimeNanos) {

        if (this.lastFrameNanos != 0) {
            // The first callback after a restart has lastFrameNanos 0 and keeps the seeded delta
            // instead of measuring from an unrelated time.
            this.frameDelta = (frameTimeNanos - this.lastFrameNanos) / 1000000000.0;
        }

        this.lastFrameNanos = frameTimeNanos;

        if (this.surfaceView != null) {
            this.surfaceView.requestRender();
        }

        // Re-posting keeps the callback firing every vsync until stopRendering or shutdown removes
        // it.
        this.choreographer.postFrameCallback(this);
    }


    public void initChoreographer() {
        choreographer = Choreographer.getInstance();

        // If resume ran before the choreographer existed, startRendering could only start the
        // timer; restarting lets it reconsider the vsync path.
        if (this.resumed) {
            this.stopRendering();
            this.startRendering();
        }
    }

    public void shutdown() {

        if (!renderContinuously) {
            this.stopRendering();
        }

        try {
            if (this.renderHandler != null) {
                // Removal and quit run on the render thread itself; quitting its looper ends the
                // thread, so the join below can return.
                this.renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (choreographer != null) {
                                choreographer.removeFrameCallback(GlRenderer.this);
                                choreographer = null;
                            }
                        } catch (Exception ignored) {
                        }

                        try {

                            if (renderThread != null) {
                                renderThread.quit();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }

        try {

            if (this.renderThread != null) {
                this.renderThread.join();
            }
        } catch (Exception e) {
        }
    }


    public void pause() {
        this.resumed = false;
        Logger.log("onPause");
        this.stopRendering();
    }

    public void resume() {
        this.resumed = true;
        Logger.log("onResume");

        if (this.orientationListener != null) this.orientationListener.onUpdate();
        this.startRendering();
    }

    public abstract void updateScene(double elapsedTime);

    public void setFps(int fps) {
        this.targetFps = fps;
        this.frameInterval = 1.0 / this.targetFps;

        // Only a target of exactly 61 selects the Choreographer path in startRendering, and
        // setting it also turns continuous mode off.
        if (this.targetFps == 61.0) {
            this.renderContinuously = false;
        }
    }

    public void setRenderMode(int mode) {
        Logger.log("setRenderMode mRenderContinuously:" + (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY));
        this.renderContinuously = mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }

    public void attachSurface(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.surfaceAttached = true;
    }

    public synchronized void startRendering() {

        // Does nothing while paused, so a call from initChoreographer before resume starts no
        // frame source.
        if (!this.resumed) {
            return;
        }

        Logger.log("func startRendering() mRenderContinuously:" + renderContinuously);
        this.startTime = SystemClock.elapsedRealtime();

        this.lastFrameTime = this.startTime;

        // In continuous mode the GLSurfaceView drives frames itself, so neither timer nor callback
        // is started.
        if (!this.renderContinuously) {

            if (this.choreographer != null && this.targetFps == 61.0) {

                if (this.timer != null) {
                    Logger.log("mTimer.shutdownNow()");
                    this.timer.shutdownNow();
                    this.timer = null;
                }

                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (!frameCallbackPosted) {
                            frameCallbackPosted = true;
                            lastFrameNanos = 0;
                            frameDelta = 1.0 / 60.0;
                            Logger.log("startRendering mChoreographer.postFrameCallback ");

                            try {

                                choreographer.removeFrameCallback(GlRenderer.this);
                                choreographer.postFrameCallback(GlRenderer.this);
                            } catch (Exception e) {

                                // fall back to the fixed-rate timer
                                try {

                                    choreographer.removeFrameCallback(GlRenderer.this);
                                } catch (Exception ignored) {
                                }
                                frameCallbackPosted = false;
                                startTimer();
                            }

                        } else {
                            Logger.log("Llamada duplicada");
                        }
                    }
                });
            } else {

                // Reached when there is no choreographer yet or the target is not 61; an already
                // running timer is kept.
                if (this.timer == null) {
                    Logger.log("enableTimer()");
                    this.startTimer();
                }
            }
        }
    }

    public synchronized boolean stopRendering() {
        Logger.log("stopRendering()");

        if (this.choreographer != null) {
            try {
                // The callback is removed on the render thread that owns the choreographer;
                // clearing frameCallbackPosted there lets a later startRendering post again.
                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            choreographer.removeFrameCallback(GlRenderer.this);
                            frameCallbackPosted = false;
                        } catch (Exception ignored) {
                        }

                    }
                });


            } catch (Exception ignored) {
            }
        }

        if (this.timer != null) {
            this.timer.shutdownNow();
            this.timer = null;
            // Returns true only when a timer was running and got shut down.
            return true;
        }

        return false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (!this.surfaceAttached) {
            return;
        }

        boolean useTimeCorrection = this.renderContinuously;

        long t = SystemClock.elapsedRealtime();
        double deltaUpdate = (t - this.lastFrameTime) / 1000.0;

        if (useTimeCorrection) {
            // Elapsed time plus the smoothed update cost estimates the real frame length.
            double deltaRender = deltaUpdate + this.avgFrameTime;

            double targetInterval = this.frameInterval;

            if (deltaRender > 0.1) {
                deltaRender = 0.1;
            }

            // The step is the larger of the target interval and that estimate: with a 1/60 s
            // target, 0.010 s elapsed plus 0.003 s cost gives 0.013, so the step stays 0.0167 s;
            // the 0.1 s cap bounds it after stalls.
            if (targetInterval < deltaRender) {
                targetInterval = deltaRender;

            }

            this.updateScene(targetInterval);
            this.recorder.record(targetInterval);

            // Exponential average of updateScene plus recording time in seconds, each new frame
            // weighing 0.1.
            this.avgFrameTime = this.avgFrameTime * 0.9 + ((double) SystemClock.elapsedRealtime() - t) * 0.1 / 1000.0;

            double timeSinceLast = ((double) SystemClock.elapsedRealtime() - this.lastFrameTime) / 1000.0;
            int sleepTime;

            if (timeSinceLast < targetInterval) {

                // sleep in 1 ms steps until the target frame interval is reached
                while (timeSinceLast < targetInterval) {
                    sleepTime = (int) ((targetInterval - timeSinceLast) * 1000.0);

                    try {
                        // Sleeps while more than 1 ms remains and the remaining time exceeds the
                        // overshoot the correction predicts.
                        if (sleepTime > -this.sleepCorrection * 1000.0 && sleepTime > 1) {
                            Thread.sleep(1);
                        } else {
                            break;
                        }
                    } catch (Exception ignored) {
                    }

                    timeSinceLast = ((double) SystemClock.elapsedRealtime() - this.lastFrameTime) / 1000.0;
                }

                // Records how far this frame ended from its target; running over makes the value
                // negative and shortens later waits.
                this.sleepCorrection = this.sleepCorrection * 0.9 + (targetInterval - ((double) SystemClock.elapsedRealtime() - this.lastFrameTime) / 1000.0) * 0.1;

            } else {
                this.sleepCorrection *= 0.9;
            }

            this.lastFrameTime = SystemClock.elapsedRealtime();


        } else {

            this.lastFrameTime = t;

            if (this.choreographer != null) {

                // Any measured delta up to 1.15 times the vsync interval, including a short one,
                // is replaced by it: with frameDelta 0.0167 s, both 0.010 s and 0.018 s become
                // 0.0167 s, while 0.025 s is kept.
                if (deltaUpdate <= this.frameDelta * 1.15) {
                    deltaUpdate = this.frameDelta;
                }
            }


            if (deltaUpdate > 0.1) {
                deltaUpdate = 0.1;
            }

            this.updateScene(deltaUpdate);

            this.recorder.record(deltaUpdate);
        }
    }

    /**
     * Fixed-rate fallback source: each tick only asks the view to render, and the step is measured
     * later in onDrawFrame.
     */
    private class RenderTask implements Runnable {

        @Override
        public void run() {

            if (surfaceView != null) {
                surfaceView.requestRender();
            }
        }
    }
}
