/*
 * Background task that lists the saved track files and hands them to MapTrackActivity.
 * onPreExecute swaps dialog 20 for dialog 70, and doInBackground scans the app's data folder and
 * builds paths and display labels. onPostExecute clears the dialogs and either shows dialog 30 or
 * passes both arrays to showTrackFiles. The activity reference can be swapped with setActivity
 * while the task runs, and is dropped at the end.
 */
package com.evlatix.GPSSpeedLte;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

final class TrackFileLoader extends AsyncTask {

	/**
	 * Receives UI callbacks and can be replaced by setActivity. mapActivity is used only for
	 * resources and the date format.
	 */
	private MapTrackActivity activity;
	private MapTrackActivity mapActivity;
    private String[] filePaths;
    private String[] fileLabels;

    public TrackFileLoader(MapTrackActivity mapActivity, MapTrackActivity activity) {
        this.mapActivity = mapActivity;
        this.activity = activity;
    }

    public final void setActivity(MapTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        String fileFilter = activity.storagePath + "/data/com.D52.GPSSpeed";
        File folder = new File(fileFilter);
        File[] gpxFiles = folder
                .listFiles(new GpxFileFilter(this));
        // Returns -1 when the folder is missing or unreadable (listFiles returns null) or holds no
        // matching files.
        if (gpxFiles != null && gpxFiles.length > 0) {
            filePaths = new String[gpxFiles.length];
            fileLabels = new String[gpxFiles.length];
            for (int i = 0; i < gpxFiles.length; i++) {
                File gpxFile = gpxFiles[i];
                String fileName = "??? ";

                // The label takes the characters from index 20 up to "_GPSSpeed". For example,
                // twenty characters followed by "Ride_GPSSpeed.gpx" give "Ride ". Names without
                // that pattern get "??? ".
                if (gpxFile.getName().length() > 20
                        && gpxFile.getName().indexOf("_GPSSpeed") > 20
                        && gpxFile.getName().indexOf("_GPSSpeed") < gpxFile
                                .getName().length()) {
                    fileName = gpxFile.getName().substring(20, gpxFile
                            .getName().indexOf("_GPSSpeed"))
                            + " ";
                }
                // Each label has the name part plus the track-points text, then the file's
                // last-modified time on a second line; filePaths keeps the same index order.
                fileLabels[i] = fileName
                        + mapActivity.getResources().getString(R.string.track_points)
                        + "\n"
                        + mapActivity.dateFormat.format(gpxFile.lastModified());
                filePaths[i] = gpxFile.toString();
            }
            return 0;
        }

        return -1;
    }

    @Override
    protected final void onCancelled() {
        Log.i("FileLoader", "GetFiles task Cancelled");
    }

    @Override
    protected final void onPostExecute(Object arg0) {
        // The result is always the Integer 0 or -1 returned by doInBackground.
        Integer result = (Integer) arg0;
        MapTrackActivity.clearProgressDialog(activity);
        activity.removeDialog(70);
        activity.removeDialog(20);
        if (result.intValue() < 0) {
        	activity.showDialog(30, null);
        } else {
        	MapTrackActivity.showTrackFiles(activity, this.filePaths, this.fileLabels);
        }
        MapTrackActivity.clearDirectoryTask(activity);
        // Drops the activity reference so the finished task does not keep it alive.
        activity = null;
    }

    @Override
    protected final void onPreExecute() {
        activity.removeDialog(20);
        activity.showDialog(70, null);
    }
}
