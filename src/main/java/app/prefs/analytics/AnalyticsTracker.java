package app.prefs.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Writes the screens shown to the log; nothing is sent anywhere
 */
public class AnalyticsTracker implements Analytics {

	public AnalyticsTracker(Context context) {
	}

	@Override
	public void track(String screen, String params) {
		Log.i("Analytics", screen + " " + params);
	}
}
