package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Screen for showing one recorded track on a map. A running loader task, or a track that has
 * already loaded, is kept across rotation through onRetainNonConfigurationInstance and picked up
 * again in onCreate.
 */
public class MapTrackActivity extends Activity implements DialogInterface.OnCancelListener {
	/** Logging tag */
	static final String TAG = MapTrackActivity.class.getSimpleName();
	/** handler to map view */
	MapView mapView;
	/** handler to map view providing zoom and location control */
	MapController mapController;
	/** track being examined */
	Route track;
	/** track bounding box */
	BoundingBoxE6 boundingBox;
	/** overlay drawing a polyline between recorded points */
	private TrackPolylineOverlay trackOverlay;
	/** overlay drawing track markers  */
	private TrackLabelOverlay trackMarkers;
	/** container holding the map view */
	private FrameLayout mapContainer;
	/** pointer to track description text view */
	private TextView descriptionView;
	/** pointer to track segment/points text view */
	private TextView pointsView;
	/** content layout - slides in from top when menu opened */
	LinearLayout contentLayout;
	/** asynchronous thread that loads the track */
	RouteLoadTask trackTask;
	/** asynchronous thread that loads the track file  folder */
	TrackFileLoader directoryTask;
	/** fully expanded path and name of the each track file that can be loaded */
	String[] trackFiles;
	/** names of each track file that can be loaded */
	String[] trackNames;
	/** progress dialog */
	ProgressDialog progressDialog;
	/** default directory that stores excursion files */
	String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** default zoom level on map display */
	int zoomLevel = 14;
	/** index of last track selected, needed for retin spinner value after orientation change */
	int selectedIndex = 0;
	/** resource proxy for map markers */
	private DefaultResourceProxyImpl resourceProxy;
	/** incoming date format */
	DateFormat dateFormat;
	/** zoom-in animation as menu closes */
	Animation scaleUpOut;
	/** zoom-out animation as menu opens */
	private Animation scaleDownIn;

	/** stores the track file lists and shows the track picker if both lists are present */
	static void showTrackFiles(MapTrackActivity activity, String[] files, String[] names) {
		// Dropping the old dialog first makes the next showDialog rebuild the picker from the new
		// name list, instead of reusing a list built earlier.
		activity.removeDialog(20);
		// If either list is null the old dialog stays removed and nothing is shown, so the stored
		// lists are never left half updated.
		if ((files != null) && (names != null)) {
			activity.trackFiles = files;
			activity.trackNames = names;
			activity.showDialog(20, null);
		}
	}

	/** 
	 * appends a new LatLon pair to the end of an array and returns the new array 
	 * @param points the starting array of points 
	 * @return the new array with one additional point
	*/
	public static LatLonPair[] appendPoint(LatLonPair[] points) {
		// expand array by one
		LatLonPair[] result = new LatLonPair[points.length + 1];
		// copy old points into new array
		for (int i = 0; i < points.length; i++) {
			// Only references are copied, so both arrays share the same LatLonPair objects. An
			// empty input gives a one element array holding just the new point.
			result[i] = points[i];
		}
		// create new point and append it to the array
		result[points.length] = new LatLonPair();
		// Each call allocates and copies, so building n points one at a time costs O(n squared)
		// copies.
		return result;
	}

	/** 
	 * appends a new coordinate pair to the end of an array and returns the new array 
	 * @param coordinates the starting array of points 
	 * @return the new array with one additional point
	*/
	public static double[][] appendCoordinate(double[][] coordinates) {
		// expand array by one point
		double[][] result = new double[coordinates.length + 1][2];
		// copy old points into new array
		for (int i = 0; i < coordinates.length; i++) {
			// Only the first two columns of each row are copied. Any extra values in a longer row
			// are dropped.
			result[i][0] = coordinates[i][0];
			result[i][1] = coordinates[i][1];
		}
		// create new point and append it to the array
		result[coordinates.length] = new double[] { 0.00, 0.00 };
		// The appended point always starts as 0.0, 0.0, and the caller has to overwrite it.
		return result;
	}

	/** handle create opions menu and create dialog */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// If inflation runs out of memory the menu is not shown, rather than the activity
		// crashing.
		try {
			menuInflater.inflate(R.menu.track_menu, menu);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/** helper method to pop up track picker dialog */
	private void showTrackPicker() {
		// clear old track list from memory if new files found
		removeDialog(20);
		// The lists are empty arrays after onCreate, so the first request always starts a
		// directory scan.
		if ((trackFiles != null) && (trackFiles.length > 0)) {
			// already read, so show the dialog here
			showDialog(20, null);
		} else {
			// create new AsyncTask to get filenames
			directoryTask = new TrackFileLoader(this, this);
			// The string passed here becomes the task's argument. Keeping the task in
			// directoryTask lets onCancel stop it and lets rotation hand it over to the new
			// activity.
			directoryTask.execute(new String[] { "Reading Directory" });
		}
	}

	/** center on track */
	final void centerOnTrack() {
		/*  only do this if we get a usable track returned from RouteLoadTask.onPostExecute() */
		if ((track != null)) {
			// flagged is set only by displayTrack for a track with at least one point, so this
			// check keeps the bounds code away from empty tracks.
			if (track.flagged) {
				track.computeBounds();
				/*
				 * expand bounding box 20% things like roundabouts can radically alter bounding box and cause zoom to be too high
				 */
				int padding = Math.abs(((track.maxLat - track.minLat)) / 5);
				// Only the top edge is raised, by a fifth of the latitude span. For example, a
				// span from 51000000 to 51100000 E6 gives 20000, so the top becomes 51120000. If
				// all points share one latitude, the span is 0 and no padding is added.
				boundingBox = new BoundingBoxE6(padding + track.maxLat, track.maxLon, track.minLat, track.minLon);
				// The map is centred on the padded box first, and then the zoom is set to fit that
				// box.
				mapController.setCenter(boundingBox.getCenter());
				mapController.zoomToSpan(boundingBox);
				/* centered and zoomed, so force map to redraw */
				mapView.invalidate();
			}
		}
	}

	/** drops the reference to the progress dialog */
	static void clearProgressDialog(MapTrackActivity activity) {
		activity.progressDialog = null;
	}

	/** drops the reference to the directory reading task */
	static void clearDirectoryTask(MapTrackActivity activity) {
		// Clearing this lets onCancel and onRetainNonConfigurationInstance stop treating the task
		// as live.
		activity.directoryTask = null;
	}

	/** centers the loaded track at the default zoom level */
	final void reloadTrack() {
		centerOnTrackAtZoom(this);
	}

	/** redraws the map with its overlays */
	final void renderOverLays() {
		mapView.invalidate();
	}

	/** center on track using the default zoom level */
	static void centerOnTrackAtZoom(MapTrackActivity activity) {
		if ((activity.track != null)) {
			if (activity.track.flagged) {
				activity.track.computeBounds();
				/*
				 * expand bounding box 20% things like roundabouts can radically alter bounding box and cause zoom to be too high
				 */
				int padding = Math.abs(((activity.track.maxLat - activity.track.minLat)) / 5);
				activity.boundingBox = new BoundingBoxE6(padding + activity.track.maxLat, activity.track.maxLon, activity.track.minLat,
						activity.track.minLon);
				activity.mapController.setCenter(activity.boundingBox.getCenter());
				// Unlike centerOnTrack, this uses the fixed zoomLevel instead of fitting the
				// bounding box, so a long track can run off the screen.
				activity.mapController.setZoom(activity.zoomLevel);
				/* centered and zoomed, so force map to redraw */
				activity.mapView.invalidate();
			}
		}
	}

	/**
	 * load new named track from storage, show track on spinner, and reset GEOPoint values
	 * 
	 */
	public final void displayTrack(Route track) {
		// The track is stored before the empty check, so an empty track is still kept, but it is
		// never flagged.
		this.track = track;
		// The restored track carries the picker index, so the single choice list can reopen on the
		// same entry after rotation.
		this.selectedIndex = this.track.selectedIndex;
		/**
		 * display non zero track
		 */
		if (track.points.length > 0) {
			// Setting flagged marks the track as drawn. centerOnTrack and the rotation code only
			// act on flagged tracks.
			track.flagged = true;
			track.computeBounds();
			/*
			 * expand bounding box 20% things like roundabouts can radically alter bounding box and cause zoom to be too high
			 */
			int padding = Math.abs(((track.maxLat - track.minLat)) / 5);
			// This applies the same one fifth upward padding as centerOnTrack. The box is stored
			// for later centring, not applied here.
			boundingBox = new BoundingBoxE6(padding + track.maxLat, track.maxLon, track.minLat, track.minLon);
			// clear overlays
			mapView.getOverlays().clear();
			// draw track markers - need fresh pointer to image each time activity
			// restarts
			trackMarkers = new TrackLabelOverlay(
					resourceProxy.getDrawable(ResourceProxy.bitmap.marker_default),
					resourceProxy,
					// events text, event location, event details
					new OverlayItem(getResources().getString(R.string.track_start), "Start of track",
							new GeoPoint(track.points[0].latitude, track.points[0].longitude)), new OverlayItem(getResources()
							.getString(R.string.track_end), "Finish of track", new GeoPoint(track.points[track.points.length - 1].latitude,
							track.points[track.points.length - 1].longitude)));
			// create new polyline overlay for the track
			trackOverlay = new TrackPolylineOverlay(this, track);
			// add the track polyline
			mapView.getOverlays().add(trackOverlay);
			// add the start and finish markers
			mapView.getOverlays().add(trackMarkers);
			// The date string is shown exactly as the track holds it. The dateFormat field is not
			// applied here.
			descriptionView.setText(track.date);
			pointsView.setText(track.points.length + " " + getResources().getString(R.string.track_points));
			// slide in text window
			scaleDownIn.reset();
			contentLayout.startAnimation(scaleDownIn);
			// schedule follow-up actions after the animation
			new Handler().postDelayed(new ReloadTrackRunnable(this), 400);
			new Handler().postDelayed(new RefreshMapRunnable(this), 1200);
			new Handler().postDelayed(new StartAnimationRunnable(this), 3600);
		} else {
			// Dialog 50 reports a track with no points. Its button goes through
			// FinishTrackConfirmListener.
			showDialog(50, null);
		}
	}

	/**
	 * cancels async activity if dialog is cancelled. chiefly for progress dialog 40
	 * 
	 * @param dialog
	 *            the cancelled dialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling either task stops the spinner-based load. Tasks that have already finished
		// are left alone, so a finished result is not discarded.
		if (trackTask != null) {
			if (trackTask.getStatus() != AsyncTask.Status.FINISHED) {
				trackTask.cancel(true);
			}
		}
		if (directoryTask != null) {
			if (directoryTask.getStatus() != AsyncTask.Status.FINISHED) {
				directoryTask.cancel(true);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.maptrack);
		mapContainer = (FrameLayout) findViewById(R.id.mt_fl1);
		descriptionView = (TextView) findViewById(R.id.mt_description);
		pointsView = (TextView) findViewById(R.id.mt_tracks);
		contentLayout = (LinearLayout) findViewById(R.id.mt_ll1);
		// create MapView for the track
		mapView = new MapView(this, null);
		// fill the FrameLayout
		mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		mapContainer.addView(mapView, 0);
		mapView.setClickable(true);
		// These map view calls are made before the controller is fetched, so the controller sees
		// the map's state after that setup.
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapController = mapView.getController();
		// shorter date format in portrait
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		} else {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		}
		resourceProxy = new DefaultResourceProxyImpl(this);
		scaleDownIn = AnimationUtils.loadAnimation(this, R.anim.scale_dn_in);
		scaleUpOut = AnimationUtils.loadAnimation(this, R.anim.scale_up_out);
		// setFillAfter keeps the panel in its slid-out position after the animation ends, instead
		// of letting it snap back.
		scaleUpOut.setFillAfter(true);
		scaleUpOut.reset();
		// slide out text window
		contentLayout.startAnimation(scaleUpOut);
		/**
		 * start with empty track lists
		 */
		trackFiles = new String[0];
		// These start as empty arrays, not null, so onCreateDialog(20) can read trackNames.length
		// safely.
		trackNames = new String[0];
		// track picker dialog
		removeDialog(20);
		// do we have a place to keep files....
		if (!AppUtils.canWriteDataDir()) {
			// Without a writable data directory, only the storage error dialog is shown and no
			// scan starts.
			showDialog(60, null);
		} else {
			if (getLastNonConfigurationInstance() != null) {
				/**
				 * async track reading thread is being resumed
				 */
				if (getLastNonConfigurationInstance() instanceof RouteLoadTask) {
					trackTask = (RouteLoadTask) getLastNonConfigurationInstance();
					trackTask.setActivity(this);
					/**
					 * Track loading thread has already completed
					 */
				} else if (getLastNonConfigurationInstance() instanceof Route) {
					// track already loaded
					displayTrack((Route) getLastNonConfigurationInstance());
				} else if (getLastNonConfigurationInstance() instanceof TrackFileLoader) {
					directoryTask = (TrackFileLoader) getLastNonConfigurationInstance();
					directoryTask.setActivity(this);
				}
			} else {
				/*
				 * first pass load directory
				 */
				showTrackPicker();
			}
		}
	}

	/** create dialogs by id */
	@Override
	protected Dialog onCreateDialog(int dialogId, Bundle bundle) {
		Dialog dialog;
		switch (dialogId) {
		case 20:
			// track selector dialog
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_picktrack)
					.setNegativeButton(R.string.btn_cancel, null)
					.setSingleChoiceItems(trackNames, (selectedIndex < trackNames.length) ? selectedIndex : 0, new LoadTrackOnClickListener(this)).create();
			dialog = alertDialog;
			// enable long clicks on the list items
			alertDialog.getListView().setLongClickable(true);
			// handler for long clicks on a track
			alertDialog.getListView().setOnItemLongClickListener(new TrackLongClickListener(this));
			break;
		case 30:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_picktrack)
					.setNegativeButton(R.string.btn_cancel, new FinishTrackDialogListener(this)).setMessage(R.string.no_gpx_files).create();
			break;
		case 40:
			// reading tracks - progress dialog
			ProgressDialog pd = new ProgressDialog(this);
			// Indicate that the task of unknown length
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.reading_tracks));
			// Only this progress dialog can be cancelled by the user. Dialog 70 has no cancel
			// listener.
			pd.setCancelable(true);
			pd.setOnCancelListener(this);
			// Both progress dialogs share this one field. clearProgressDialog drops the reference
			// when the dialog is done.
			progressDialog = pd;
			dialog = progressDialog;
			break;
		case 50:
			// file cannot be read
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_picktrack)
					.setNegativeButton(R.string.btn_cancel, new FinishTrackConfirmListener(this)).setMessage(R.string.gpx_error).create();
			break;
		case 60:
			// no SD card or permissions
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_picktrack)
					.setNegativeButton(R.string.btn_cancel, new FinishTrackOnClickListener(this)).setMessage(R.string.no_storage_error).create();
			break;
		case 70:
			// reading files - progress dialog
			ProgressDialog pd70 = new ProgressDialog(this);
			// This is a spinner of unknown length.
			pd70.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd70.setMessage(getResources().getString(R.string.reading_files));
			progressDialog = pd70;
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(dialogId, bundle);
		}
		return dialog;
	}

	/**
	 * Cleaning resources.
	 */
	@Override
	protected void onDestroy() {
		// Any exception during teardown is logged, so that super.onDestroy() still runs.
		try {
			if (mapView != null) {
				/**
				 * remove and destroy the map view to release reference to prior context
				 */
				mapContainer.removeView(mapView);
				mapController = null;
				mapView.getOverlays().clear();
				trackOverlay = null;
				mapView = null;
			}
			removeDialog(20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * slides in text window if Options Menu open.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// slide in text window
		scaleDownIn.reset();
		contentLayout.startAnimation(scaleDownIn);
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Handles item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// slide out text window
		scaleUpOut.reset();
		contentLayout.startAnimation(scaleUpOut);
		switch (item.getItemId()) {
		case R.id.loadtrack:
			showTrackPicker();
			return true;
		case R.id.trackcenter:
			centerOnTrack();
			return true;
		}
		return false;
	}

	/**
	 * Slides out text window if Menu is closed.
	 */
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// slide out text window
		scaleUpOut.reset();
		contentLayout.startAnimation(scaleUpOut);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Keep a running task or the loaded track over rotation */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// A running task takes priority over a loaded track, because onCreate can resume only one
		// object.
		if (trackTask != null) {
			if (trackTask.getStatus() != AsyncTask.Status.FINISHED) {
				return (trackTask);
			}
		}
		if (directoryTask != null) {
			if (directoryTask.getStatus() != AsyncTask.Status.FINISHED) {
				return (directoryTask);
			}
		}
		if ((track != null)) {
			if (track.flagged) {
				// The picker index is copied into the track so it survives the restart together
				// with the track.
				track.selectedIndex = this.selectedIndex;
				return (track);
			}
		}
		// Returning null makes the next onCreate start fresh with a directory scan.
		return (null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
