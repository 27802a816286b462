package app.prefs.ui;

import android.os.Build;

/**
 * Decides when the rate prompt is due: after the main settings screen was shown three times
 */
public class RateHelper {
	/**
	 * Kept in memory only, so each new process counts from zero.
	 */
	static int mainScreenCount = 0;

	static boolean canShowRate() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	static boolean isRateDue() {
		return mainScreenCount >= 3;
	}

	static void onMainScreenShown() {
		mainScreenCount++;
	}
}
