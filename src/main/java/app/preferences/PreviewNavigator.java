package app.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Store pages: builds the link of an app in the store the build is published on and opens it.
public class PreviewNavigator {

    public enum Destination {
        GOOGLE_PLAY,
        AMAZON
    }

    public static Destination destination;

    public static String link(Destination dest, String pkg, String referral) {
        if (dest == Destination.AMAZON)
            return "amzn://apps/android?p=" + pkg;
        return "market://details?id=" + pkg + referral;
    }

    // A value starting with "http" is opened as it is; an empty value is ignored.
    public static void open(Context context, Destination dest, String pkgOrUrl, String referral) {
        if (pkgOrUrl.isEmpty())
            return;
        String url = pkgOrUrl.startsWith("http") ? pkgOrUrl : link(dest, pkgOrUrl, referral);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
