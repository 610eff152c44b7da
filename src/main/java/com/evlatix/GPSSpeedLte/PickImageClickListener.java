/*
 * Handles the menu's image and meter button, dispatching on the activity's menuPage to show
 * options or the meter, open dialog 4, delete the meter text or picture, or pick a meter image.
 * Picking builds a chooser from every activity that answers an image GET_CONTENT request plus the
 * in-app PickFileListActivity, and starts it for result code 1225. Pages other than 1 and 2 close
 * menuDialog.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class PickImageClickListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    PickImageClickListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (activity.menuPage) {
            case 2:
                activity.showAllOptions();
                break;
            case 1:
                activity.showMeter();
                break;
            case 3:
                activity.showDialog(4);
                activity.menuDialog.dismiss();
                break;
            case 5:
                activity.deleteMeterText();
                activity.menuDialog.dismiss();
                break;
            case 4:
                // As in the map action, a locked or not-ready feature shows dialog 1 and no picker
                // opens.
                if ( activity.featureLocked || !activity.featureReady )
                {
                    activity.showDialog(1);
                }
                else {
                    Intent pickImage = new Intent();
                    pickImage.setType("image/*");
                    pickImage.setAction(Intent.ACTION_GET_CONTENT);
                    List<Intent> targetedPicks = new ArrayList<Intent>();
                    // One targeted intent is made for each matching activity, so a package with
                    // two matching activities is listed twice.
                    List<ResolveInfo> tmpPkgList = activity.getPackageManager().queryIntentActivities(pickImage, 0);
                    if (!tmpPkgList.isEmpty()) {
                        for (ResolveInfo ri : tmpPkgList) {
                            String tmpPkg = ri.activityInfo.packageName;

                            // The com.android.fallback entry is left out of the choices.
                            if (tmpPkg.equalsIgnoreCase("com.android.fallback")) {
                                continue;
                            }
                            Intent targetPick = new Intent(Intent.ACTION_GET_CONTENT);
                            targetPick.setType("image/*");
                            targetPick.setPackage(tmpPkg);
                            if (GPSSpeedLte.debug) Log.v(GPSSpeedLte.TAG, "Add: " + tmpPkg);
                            targetedPicks.add(targetPick);
                        }
                    }
                    Intent internalPick = new Intent();
                    // The current meter image URI, or null when none is set, is passed as data to
                    // the in-app picker.
                    internalPick.setData((activity.meterImageUri != null)?Uri.parse(activity.meterImageUri):null);
                    internalPick.setClass(activity,PickFileListActivity.class);
                    // The in-app picker is always appended, so the list is never empty and
                    // remove(0) always has an element; with no outside pickers it becomes the
                    // chooser's only target.
                    targetedPicks.add(internalPick);

                    // The first list entry becomes the chooser's main intent and the rest go in as
                    // extra initial intents.
                    Intent chooser = Intent.createChooser(targetedPicks.remove(0), activity.getString(R.string.pick_image_using));

                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedPicks.toArray(new Parcelable[]{}));
                    // Request code 1225 identifies this pick when the result comes back to the
                    // activity.
                    activity.startActivityForResult(chooser, 1225);
                }
                activity.menuDialog.dismiss();
                break;
            case 6:
                activity.deleteMeterPicture();
                activity.menuDialog.dismiss();
                break;
            case 0:
                activity.menuDialog.dismiss();
                break;
        }
    }
}
