/*
 * File filter for an image picker that accepts any directory that is not hidden, plus files ending
 * in .jpg, .png or .tile in any letter case.
 */
package com.evlatix.GPSSpeedLte;

import java.io.File;
import java.io.FileFilter;

public final class ImageFileFilter implements FileFilter
{
	private PickFileListActivity activity;
	private String[] extensions;
	public ImageFileFilter(PickFileListActivity activity)
	{
		this.activity = activity;
		this.extensions = new String[] {".jpg",".png",".tile"}; 
	}

	public final boolean accept(File file) {
		if (file.isDirectory() && (!file.isHidden())) {
			return true;
		}
		
		for (String extension : extensions) {
			if ((file.getName()).toLowerCase().endsWith(extension)) {
				return true;
			}
		}
		
		return false;
	}
}
