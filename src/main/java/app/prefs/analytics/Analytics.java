/*
 * A sink for screen-view events, each a screen name plus a parameter string.
 */
package app.prefs.analytics;

public interface Analytics {
	void track(String screen, String params);
}
