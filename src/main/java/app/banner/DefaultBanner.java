/*
 * Implements every BannerController method with no effect. The lifecycle, state and loading calls
 * are empty, and isReady and isPremium return false. Subclasses override only what they need.
 */
package app.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import app.dialog.PromoDialog;
import app.preferences.IconPreferences;

public class DefaultBanner implements BannerController {
    @Override
    public void setAdsEnabled(boolean enabled) {

    }

    @Override
    public void restoreState(SharedPreferences state) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void load() {

    }

    @Override
    public PromoDialog createDialog(Context context, PromoDialog.PromoDialogCallback callback) {
        // Both arguments are ignored. Each call builds a new dialog whose show and dismiss do
        // nothing.
        return new PromoDialog();
    }

    @Override
    public void hideLayouts(Context context, LinearLayout adsContainer, LinearLayout purchaseContainer, LinearLayout aboutContainer, IconPreferences icons) {

    }

    @Override
    public boolean isPremium() {
        return false;
    }
}
