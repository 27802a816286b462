/*
 * Welcome activity of the wallpaper app. In onCreate it opens the preferences, lets subclasses
 * create the store and banner helpers and fill the view id and item arrays, then hides the views
 * that do not match the free or paid build and wires two buttons. One button asks the system to
 * preview this app's live wallpaper service and falls back to the general chooser. The other
 * starts the subclass's settings activity.
 */
package app.prefs.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.banner.BannerController;
import app.banner.BannerMarker;
import app.preferences.IconPreferences;
import app.preferences.PreviewNavigator;
import app.store.StoreInfo;

import com.norlano.lw.santami.hd.gle.R;

/**
 * Welcome screen: opens the live wallpaper preview and the settings
 */
public abstract class BaseWallpaperActivity extends Activity implements BannerMarker {

	/**
	 * The settings button opens the settings; the preview button opens the live wallpaper preview, and Back returns here
	 */
	public enum OpenMode {
		TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON
	}

	protected SharedPreferences prefs;
	/**
	 * setupViews must fill these four arrays, because onCreate reads them right after calling it.
	 */
	protected int[] premiumViewIds;
	protected int[] freeViewIds;
	protected IconPreferences.AppType[] premiumItems;
	protected IconPreferences.AppType[] freeItems;

	private OpenMode openMode;
	private BannerController adManager;
	private StoreInfo storeHelper;

	public abstract Class getSettingsActivityClass();

	public abstract String getServiceClassName();

	public abstract void setupViews();

	protected abstract BannerController createAdManager();

	protected abstract StoreInfo createStoreHelper();

	public void setOpenMode(OpenMode mode) {
		openMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences file is named after the package and is private to the app.
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		setContentView(R.layout.activity_welcome);

		storeHelper = createStoreHelper();
		// The store is stored in a static field, so later store links use it without being passed
		// it.
		PreviewNavigator.destination = storeHelper.getStore();

		adManager = createAdManager();
		setupViews();

		boolean free = storeHelper.isFree();
		// A free build hides the premium views, and a paid build hides the free ones.
		for (int id : free ? premiumViewIds : freeViewIds) {
			findViewById(id).setVisibility(View.GONE);
		}
		LinearLayout promoPanel = (LinearLayout) findViewById(R.id.promo_panel);
		// The promo panel gets icon preferences built from the item list that matches the build.
		adManager.hideLayouts(this, promoPanel, null, null, new IconPreferences(this, free ? freeItems : premiumItems));

		findViewById(R.id.button_set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pkg = getPackageName();
				try {
					// The component is the package name plus getServiceClassName, so that value
					// must begin with a dot, as ".Wallpaper" gives "pkg.Wallpaper".
					startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
							WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, pkg + getServiceClassName())));
				} catch (ActivityNotFoundException e) {
					// When no activity handles the direct preview, the generic live wallpaper
					// chooser opens instead.
					startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
				}
			}
		});
		findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseWallpaperActivity.this, getSettingsActivityClass()));
			}
		});
	}
}
