package com.norlano.lw.santami.hd.gle;

import android.content.Context;

import app.prefs.ui.catalog.StoreCatalog;
import app.store.StoreInfo;

public class PlatformConfig extends StoreInfo {
	public PlatformConfig(Context context) {
		super(context);
		enabled = false;

		packageName = "com.norlano.lw.santami.hd.gle";
		store = StoreCatalog.Destination.GOOGLE_PLAY;
	}
}
