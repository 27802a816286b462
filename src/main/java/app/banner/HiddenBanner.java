/*
 * Extends the no-op banner so that hideLayouts collapses the ads, purchase and about containers.
 * Every other call keeps DefaultBanner's empty behaviour.
 */
package app.banner;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.preferences.IconPreferences;

public class HiddenBanner extends DefaultBanner {
    @Override
    public void hideLayouts(Context context, LinearLayout adsContainer, LinearLayout purchaseContainer, LinearLayout aboutContainer, IconPreferences icons) {
        super.hideLayouts(context, adsContainer, purchaseContainer, aboutContainer, icons);
        // Each container is null-checked on its own, so any can be absent. GONE also frees its
        // layout space.
        if (adsContainer != null) {
            adsContainer.setVisibility(View.GONE);
        }
        if (purchaseContainer != null) {
            purchaseContainer.setVisibility(View.GONE);
        }
        if (aboutContainer != null) {
            aboutContainer.setVisibility(View.GONE);
        }
    }
}
