/*
 * Runnable that hides the picker's progress bar through the task's activity, using INVISIBLE so
 * the bar keeps its layout space.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class HideProgressRunnable implements Runnable {

    private FileListTask task;

    HideProgressRunnable(FileListTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
