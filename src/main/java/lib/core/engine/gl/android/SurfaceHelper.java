package lib.core.engine.gl.android;

import android.opengl.GLSurfaceView;

import app.engine.host.Surface;

import javax.microedition.khronos.opengles.GL10;

public class SurfaceHelper implements Surface {
    final GLSurfaceView view;
    GL10 gl;
    boolean resized;
    int width;
    int height;

    public SurfaceHelper(GLSurfaceView view) {
        this.view = view;
    }

    public void setup(GL10 gl) {
        this.gl = gl;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        resized = true;
    }

    // before the first resize the view's own size stands in
    @Override
    public int getWidth() {
        return resized ? width : view.getWidth();
    }

    @Override
    public int getHeight() {
        return resized ? height : view.getHeight();
    }

    // the context is already current on the render thread
    @Override
    public GL10 makeCurrent() {
        return gl;
    }
}
