/*
 * Sets the inherited store fields after the base constructor runs: not free, this package's name,
 * and Google Play as the store.
 */
package com.norlano.lw.santami.hd.gle;

import android.content.Context;

import app.preferences.PreviewNavigator;
import app.store.StoreInfo;

public class PlatformConfig extends StoreInfo {
	public PlatformConfig(Context context) {
		super(context);
		free = false;

		fullPackageName = "com.norlano.lw.santami.hd.gle";
		store = PreviewNavigator.Destination.GOOGLE_PLAY;
	}
}
