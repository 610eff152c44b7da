package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Customized EditTextPreference allows user to configure the overspeed threshold in app settings.
 * Customization provides the following:
 * <ul>
 * <li> The speed is kept as a String, with an int default speed read from the XML attributes.
 * <li> Buttons in the dialog step the selected speed up or down by 1 or 5.
 * <li> Checkboxes enable or disable the sound and visual over-speed warnings.
 * </ul>
 */
public class OverSpeedEditTextPreference extends EditTextPreference {
	/**
	 * Values read from the XML "defaultValue" attribute. 0 is used when the attribute is missing
	 * or not an int.
	 */
	private int defaultSpeed = 0;

	private String speedValue;

	/**
	 * soundEnabled and visualEnabled are boxed and start as null. The setters must be called
	 * before the dialog binds, or unboxing throws.
	 */
	private Boolean soundEnabled;

	TextView speedText;

	private CheckBox visualCheck;

	private CheckBox soundCheck;

	private Button plus1Button;

	private Button minus1Button;

	private Button plus5Button;

	private Button minus5Button;

	private Boolean visualEnabled;

	/**
	 * Constructs an OverSpeedEditTextPreference
	 * 
	 * @param context
	 * @param attrs
	 */
	public OverSpeedEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	/**
	 * Constructs an OverSpeedEditTextPreference
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public OverSpeedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		/** read defaultSpeed from XML form */
		defaultSpeed = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		// An empty string here means no speed has been chosen yet, so the dialog shows
		// defaultSpeed instead.
		speedValue = "";
	}

	/**
	 * Returns text value of speed setting as a string
	 * 
	 * @return Speed value as String
	 */
	public final String getValue() {
		return speedValue;
	}

	/** Enable or disable audio over-speed warning */
	public final void setSoundEnabled(Boolean enable) {
		soundEnabled = enable;
	}

	/**
	 * set text value of speed setting as a string
	 */
	public final void setValue(String speed) {
		speedValue = speed;
	}

	/** get status of audio over-speed warning to caller */
	public final Boolean getSoundEnabled() {
		return soundEnabled;
	}

	/** Enable or disable visual over-speed warning */
	public final void setVisualEnabled(Boolean enable) {
		visualEnabled = enable;
	}

	/** get status of visual over-speed warning to caller */
	public final Boolean getVisualEnabled() {
		return visualEnabled;
	}

	/**
	 * Binds the dialog controls to the current speed and warning settings.
	 * 
	 * @param view
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		speedText = (TextView) view.findViewById(R.id.editOverSpeed1);
		soundCheck = (CheckBox) view.findViewById(R.id.oscbSound);
		visualCheck = (CheckBox) view.findViewById(R.id.oscbVisual);
		plus5Button = (Button) view.findViewById(R.id.osbtn_plus5);
		minus5Button = (Button) view.findViewById(R.id.osbtn_minus5);
		plus1Button = (Button) view.findViewById(R.id.osbtn_plus1);
		minus1Button = (Button) view.findViewById(R.id.osbtn_minus1);
		/**
		 * if no speed value is set, substitute default value
		 */
		speedText.setText((speedValue.length() > 0) ? speedValue : Integer.toString(defaultSpeed));
		soundCheck.setChecked(soundEnabled.booleanValue());
		visualCheck.setChecked(visualEnabled.booleanValue());
		plus5Button.setOnClickListener(new IncrementByFiveListener(this));
		minus5Button.setOnClickListener(new DecrementByFiveListener(this));
		plus1Button.setOnClickListener(new IncrementSpeedListener(this));
		minus1Button.setOnClickListener(new DecrementSpeedListener(this));
	}

	/**
	 * The platform's own text field joins the dialog hidden, as the platform shows the keyboard
	 * for it; the speed field is the one used.
	 */
	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		editText.setVisibility(View.GONE);
		((ViewGroup) dialogView).addView(editText);
	}

	/**
	 * Called when the dialog is dismissed; stores and persists the edited values on a positive result.
	 * 
	 * @param positiveResult
	 *            result flag from parent
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The text is stored as typed, with no numeric check; an emptied field keeps the speed.
			if (speedText.getText().length() > 0) speedValue = speedText.getText().toString();
			soundEnabled = soundCheck.isChecked();
			visualEnabled = visualCheck.isChecked();
		}
		super.onDialogClosed(positiveResult);
		// The speed is persisted and reported even when the dialog is cancelled, in which case the
		// old value is written again. The two checkbox flags are not persisted by this class.
		persistString(speedValue);
		callChangeListener(speedValue);
	}
}
