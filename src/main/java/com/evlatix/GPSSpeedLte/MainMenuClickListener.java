/*
 * Handles the main menu's primary button, whose action depends on the activity's current menuPage:
 * save or reset settings, open the map, switch trips, open dialogs 8 or 6, or toggle speed units.
 * Pages 0, 4 and 5 close the menu, while pages 1, 2, 3 and 6 leave it open so the updated button
 * and labels stay visible.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Intent;
import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    MainMenuClickListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A menuPage outside 0 to 6 does nothing.
        switch (activity.menuPage) {
            case 2:
                activity.saveSettings();
                break;
            case 1:
                activity.resetSettings();
                break;
            case 0:
                invokeMapActivity();
            	activity.menuDialog.dismiss();
                break;
            case 3:
                // setTrip receives the opposite of tripB, and the button text and the A/B label
                // are then read back from the updated flag.
                activity.setTrip(!GPSSpeedLte.tripB);
                activity.menuButton.setText(GPSSpeedLte.tripB ? R.string.dlg_tripb : R.string.dlg_tripa);
                activity.menuButton.setCompoundDrawablesWithIntrinsicBounds(null,activity.getResources().getDrawable(R.drawable.ic_menu_blank),null,null);
                activity.tripLabel.setText(GPSSpeedLte.tripB ? "B":"A");
                activity.tripLabel.setVisibility(View.VISIBLE);
                break;
            case 4:
                activity.showDialog(8);
                activity.menuDialog.dismiss();
                break;
            case 5:
                activity.showDialog(6);
                activity.menuDialog.dismiss();
                break;
            case 6:
                activity.toggleSpeedUnits();
                // The icon shows the opposite unit: ic_menu_kmh while useImperial is set,
                // ic_menu_mph otherwise.
                activity.menuButton.setCompoundDrawablesWithIntrinsicBounds(null,activity.getResources().getDrawable(GPSSpeedLte.useImperial ? R.drawable.ic_menu_kmh:R.drawable.ic_menu_mph),null,null);
                // currentSpeed in m/s times 3.6 gives km/h, e.g. 10 m/s is 36; imperialFactor is
                // applied when useImperial is set.
                activity.speedText.setText(String.valueOf((int) Math.round(activity.currentSpeed*3600.0f/1000.0f * (GPSSpeedLte.useImperial ? GPSSpeedLte.imperialFactor:1.0))));
                break;
        }

    }
    
    /**
     * When featureLocked is set or featureReady is clear, dialog 1 is shown in place of starting
     * MapTrackActivity.
     */
    private void invokeMapActivity() {
        Intent mapIntent;

        if ( activity.featureLocked || !activity.featureReady )
        {
            activity.showDialog(1);
        }
        else {
            mapIntent = new Intent();
            mapIntent.setClass(activity,MapTrackActivity.class);
            activity.startActivity(mapIntent);
        }
    }    
}
