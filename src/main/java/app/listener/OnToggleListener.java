/*
 * Callback that receives the new on/off state when something is toggled.
 */
package app.listener;

public interface OnToggleListener {
	public void onToggled(boolean isChecked);
}
