/*
 * Hosts a GLSurfaceView inside a live wallpaper engine and ties the GL view, a GlRenderer and a
 * BillingBase scene object to the engine's lifecycle. onCreate builds the view and scene, the
 * protected setters configure EGL and install the renderer afterwards, and visibility changes
 * resume or pause view and renderer together. GlView hands the engine's surface holder to
 * GLSurfaceView so drawing goes to the wallpaper surface. pickQuality separately maps screen
 * height and a given size to a quality label.
 */
package app.gl.wallpaper;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.billing.BillingBase;
import app.gl.util.Logger;

public abstract class GlWallpaperService extends WallpaperService {

    /**
     * Uses the full physical height from getRealSize on API 17 and later, otherwise the metrics
     * height; below API 11 the height stays 0. Height 1920 with w 960 gives "50" since 960 ≥ 960;
     * w 1080 and h 1100 give "60" since 1152 ≥ 1100; larger sizes give "75".
     */
    public static String pickQuality(Context ctx, int w, int h) {
        DisplayMetrics metrics = new DisplayMetrics();

        ((WindowManager) ctx.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        int heightPixels = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Point realSize = new Point();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);

                    heightPixels = realSize.y;
                } else {
                    ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                    heightPixels = metrics.heightPixels;
                }

            } catch (NoSuchMethodError e) {

                // Falls back to the metrics height when getRealSize is missing at run time.
                Logger.warn("error it can't work");
                ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                heightPixels = metrics.heightPixels;

            }
        }

        return ((0.5f * heightPixels) >= w) ? "50" : (((0.6f * heightPixels) >= h) ? "60" : "75");
    }

    public class GlEngine extends Engine {
        private int glVersion = 2;
        private GlView view;
        protected BillingBase scene;
        private GlRenderer renderer;
        long lastResetMillis = 0;

        /**
         * The debug flag sets Logger's static switch, so it affects every user of Logger, not just
         * this engine.
         */
        public GlEngine(int glVersion, boolean debug) {
            this.glVersion = glVersion;
            Logger.setEnabled(debug);
        }

        protected BillingBase createScene() {
            return new BillingBase();
        }

        public void onHidden() {
        }

        public void onShown() {
        }

        /**
         * This and the other view setters need the view created in onCreate; before that they fail
         * on a null view.
         */
        protected void setConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            view.setEGLConfigChooser(r, g, b, a, depth, stencil);
        }

        protected void setContextVersion(int version) {
            view.setEGLContextClientVersion(version);
        }

        protected void setPreserveContext(boolean val) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setPreserveEGLContextOnPause(val);
            }
        }

        /**
         * Needs setRenderer first, since it also forwards the mode to the renderer.
         */
        protected void setRenderMode(int renderMode) {
            view.setRenderMode(renderMode);
            renderer.setRenderMode(renderMode);
        }

        protected void setRenderer(GlRenderer renderer) {
            // GLSurfaceView allows setRenderer only once per view, and the context version must be
            // set before it, which onCreate does.
            view.setRenderer(renderer);
            this.renderer = renderer;
            renderer.attachSurface(view);
            Logger.log("setRenderer was called");
        }

        public void setSceneEnabled(boolean val) {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.view = new GlView(GlWallpaperService.this);
            this.setContextVersion(this.glVersion);
            this.setPreserveContext(true);
            this.scene = this.createScene();
            this.scene.isSupported();
            // Starts the ten-minute refresh timer checked in onVisibilityChanged.
            lastResetMillis = System.currentTimeMillis();
        }

        @Override
        public void onDestroy() {
            Logger.log("onDestroy");
            super.onDestroy();

            if (this.view != null) {
                // Calls onDetachedFromWindow directly so the GLSurfaceView releases its GL thread
                // as if removed from a window.
                this.view.detach();
            }

            if (this.renderer != null) {
                this.renderer.shutdown();
            }

            try {
                if(this.scene != null) this.scene.connect();
                this.scene = null;
            } catch (Exception e) {
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                if (this.view != null) {
                    // The view resumes before the renderer so the GL thread is running when render
                    // requests start arriving.
                    this.view.onResume();
                }

                if (this.renderer != null) {
                    this.renderer.resume();
                }

                if (this.scene != null) {
                    this.setSceneEnabled(this.scene.isSupported());

                    // refresh the scene at most every ten minutes
                    if (System.currentTimeMillis() - this.lastResetMillis > 10 * 60 * 1000) {
                        this.lastResetMillis = System.currentTimeMillis();
                        this.scene.dispose();
                    }
                }

                this.onShown();
            } else {
                if (this.view != null) {
                    this.view.onPause();
                }

                if (this.renderer != null) {
                    this.renderer.pause();
                }

                this.onHidden();
            }

        }

        class GlView extends GLSurfaceView {
            GlView(Context context) {
                super(context);
            }

            public void detach() {
                super.onDetachedFromWindow();
            }

            /**
             * Returning the engine's surface holder makes GLSurfaceView create its EGL surface on
             * the wallpaper surface instead of its own.
             */
            @Override
            public SurfaceHolder getHolder() {
                return GlEngine.this.getSurfaceHolder();
            }
        }
    }
}
