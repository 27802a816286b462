/*
 * Dialog preference that picks an integer in a configured range with a seek bar and stores it as a
 * persisted int. The range, default, percent suffix and color mode come from XML attributes, or
 * from fixed defaults when the preference is built in code. The dialog view loads the stored
 * value, the seek bar listener tracks edits in currentValue, and only a positive close persists
 * it. In color mode a swatch from COLORS follows the progress.
 */
package com.norlano.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.lw.santami.hd.gle.R;

public class Seekbar extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	// Preview colors for color mode, indexed by seek bar progress
	public static final int[] COLORS = {-3973348, -3972068, -3970788, -3969508, -3968228, -3966948, -3965412, -3964132,
		-3962852, -3961572, -3960292, -3958756, -3957476, -3956196, -3954916, -3953636, -3952100, -3950820,
		-3949540, -3948260, -3947748, -4340964, -4668644, -4996324, -5324004, -5651684, -6044900, -6372580,
		-6700260, -7027940, -7355620, -7748836, -8076516, -8404196, -8731876, -9059556, -9452772, -9780452,
		-10108132, -10435812, -10763492, -11156708, -11484388, -11812068, -12139748, -12467428, -12860644,
		-13188324, -13516004, -13843684, -14171364, -14564580, -14892260, -14892260, -14892255, -14892250,
		-14892245, -14892240, -14892234, -14892229, -14892224, -14892219, -14892214, -14892209, -14892203,
		-14892198, -14892193, -14892188, -14892183, -14892177, -14892172, -14892167, -14892162, -14892157,
		-14892151, -14892146, -14892141, -14892136, -14892131, -14892125, -14892120, -14892115, -14892110,
		-14892105, -14892099, -14892094, -14892093, -14893629, -14894909, -14896189, -14897469, -14898749,
		-14900285, -14901565, -14902845, -14904125, -14905405, -14906941, -14908221, -14909501, -14910781,
		-14912061, -14913597, -14914877, -14916157, -14917437, -14918717, -14920253, -14921533, -14922813,
		-14924093, -14925373, -14926909, -14928189, -14929469, -14930749, -14932029, -14933565, -14934845,
		-14934845, -14607165, -14279485, -13951805, -13624125, -13230909, -12903229, -12575549, -12247869,
		-11920189, -11592509, -11199293, -10871613, -10543933, -10216253, -9888573, -9495357, -9167677, -8839997,
		-8512317, -8184637, -7791421, -7463741, -7136061, -6808381, -6480701, -6087485, -5759805, -5432125,
		-5104445, -4776765, -4383549, -4055869, -3990333, -3990339, -3990344, -3990349, -3990354, -3990359,
		-3990365, -3990370, -3990375, -3990380, -3990385, -3990391, -3990396, -3990401, -3990406, -3990411,
		-3990417, -3990422, -3990427, -3990432, -3990437, -3990443, -3990448, -3990453, -3990458, -3990463,
		-3990469, -3990474, -3990479, -3990484, -3990489, -3990495, -3990500, -3990500, -3989220, -3987940,
		-3986660, -3985380, -3983844, -3982564, -3981284, -3980004, -3978724, -3977444, -3975908, -3974628,
		-3973348, -3972068, -3970788, -3969252};
	
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Seekbar(Context context) {
		super(context);
		// Must be set before loadAttributes, which uses it to resolve a default value that starts
		// with @.
		this.context = context;
		loadAttributes(null);
	}

	public Seekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadAttributes(attrs);
	}

	public Seekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Seekbar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		loadAttributes(attrs);
	}
	
	public void loadAttributes(AttributeSet attrs) {
		// An instance built in code has no attributes, so it takes the fixed defaults: range 0 to
		// 100, percent shown, default 0.
		if (attrs == null) {
			setDefaults();
		} else {
			try {
				// A literal like "50" gives 50; a value starting with @ is read as a string
				// resource id and that string is parsed. A missing or non-numeric value throws and
				// is ignored, which leaves defaultValue at 0.
				String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
				if (value != null && value.substring(0,1).equals("@")) {
					value = context.getString(Integer.valueOf(value.substring(1)));
				}
				defaultValue = Integer.valueOf(value);
			} catch(Exception e) {}
			
			try {
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Seekbar);
				// Missing attributes fall back to 0, 100, percent shown and no color mode.
				minValue = a.getInt(R.styleable.Seekbar_minValue,0);
                maxValue = a.getInt(R.styleable.Seekbar_maxValue,100);
                showPercent = a.getBoolean(R.styleable.Seekbar_showPercent, true);
                colorMode = a.getBoolean(R.styleable.Seekbar_colorMode, false);
				a.recycle();
			} catch(Exception exc) {}
		}
	}
	
	public void setDefaults() {
		minValue = 0;
    	maxValue = 100;
    	colorMode = false;
    	showPercent = true;
    	defaultValue = 0;
	}

	private SeekBar seekBar;
	private TextView valueText;
	private ImageView colorPreview;
	Context context;

	private int minValue;
	private int maxValue;
	private boolean colorMode;
	private int defaultValue;
	private boolean showPercent;
	
	private int currentValue;

	@Override
	protected View onCreateDialogView() {
		// Falls back to the XML default only when nothing has been stored yet.
		currentValue = getPersistedInt(defaultValue);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.seekbar_dialog, null);
		if (colorMode) {
			TextView messageView = (TextView)view.findViewById(R.id.dialog_message);
			messageView.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.dialog_message))
				.setText(super.getDialogMessage());
		}

		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The bar runs from 0 to max - min and is offset by min: with min 10, max 60 and a stored
		// 35, the bar's max becomes 50 and its progress 25.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		valueText = (TextView) view.findViewById(R.id.value_text);
		valueText.setText(showPercent ? Integer.toString(currentValue) + "%" : Integer.toString(currentValue));
		colorPreview = (ImageView)view.findViewById(R.id.color_preview);
		if (!colorMode) {
			colorPreview.setVisibility(View.GONE);
		} else {
			// Progress is used directly as an index into COLORS, so in color mode the range max -
			// min must stay within the array.
			colorPreview.setBackgroundColor(COLORS[seekBar.getProgress()]);
		}
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling discards the edit; the next dialog reopens with the persisted value.
		if (!positiveResult) {
			return;
		}
		// Whether the value is persisted depends on the preference's key and persistent flag;
		// notifyChanged refreshes the shown preference either way.
		if (shouldPersist()) {
			persistInt(currentValue);
		}
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue,
			boolean fromTouch) {
		// Converts progress back to a value, for example progress 25 with min 10 gives 35. In
		// color mode no percent sign is shown, whatever showPercent says.
		currentValue = minValue + newValue;
		if (colorMode) {
			valueText.setText(Integer.toString(currentValue));
			colorPreview.setBackgroundColor(COLORS[newValue]);
		} else if (showPercent) {
			valueText.setText(Integer.toString(currentValue) + "%");
		} else {
			valueText.setText(Integer.toString(currentValue));
		}
	}

	/**
	 * Required by the listener interface; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
