/*
 * Preference row that shows one image resource inside a card, with the card's shadow removed
 * unless elevation is requested. The constructors used from code set the icon layout and default
 * to elevated, while the XML constructor takes the image from android:src.
 */
package com.norlano.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.norlano.lw.santami.hd.gle.R;

public class Icon extends Preference {

	int iconResource;
	boolean elevated = false;
	
	public Icon(Context context, int icon) {
		this(context, icon, true);
	}
	
	public Icon(Context context, int icon, boolean elevated) {
		super(context);
		this.setLayoutResource(R.layout.icon_preference);
		
		this.iconResource = icon;
		this.elevated = elevated;
	}
	
	public Icon(Context context, AttributeSet attrs) {
		super(context, attrs);
		final String namespace = "http://schemas.android.com/apk/res/android";
		// A missing src yields 0; elevated keeps its false default on this path, so binding
		// flattens the card.
		this.iconResource = attrs.getAttributeResourceValue(namespace, "src", 0);
	}
	
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);
	    
	    ImageView iconView = (ImageView)view.findViewById(R.id.icon_image);
	    iconView.setImageResource(iconResource);
	    
	    CardView cardView = (CardView)view.findViewById(R.id.icon_card);
	    if (!elevated) {
	    	cardView.setCardElevation(0);
	    }
	}
}
