package app.gl.util;

// sums frame times and logs the frame rate about once a second
public class Recorder {
    final boolean enabled;
    double elapsed;
    int frames;

    public Recorder(boolean enabled) {
        this.enabled = enabled;
    }

    public void record(double frameTime) {
        if (!enabled)
            return;
        elapsed += frameTime;
        frames++;
        if (elapsed >= 1.0) {
            Logger.log("fps: " + Math.round(frames / elapsed));
            elapsed = 0;
            frames = 0;
        }
    }
}
