/*
 * Lets the user browse folders under external storage and returns a chosen file's path as the
 * result data. onCreate picks the start folder from the intent data (the folder itself, a file's
 * parent, or storagePath), then loadDirectory resets the three parallel lists and the adapter and
 * starts a FileListTask for that folder. Entries reach the list through postListEntry, which posts
 * to mainHandler. Tapping a folder loads it in place; tapping a named file sets RESULT_OK and
 * finishes, so any other exit reports RESULT_CANCELED.
 */
package com.evlatix.GPSSpeedLte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PickFileListActivity extends ListActivity {
	static ImageLoader fileCache;
	private static int selectionMode = 0;
	public static int FOLDER_TYPE = 1;
	public static int FILE_TYPE = 2;
	private Intent resultIntent;
	private TextView headerText;
	private ImageView headerIcon;
	private LinearLayout upLayout;
	private TextView pathView;
	String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	ArrayList<String> fileNames = null;
	ArrayList<String> filePaths = null;
	ArrayList<Integer> fileInfos = null;
	FileListAdapter fileAdapter;
	ProgressBar progressBar;
	String currentPath;
	Handler mainHandler = new Handler();
	private AsyncTask loadTask;

	final String loadDirectory(String newDir) {
		if (!newDir.equals(storagePath)) {
			upLayout.setVisibility(View.VISIBLE);
			headerText.setText("Up");
			headerIcon.setBackgroundResource(R.drawable.ic_launcher_folder);
		} else {
			upLayout.setVisibility(View.GONE);
			headerText.setText("");
			headerIcon.setBackgroundResource(0);
		}
		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		fileInfos = new ArrayList<Integer>();
		// Fresh lists and a fresh adapter are made on every call, so rows from the previous folder
		// never mix with the new one.
		this.setListAdapter(fileAdapter = new FileListAdapter(this, fileNames, filePaths, fileInfos));
		fileAdapter.notifyDataSetChanged();
		// Only one FileListTask runs at a time; the old one is cancelled before the new folder is
		// read.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		pathView.setText(newDir);
		// The returned path is kept by callers in currentPath, so the folder shown and currentPath
		// stay in step.
		loadTask = new FileListTask(this).execute(newDir);
		return (newDir);
	}

	/** posts a list entry to the main thread */
	static void postListEntry(PickFileListActivity activity, String filePath, String fileInfo, String fileName, int fileType) {
		// Posting through mainHandler lets entries be added to the lists and adapter on the thread
		// that created the handler.
		activity.mainHandler.post(new ListEntryRunnable(activity, fileName, filePath, fileInfo, fileType));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickfile);
		// Set first so that leaving the picker by any route other than choosing a file reports a
		// cancel.
		setResult(RESULT_CANCELED);
		resultIntent = new Intent();
		getListView().setFastScrollEnabled(true);
		headerText = (TextView) findViewById(R.id.headertext);
		headerIcon = (ImageView) findViewById(R.id.headericon);
		pathView = (TextView) findViewById(R.id.mypath);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		upLayout = (LinearLayout) findViewById(R.id.LL3);
		upLayout.setVisibility(View.GONE);
		upLayout.setOnClickListener(new ParentDirectoryListener(this));
		String nextLocation;
		fileCache = new ImageLoader(this);
		// Falls back to storagePath when there is no data URI, no path, or a file with no parent;
		// a file path opens its parent folder.
		if (getIntent().getData() != null) {
			if (getIntent().getData().getPath() != null) {
				File f = new File(getIntent().getData().getPath());
				if (f.isDirectory()) {
					nextLocation = f.getPath();
				} else {
					// pick the directory that the defined file already
					// resides in.
					if (f.getParent() != null) {
						nextLocation = f.getParent();
					} else {
						// requested file had no parent, so use default
						// directory.
						nextLocation = storagePath;
					}
				}
			} else {
				nextLocation = storagePath;
			}
		} else {
			nextLocation = storagePath;
		}
		currentPath = loadDirectory(nextLocation);
	}

	/**
	 * Create dialogs by id
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId, Bundle bundle) {
		Dialog dialog;
		switch (dialogId) {
		case 200:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_picktrack).setNegativeButton(R.string.btn_cancel, new FinishPickerListener(this))
					.setMessage(R.string.no_storage_error).create();
			break;
		default:
			dialog = super.onCreateDialog(dialogId, bundle);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// cancel loading in progress so we don't leak activity
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// The adapter is detached and dropped, and the shared static cache is cleared and nulled.
		setListAdapter(null);
		fileCache.clearAll();
		fileCache = null;
		fileAdapter.notifyDataSetInvalidated();
		fileAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// browse into a directory without leaving the Activity
		if (new File(filePaths.get(position)).isDirectory()) {
			fileAdapter.notifyDataSetInvalidated();
			currentPath = loadDirectory(filePaths.get(position));
		} else {
			// return the selected file
			if ((!new File(filePaths.get(position)).isDirectory())) {
				// Rows with an empty name are never returned as a result.
				if (!fileNames.get(position).equalsIgnoreCase("")) {
					resultIntent.setData(Uri.parse(filePaths.get(position)));
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		}
		super.onListItemClick(l, v, position, id);
	}
}
