/*
 * Reads the package name at construction to flag a free build and derive the full-variant name.
 * The store defaults to Google Play.
 */
package app.store;

import android.content.Context;

import app.preferences.PreviewNavigator;

public class StoreInfo {

    protected boolean free;
    protected String fullPackageName;
    protected PreviewNavigator.Destination store = PreviewNavigator.Destination.GOOGLE_PLAY;

    public StoreInfo(Context base) {
        free = base.getPackageName().endsWith(".free");
        // For example, a.b.free becomes a.b.full; replace changes every occurrence.
        fullPackageName = base.getPackageName().replace(".free", ".full");
    }

    public String getFullPackageName() {
        return fullPackageName;
    }

    public PreviewNavigator.Destination getStore() {
        return store;
    }

    public boolean isFree() {
        return free;
    }
}
