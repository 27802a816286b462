/*
 * Declares a single no-argument callback, onUpdate, for implementers.
 */
package sensor.listener;

public interface OrientationListener {
    public void onUpdate();
}
