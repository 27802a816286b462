package app.banner;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.preferences.IconPreferences;

public class HiddenBanner extends DefaultBanner {
    @Override
    public void hideLayouts(Context context, LinearLayout smartTitlePanel1, LinearLayout smartTitlePanel2, LinearLayout smartTitlePanel, IconPreferences icons) {
        super.hideLayouts(context, smartTitlePanel1, smartTitlePanel2, smartTitlePanel, icons);
        if (smartTitlePanel1 != null) {
            smartTitlePanel1.setVisibility(View.GONE);
        }
        if (smartTitlePanel2 != null) {
            smartTitlePanel2.setVisibility(View.GONE);
        }
        if (smartTitlePanel != null) {
            smartTitlePanel.setVisibility(View.GONE);
        }
    }
}
