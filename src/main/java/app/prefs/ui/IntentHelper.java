/*
 * Static helpers that open a share chooser with the app's store link, and a mail composer for
 * support requests.
 */
package app.prefs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.preferences.PreviewNavigator;

/**
 * Share and support intents
 */
public class IntentHelper {

	public static void share(Context context, int appNameRes, PreviewNavigator.Destination destination) {
		String appName = context.getString(appNameRes);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, appName + " " + PreviewNavigator.link(destination, context.getPackageName(), ""));
		context.startActivity(Intent.createChooser(intent, appName));
	}

	public static void support(Context context, int appNameRes, PreviewNavigator.Destination destination) {
		// A bare mailto: URI matches mail apps; the subject reads like "Name (pkg, AMAZON)".
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(appNameRes) + " (" + context.getPackageName() + ", " + destination + ")");
		try {
			// If no mail app is installed, the exception is swallowed and nothing happens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {

		}
	}
}
