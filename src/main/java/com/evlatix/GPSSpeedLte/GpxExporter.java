package com.evlatix.GPSSpeedLte;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes recorded points as a GPX 1.1 track into the folder that the track map reads.
 */
final class GpxExporter {

	private GpxExporter() {
	}

	/**
	 * Writes the track to &lt;external storage&gt;/data/com.D52.GPSSpeed/fileName.
	 * 
	 * @return the file written, or null when it could not be written
	 */
	static File export(String title, String id, String description, String creator, List<RecordedGeoPoint> points,
			String fileName, String zipName, Boolean isPublic, Boolean zipped) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		File folder = new File(Environment.getExternalStorageDirectory(), "data/com.D52.GPSSpeed");
		File file = new File(folder, fileName);
		try {
			folder.mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"" + creator
						+ "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<metadata><name>" + title + "</name><desc>"
						+ description + "</desc></metadata>\n<trk><name>" + title + "</name><trkseg>\n");
				for (RecordedGeoPoint point : points) {
					out.write(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><time>%s</time></trkpt>\n",
							point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, timeFormat.format(new Date(point.getTimestamp()))));
				}
				out.write("</trkseg></trk>\n</gpx>\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(RouteService.logTag, "GPX export failed: " + file, e);
			return null;
		}
		return file;
	}
}
