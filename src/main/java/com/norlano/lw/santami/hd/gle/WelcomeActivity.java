/*
 * Welcome screen that ties three toggle buttons to boolean shared preferences for sound, music and
 * hologram. onCreate seeds defaults on first run, then attaches listeners that save each change at
 * once, and onResume sets the toggles from the stored values. Turning hologram on without a
 * gyroscope opens a dialog whose only button turns it back off.
 */
package com.norlano.lw.santami.hd.gle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import app.prefs.ui.BaseWallpaperActivity;
import app.banner.BannerController;
import app.preferences.IconPreferences;
import app.store.StoreInfo;
import com.norlano.lw.santami.hd.gle.screen.WelcomeMode;

public class WelcomeActivity extends BaseWallpaperActivity {
	
	/**
	 * Assigned in onCreate and read in onResume and the dialog; any toggle after one whose lookup
	 * throws stays null.
	 */
	ToggleButton soundToggle;
    ToggleButton musicToggle;
    ToggleButton hologramToggle;
	
	@Override
	public Class getSettingsActivityClass() {
		return Settings.class;
	}
	
	@Override
	public String getServiceClassName() {
		return ".SantaMissionImpossibleWS";
	}
	
	@Override
	public void setupViews() {
		// Both view-id arrays are left empty; the free item list holds the two premium items plus
		// two more app types.
		premiumViewIds = new int[]{};
		freeViewIds = new int[]{};
		premiumItems = new IconPreferences.AppType[]{IconPreferences.AppType.CHRISTMAS_TIME_FULL, IconPreferences.AppType.XMAS_3D_TREE_FULL};
        freeItems = new IconPreferences.AppType[]{IconPreferences.AppType.CHRISTMAS_TIME_FULL, IconPreferences.AppType.XMAS_3D_TREE_FULL, IconPreferences.AppType.CHRISTMAS_COUNTDOWN_FULL, IconPreferences.AppType.NEW_YEAR_COUNTDOWN_FULL};
		setOpenMode(BaseWallpaperActivity.OpenMode.TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON);
	}
	
	@Override
	protected BannerController createAdManager() {
		return new WelcomeMode(this, BannerController.BannerScreen.WELCOME);
	}
	
	@Override
	protected StoreInfo createStoreHelper() {
		return new PlatformConfig(this);
	}

    public boolean hasGyroscope() {
        // getDefaultSensor returns null when the device has no gyroscope, which is the only case
        // where this reports false.
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (null != gyroSensor) return true;
        return false;
    }

    public Dialog showNoGyroDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so the OK button is the only way out and the hologram
        // setting is always reset to off.
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.no_gyro_title))
                .setMessage(getString(R.string.no_gyro_summary))
                .setCancelable(false)
                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unchecking re-enters the toggle listener, which takes its else branch
                        // and also stores false.
                        hologramToggle.setChecked(false);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("key_pref_hologram", false);
                        editor.commit();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 means no version has been stored yet, which is treated as the first run.
		int oldVersion = prefs.getInt("pref_version", -1);
        SantaMissionImpossibleWS.getVersionCode(this);
        if (oldVersion == -1) {
            // gyroSensor is null on devices without a gyroscope; the defaults helper receives it
            // either way.
            SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            SantaMissionImpossibleWS.applyDefaultPreferences(this, prefs, gyroSensor);
        }
		
		// Any exception here, such as a missing toggle view, is swallowed, and the toggles after
		// it get no listener.
		try {
			soundToggle = (ToggleButton) findViewById(R.id.toggleSoundButton);
	        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	@Override
	            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	                // commit writes synchronously, so the stored value matches the toggle before
	                // the listener returns.
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean("key_pref_sound", isChecked);
	                editor.commit();
	            }
	        });
	        musicToggle = (ToggleButton) findViewById(R.id.toggleMusicButton);
	        musicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	@Override
	            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean("key_pref_music", isChecked);
	                editor.commit();
	            }
	        });
            hologramToggle = (ToggleButton) findViewById(R.id.toggleHologramButton);
            hologramToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The dialog is shown instead of saving only when turning on, with no
                    // gyroscope, and with the flag not already stored as true. For example,
                    // onResume restoring a stored true on such a device takes the else branch and
                    // shows nothing.
                    if (isChecked && !hasGyroscope() && !prefs.getBoolean("key_pref_hologram", false)) {
                        showNoGyroDialog(WelcomeActivity.this);
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("key_pref_hologram", isChecked);
                        editor.commit();
                    }
                }
            });
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Missing values default to sound and music on and hologram off; setChecked fires a
			// listener only when the state actually changes, so an unchanged toggle writes
			// nothing.
			soundToggle.setChecked(prefs.getBoolean("key_pref_sound", true));
			musicToggle.setChecked(prefs.getBoolean("key_pref_music", true));
            hologramToggle.setChecked(prefs.getBoolean("key_pref_hologram", false));
		} catch(Exception e) {
			
		}
	}
}
