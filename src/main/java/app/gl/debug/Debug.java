package app.gl.debug;

// its simple name is the log tag
public final class Debug {
    private Debug() {
    }
}
