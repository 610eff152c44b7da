/*
 * Preference shown as a dialog with a slider and a large label. The slider holds a raw integer
 * from 0 to max, and the label shows it as raw times the step multiplier plus the offset, with an
 * optional unit. The limit and default come from the android max and defaultValue attributes,
 * falling back to 1000 and 99. Every slider change is passed to persistInt and the change listener
 * as the raw value; the displayed figure is never stored.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar slider;
	private TextView valueLabel;

	private int defaultValueAttr;

	/**
	 * Raw slider position, not the figure shown in the label.
	 */
	private int value=0;
	/**
	 * Example: after setStepFive and setOffsetOne, raw 7 is shown as 7*5+1 = 36.
	 */
	private int stepMultiplier=1;
	private int stepOffset=0;

	private String unit;

	private int maxValue;

	private Context context;
		
	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
		
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;

		// getAttributeIntValue returns the fallback when the attribute is absent from the XML.
		defaultValueAttr = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 99);
		maxValue         = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 1000);
	}

	public final int getValue() {
		return this.value;
	}

	public final void setValue(int value) {
		this.value = value;
		// The slider exists only after onCreateDialogView, so before that only the field changes.
		// Setting progress here also fires onProgressChanged, which persists the value.
		if (slider != null) slider.setProgress(value);
	}

	public final void setStepFive()
	  {
		this.stepMultiplier=5;
	  }

	public final void setUnit(int unit)
	  {
		// Takes a string resource id, not text, and resolves it once here.
		this.unit=getContext().getString(unit);
	  }

	public final void setOffsetOne()
	  {
		this.stepOffset=1;
	  }

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		slider.setMax(maxValue);
		slider.setProgress(value);
		String labelmax=String.valueOf((value*stepMultiplier)+stepOffset);
		valueLabel.setText(unit!=null?labelmax+" "+unit:labelmax);
	}

	@Override
	protected View onCreateDialogView() {
		// Builds the dialog view in code: a padded vertical stack with a centred 32-size label
		// above a full-width slider.
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		valueLabel = new TextView(context);
		valueLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		valueLabel.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueLabel, params);

		slider = new SeekBar(context);
		slider.setOnSeekBarChangeListener(this);
		layout.addView(slider, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		slider.setMax(maxValue);
		slider.setProgress(value);
		String labelmax=String.valueOf((value*stepMultiplier)+stepOffset);
		valueLabel.setText(unit!=null?labelmax+unit:labelmax);
		return layout;
	}

	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		String labelmax=String.valueOf((newValue*stepMultiplier)+stepOffset);
		valueLabel.setText(unit!=null?labelmax+" "+unit:labelmax);
		// value follows the slider only for touch moves while persistence is on. Changes made in
		// code leave it as it was.
		if (shouldPersist())
			if (fromTouch) value = newValue;
		// Runs on every change, including setProgress from setValue or onBindDialogView. The
		// change listener's answer is not checked.
		persistInt(newValue);
		callChangeListener(newValue);
	}

	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// On restore, the stored int is read, falling back to the XML default, or 0 if persistence
		// is off. Otherwise defaultValue is cast to Integer, which throws if it is null or not an
		// Integer.
		if (restore)
			value = shouldPersist() ? getPersistedInt(defaultValueAttr) : 0;
		else
			value = (Integer)defaultValue;
	}
}
