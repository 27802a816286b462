/*
 * Robolectric tests for the welcome activity. Starting it writes version 1 and the default
 * preferences once, and its buttons start the live wallpaper preview for this package's service
 * and the settings screen. Its toggles save the sound, music and hologram choices at once. Each
 * test starts a fresh activity and reads the package-named shared preferences it writes.
 */
package com.norlano.lw.santami.hd.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void welcomeWritesDefaultsAndOpensPreviewAndSettings() {
        WelcomeActivity a = start();
        SharedPreferences prefs = a.getSharedPreferences(a.getPackageName(), 0);
        assertEquals(1, prefs.getInt("pref_version", -1));
        assertTrue(prefs.contains("pref_key_graphicsperformance"));

        a.findViewById(R.id.button_set_wallpaper).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview targets the wallpaper service by its class name inside this package.
        assertEquals(new ComponentName(a.getPackageName(), a.getPackageName() + ".SantaMissionImpossibleWS"),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        a.findViewById(R.id.button_settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultsAreWrittenOnlyOnFirstStart() {
        WelcomeActivity a = start();
        SharedPreferences prefs = a.getSharedPreferences(a.getPackageName(), 0);
        prefs.edit().putString("pref_key_graphicsperformance", "50").commit();
        start();
        // The edited value survives a second start, so defaults are not written again once they
        // exist.
        assertEquals("50", prefs.getString("pref_key_graphicsperformance", null));
    }

    @Test
    public void togglesPersistAndHologramNeedsGyroscope() {
        WelcomeActivity a = start();
        SharedPreferences prefs = a.getSharedPreferences(a.getPackageName(), 0);
        ((ToggleButton) a.findViewById(R.id.toggleSoundButton)).toggle();
        ((ToggleButton) a.findViewById(R.id.toggleMusicButton)).toggle();
        // Each toggle turned its setting from on to off, so sound and music start on and each
        // change is saved at once.
        assertFalse(prefs.getBoolean("key_pref_sound", true));
        assertFalse(prefs.getBoolean("key_pref_music", true));

        // the test device has no gyroscope
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ToggleButton hologram = a.findViewById(R.id.toggleHologramButton);
        // With no gyroscope, turning the hologram on opens a dialog.
        hologram.toggle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the callbacks queued by the negative button, which uncheck
        // the toggle, store false and close the dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(hologram.isChecked());
        assertFalse(prefs.getBoolean("key_pref_hologram", true));
        assertFalse(dialog.isShowing());
    }
}
