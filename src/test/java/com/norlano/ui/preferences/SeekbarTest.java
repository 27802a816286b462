/*
 * Robolectric tests for the Seekbar slider preference. A click opens a dialog whose value text
 * follows the seek bar, OK stores the moved value, and Cancel keeps the stored one. In both plain
 * and colour modes the bar counts from a minimum. Each dialog is closed by its button, and the
 * main looper is then idled so dismissal callbacks run before the stored value is checked.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.norlano.lw.santami.hd.gle.R;
import com.norlano.lw.santami.hd.gle.Settings;
import com.norlano.lw.santami.hd.gle.SettingsTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.NoLiveWallpaper.class)
public class SeekbarTest {

    private static AlertDialog openDialog(Settings settings, String key) {
        Seekbar slider = (Seekbar) settings.findPreference(key);
        slider.performClick(settings.getPreferenceScreen());
        return (AlertDialog) slider.getDialog();
    }

    private static void close(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void okPersistsTheMovedValueAndCancelDoesNot() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        AlertDialog dialog = openDialog(settings, "key_pref_world_speed");
        TextView value = dialog.findViewById(R.id.value_text);
        // World speed is shown as a percentage, and its default reads 35%.
        assertEquals("35%", value.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(60);
        assertEquals("60%", value.getText().toString());
        close(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(60, settings.prefs.getInt("key_pref_world_speed", 0));

        dialog = openDialog(settings, "key_pref_world_speed");
        // Reopening shows the value stored by OK, not the default.
        assertEquals("60%", ((TextView) dialog.findViewById(R.id.value_text)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(10);
        close(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(60, settings.prefs.getInt("key_pref_world_speed", 0));
    }

    @Test
    public void plainValueCountsFromItsMinimum() {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent("SLEIGH")).setup().get();
        AlertDialog dialog = openDialog(settings, "key_pref_reindeer_number");
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        TextView value = dialog.findViewById(R.id.value_text);
        // The bar counts from the minimum: value 4 sits at progress 3 of max 7, giving a range of
        // 1 to 8, so progress 0 reads 1.
        assertEquals("4", value.getText().toString());
        assertEquals(7, bar.getMax());
        bar.setProgress(0);
        assertEquals("1", value.getText().toString());
        close(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, settings.prefs.getInt("key_pref_reindeer_number", 0));
    }

    @Test
    public void colourPreviewCountsFromItsMinimum() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Built from attributes that turn on colour mode with a minimum of 10, then added to the
        // screen so openDialog can find it by key.
        Seekbar colour = new Seekbar(settings, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorMode, "true").addAttribute(R.attr.minValue, "10").build());
        colour.setKey("key_colour");
        settings.prefs.edit().putInt("key_colour", 30).commit();
        settings.getPreferenceScreen().addPreference(colour);
        ImageView preview = openDialog(settings, "key_colour").findViewById(R.id.color_preview);
        // The colour preview indexes COLORS by value minus minimum, so stored 30 with minimum 10
        // picks COLORS[20].
        assertEquals(Seekbar.COLORS[20], ((ColorDrawable) preview.getBackground()).getColor());
    }
}
