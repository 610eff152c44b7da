package com.evlatix.GPSSpeedLte;

/**
 * Adds one row to the picker's lists on the UI thread and tells the adapter about it.
 */
final class ListEntryRunnable implements Runnable {
	private PickFileListActivity activity;
	private String fileName;
	private String filePath;
	private String fileInfo;
	private int fileType;

	ListEntryRunnable(PickFileListActivity activity, String fileName, String filePath, String fileInfo, int fileType) {
		this.activity = activity;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileInfo = fileInfo;
		this.fileType = fileType;
	}

	/**
	 * The three lists grow by one row each in the same call, so row i of each list describes the
	 * same file when the adapter redraws.
	 */
	public final void run() {
		activity.fileNames.add(fileName);
		activity.filePaths.add(filePath);
		activity.fileInfos.add(fileType);
		activity.fileAdapter.notifyDataSetChanged();
	}
}
