/*
 * Declares the contract for a banner component: lifecycle calls (resume, pause, destroy), state
 * restore, loading and readiness, a promo dialog factory, layout hiding and a premium flag.
 */
package app.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import app.dialog.PromoDialog;
import app.preferences.IconPreferences;

public interface BannerController {

    public enum BannerScreen {
        WELCOME,
        SETTINGS
    }

    void setAdsEnabled(boolean enabled);

    void restoreState(SharedPreferences state);

    void resume();

    void pause();

    void destroy();

    boolean isReady();

    void reset();

    void load();

    PromoDialog createDialog(Context context, PromoDialog.PromoDialogCallback callback);

    /**
     * Implementations get three containers and icon preferences. DefaultBanner leaves them
     * untouched, and HiddenBanner hides each non-null one.
     */
    void hideLayouts(Context context, LinearLayout adsContainer, LinearLayout purchaseContainer, LinearLayout aboutContainer, IconPreferences icons);

    boolean isPremium();
}
