/*
 * Declares the two lifecycle stages, Initialized and Running, as an enum.
 */
package lib.core.engine.gl.android;

public final class Lifecycle {
    public enum Stage { Initialized, Running }
}
