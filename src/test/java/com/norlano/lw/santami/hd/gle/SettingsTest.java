/*
 * Robolectric tests for the settings activity. The intent action picks the main screen or a
 * sub-screen, and preference clicks and menu items start intents, which the tests read from the
 * shadow activity's queue. Other checks cover list entries shown as summaries, the local rate
 * fallback, and promotion hidden in this build, with preferences read through the activity's prefs
 * field. The NoLiveWallpaper shadow applies to every test here and is reused by SeekbarTest.
 */
package com.norlano.lw.santami.hd.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import app.billing.BillingBase;
import app.preferences.IconPreferences;
import app.preferences.PreviewNavigator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.NoLiveWallpaper.class)
public class SettingsTest {

    /** Robolectric's own WallpaperManager shadow needs API 36 classes; on SDK 35 no wallpaper is set. */
    @Implements(WallpaperManager.class)
    public static class NoLiveWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // Returning null makes the activity behave as if no live wallpaper is set.
            return null;
        }
    }

    private static Settings open(Intent intent) {
        // setup() runs create, start and resume, so the preference screen is built before a test
        // reads it; a null intent opens the main screen.
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    private static Intent clickAndGetStarted(Settings a, String key) {
        // Calls the click handler with the screen as parent, the same entry point the preference
        // framework uses, then takes the intent it started, or null if none was started.
        a.onPreferenceTreeClick(a.getPreferenceScreen(), a.findPreference(key));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainScreenOpensSubScreens() {
        Settings a = open(null);
        assertEquals(Settings.Screen.MAIN, a.currentScreen);
        assertNotNull(a.findPreference("key_pref_world_speed"));
        // The version summary wraps the version name as "( v... )".
        assertEquals("( v1.0 )", a.findPreference("pref_key_version").getSummary());
        // The up arrow is enabled even on the main screen.
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        Intent sleigh = clickAndGetStarted(a, "key_pref_santasleigh");
        // Sub-screens are chosen by intent action: the sleigh entry starts Settings again with
        // action SLEIGH.
        assertEquals("SLEIGH", sleigh.getAction());
        Settings sub = open(sleigh);
        assertEquals(Settings.Screen.SLEIGH, sub.currentScreen);
        assertNotNull(sub.findPreference("key_pref_santasplit"));
        // A sub-screen holds only its own preferences, so the main screen's version entry is
        // absent.
        assertNull(sub.findPreference("pref_key_version"));

        sub.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertTrue(sub.isFinishing());
    }

    @Test
    public void listValueShowsItsEntryAsSummary() {
        Settings a = open(null);
        Preference strength = a.findPreference("pref_key_3d_strength");
        // The summary is the entry label for the stored value: the default shows Medium, and value
        // "2" maps to High.
        assertEquals("Medium", strength.getSummary());
        a.prefs.edit().putString("pref_key_3d_strength", "2").commit();
        // The summary follows a committed edit without the screen being reopened.
        assertEquals("High", strength.getSummary());
    }

    @Test
    public void shareAndSupportSendTheirIntents() {
        Settings a = open(null);
        a.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_share));
        // Share is started wrapped in a chooser, so the SEND intent itself is the started intent's
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=" + a.getPackageName()));

        a.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_support));
        Intent support = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        // Support uses SENDTO with bare mailto: data, so mail apps handle it.
        assertEquals("mailto:", support.getDataString());
    }

    @Test
    public void ratePromptFallsBackToLocalRate() {
        Settings a = open(null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The local rate fallback shows up only as printed output, so standard output is captured
        // for the call and restored in finally, even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // The review Task here always completes unsuccessfully, so showRateDialog takes its
            // local fallback path.
            ReflectionHelpers.callInstanceMethod(a, "showRateDialog");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("rate:showLocalRateDialog"));
        // The fallback leaves the nosomore flag unset.
        assertFalse(a.prefs.getBoolean("nosomore", false));
    }

    @Test
    public void promotionOnlyInFreeBuild() {
        Settings a = open(null);
        // In this build ads are off, no catalogue manager exists, the promo container is gone, and
        // billing reports unsupported.
        assertFalse(a.isAdsEnabled());
        assertNull(a.moreAppsManager);
        assertEquals(View.GONE, a.findViewById(R.id.promo_container).getVisibility());
        assertFalse(((BillingBase) ReflectionHelpers.getField(a, "iapManager")).isSupported());

        // the catalogue a free build shows: its entries open the store page of their app
        a.moreAppsManager = new IconPreferences(a, a.premiumSlots, a.freeSlots);
        Preference icon = new Preference(a);
        icon.setKey(a.getString(R.string.hearts_key));
        a.onPreferenceTreeClick(a.getPreferenceScreen(), icon);
        String link = shadowOf(a).getNextStartedActivity().getDataString();
        // The store link carries a referrer parameter; the assertion message prints the whole link
        // if the prefix differs.
        assertTrue(link, link.startsWith("market://details?id=com.norlano.lw.valentines.gle.lite&referrer="));

        // a catalogue without a secondary list still pages and answers for titles it lacks
        PreferenceCategory promo = new PreferenceCategory(a);
        promo.setKey(a.getString(R.string.promo_category_key));
        // The promo category is added to the screen under its key before refresh runs.
        a.getPreferenceScreen().addPreference(promo);
        // A null secondary list must not stop refresh from paging.
        IconPreferences primaryOnly = new IconPreferences(a, a.premiumSlots, null);
        primaryOnly.refresh(true);
        assertFalse(primaryOnly.containsProduct(a.getString(R.string.hearts_key)));
        // A title the catalogue lacks gives an empty link, not null or an exception.
        assertEquals("", primaryOnly.getLinkFor(PreviewNavigator.Destination.GOOGLE_PLAY, a.getString(R.string.hearts_key)));
    }
}
