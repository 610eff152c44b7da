/*
 * Caches a list row's label and icon views to avoid repeated lookups.
 */
package com.evlatix.GPSSpeedLte;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView label;
    ImageView icon;
}
