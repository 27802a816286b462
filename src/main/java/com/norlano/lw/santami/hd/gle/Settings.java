/*
 * Settings activity that declares the preference screens and their XML, the premium and free app
 * slots, and the list entries whose summaries are refreshed, and supplies the banner and store
 * helpers. When onUnhandledPreference sees the hologram key switched on and no gyroscope is
 * present, it shows a dialog that cannot be cancelled. The dialog's only button unchecks the
 * preference and commits it as false. That button uses hologramPref, which is captured only when
 * the main screen is selected.
 */
package com.norlano.lw.santami.hd.gle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;

import app.banner.BannerController;
import app.prefs.ui.SettingsActivity;
import app.preferences.IconPreferences;
import app.store.StoreInfo;

import com.norlano.lw.santami.hd.gle.screen.WelcomeMode;

import java.util.ArrayList;

public class Settings extends SettingsActivity {
    /**
     * Set in onScreenSelected for the main screen and used by the no-gyroscope dialog's button. It
     * is null until the main screen has been selected.
     */
    CheckBoxPreference hologramPref;

    /**
     * Identifies each ScreenConfig. MAIN is the screen checked in onScreenSelected.
     */
    public enum Screen {
        MAIN, SOUND_EFFECTS, MUSIC, SLEIGH, SNOWFALL, GIFTS, DUST
    }

    protected BannerController createAdManager() {
        return new WelcomeMode(this, BannerController.BannerScreen.SETTINGS);
    }

    protected StoreInfo createStoreHelper() {
        return new PlatformConfig(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onScreenSelected(ScreenConfig screen) {
        if (screen.screenType == Screen.MAIN) {
            hologramPref = (CheckBoxPreference) findPreference("key_pref_hologram");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void addScreenPreferences() {
        // The main screen has no title argument. Each of the others takes its title from a string
        // resource.
        this.screens = new ScreenConfig[]
                {
                        new ScreenConfig(Screen.MAIN, R.xml.preference_settings),
                        new ScreenConfig(Screen.SOUND_EFFECTS, R.xml.preference_sound, this.getString(R.string.key_pref_sound)),
                        new ScreenConfig(Screen.MUSIC, R.xml.preference_music, this.getString(R.string.key_pref_screen_music_songs)),
                        new ScreenConfig(Screen.SLEIGH, R.xml.preference_sleigh, this.getString(R.string.key_pref_santasleigh)),
                        new ScreenConfig(Screen.SNOWFALL, R.xml.preference_snow, this.getString(R.string.key_snowfall_screen_action)),
                        new ScreenConfig(Screen.GIFTS, R.xml.preference_gifts, this.getString(R.string.key_gifts_screen_action)),
                        new ScreenConfig(Screen.DUST, R.xml.preference_magicdust, this.getString(R.string.key_magicdust_screen_action))
                };
        this.premiumSlots = new IconPreferences.AppType[]
                {
                        IconPreferences.AppType.NEW_YEAR_COUNTDOWN,
                        IconPreferences.AppType.NEW_YEAR_FIREWORKS
                };
        this.freeSlots = new IconPreferences.AppType[]
                {
                        IconPreferences.AppType.HEARTS,
                        IconPreferences.AppType.NATURE_TREE
                };
        // An anonymous ArrayList subclass filled by an instance initializer. Each entry is keyed
        // by a string resource and tied to the screen that holds it.
        this.dynamicItems = new ArrayList<PrefEntry>() {
            {
                add(new PrefEntry(Screen.MAIN, getString(R.string.pref_key_shakesensibility), true, false));
                add(new PrefEntry(Screen.MAIN, getString(R.string.pref_key_3d_strength), true, false));
                add(new PrefEntry(Screen.SLEIGH, getString(R.string.key_pref_santa_sleigh_elevation), true, false));
            }
        };
    }

    @Override
    public void onUnhandledPreference(String key) {
        // Acts only when the hologram key has just been turned on. Turning it off shows nothing.
        if (key.equalsIgnoreCase(getString(R.string.key_pref_hologram))) {
            if (prefs.getBoolean(getString(R.string.key_pref_hologram), false)) {
                if (!hasGyroscope()) {
                    showNoGyroDialog(this);
                }
            }
        }
    }

    @Override
    public void updateItemSummary(PrefEntry entry) {
        // The default summary update runs first. Then the two list keys get their summaries from
        // their entries and values arrays. Exceptions are swallowed, so a failure leaves the
        // default summary in place.
        super.updateItemSummary(entry);

        String updateKey = entry.key;

        try {
            if (updateKey.equals(getString(R.string.pref_key_shakesensibility))) {
                setListSummary(updateKey, R.array.entries_list_preference_shakesensibility, R.array.entriesvalues_list_preference_shakesensibility);
            }

            if (updateKey.equals(getString(R.string.pref_key_3d_strength))) {
                setListSummary(updateKey, R.array.entries_list_preference_3dstrength, R.array.entriesvalues_list_preference_3dstrength);
            }
        } catch (Exception ex) {
        }
    }

    public boolean hasGyroscope() {
        // True only when a default gyroscope exists, the same sensor the dream prefers before
        // falling back to the orientation sensor.
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            return false;
        } else {
            return true;
        }
    }

    public Dialog showNoGyroDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.no_gyro_title))
                .setMessage(getString(R.string.no_gyro_summary))
                .setCancelable(false)
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unchecks the checkbox and commits false synchronously, so the stored
                        // value matches the UI before the dialog closes.
                        hologramPref.setChecked(false);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("key_pref_hologram", false);
                        ed.commit();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }

}
