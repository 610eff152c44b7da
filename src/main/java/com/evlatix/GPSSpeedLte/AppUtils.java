/*
 * Static helpers for the app. They downscale an image file into a Drawable, resolve a media Uri to
 * a file path, and check by DNS whether known ad hosts resolve to loopback. They also test network
 * availability and whether a remote URL decodes as an image, check whether a recorded track is
 * long enough, and ensure a writable data folder on external storage. The methods do not call one
 * another and need no set-up before use. The DNS and URL checks block the calling thread on
 * network I/O.
 */
package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.BoundingBoxE6;

/**
 * Holds static methods only; the private constructor stops anyone from creating an instance.
 */
public final class AppUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.US);

    /**
     * prevent instantiation
     */
    private AppUtils() {
        AppUtils.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * @param uri
     *            a path to an image
     * @param scaleTo
     *            max height or width of image
     * @return scaled Drawable or null
     */
    public static Drawable decodeScaledDrawable(final Context context,
            final String uri, final int scaleTo) {
        double scale = 1.0;

        // Set size parameters of source image
        BitmapFactory.Options opts = new BitmapFactory.Options();
        File file = new File(uri);
        // The first pass decodes only the header, so outWidth and outHeight are filled in without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        try {
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file), 1024 * 10);
            BitmapFactory.decodeStream(bis, null, opts);
            bis.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int inSampleSize = 1;
        // Example: for a 1600x1200 image with scaleTo 200, scale is 0.125 and log(0.125)/log(0.5)
        // is 3, so inSampleSize becomes 8. For scale 0.3, the ratio 1.74 rounds to 2, giving 4, so
        // the result can end up smaller or larger than scaleTo.
        if (opts.outHeight > scaleTo || opts.outWidth > scaleTo) {
            // Calculate ratios of height and width to requested height and
            // width
            final int w = Math.max(opts.outHeight, opts.outWidth);
            scale = scaleTo / (double) w;

            if (scale < 1) {
                inSampleSize = (int) Math.round(Math.log(scale) / Math.log(0.5));
                inSampleSize = (int) Math.pow(2, inSampleSize);
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        // Marks the source as 160 dpi, the platform's baseline density, so the resource stream
        // decoder scales the result against the screen density.
        opts.inDensity = 160;

        opts.inInputShareable = true;
        opts.inPurgeable = true;
        Drawable scaledDrawable = null;
        // A fresh stream is opened because the bounds pass has already consumed and closed the
        // first one.
        try (BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file), 1024 * 10)) {
            scaledDrawable = Drawable.createFromResourceStream(
                    context.getResources(), null, bis, uri, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null when the file cannot be opened or decoded; the caller must handle that case.
        return scaledDrawable;
    }

    /**
     * @param activity
     *            calling activity
     * @param uriPath
     *            the Uri to resolve
     * @return a path or null
     */
    public static String getPathFromUri(final Activity activity,
            Uri uriPath) {

        String path = null;
        // Queries only the file-path column of the media store row.
        String[] projection = { MediaStore.Images.Media.DATA };
        // Returns null when the query yields no cursor or no row.
        Cursor cursor = activity.managedQuery(uriPath, projection, null, null,
                null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws if the provider has no such column. The cursor is left
            // for the activity to manage and is not closed here.
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                path = cursor.getString(columnIndex);
        }
        return path;
    }

    /**
     * @return true if one of the ad hosts resolves to 127.0.0.1
     */
    public static boolean isAdBlocked() {
        // Becomes true, despite its name, when an ad host resolves to 127.0.0.1. The hosts are
        // tried in order, and the first loopback answer ends the search.
        boolean canConnect = false;
        try {
            InetAddress addr = InetAddress.getByName("a.admob.com");
            String ip = addr.getHostAddress();
            if (ip.equals("127.0.0.1")) {
                System.out.println("CBAC: Ads blocked");
                canConnect = true;
            } else {
                addr = InetAddress.getByName("mm.admob.com");
                ip = addr.getHostAddress();
                if (ip.equals("127.0.0.1")) {
                    System.out.println("CBAC: Ads blocked");
                    canConnect = true;
                } else {
                    addr = InetAddress.getByName("p.admob.com");
                    ip = addr.getHostAddress();
                    if (ip.equals("127.0.0.1")) {
                        System.out.println("CBAC: Ads blocked");
                        canConnect = true;
                    } else {
                        addr = InetAddress.getByName("r.admob.com");
                        ip = addr.getHostAddress();
                        if (ip.equals("127.0.0.1")) {
                            System.out.println("CBAC: Ads blocked");
                            canConnect = true;
                        } else {
                            System.out.println("CBAC: Ads available");
                        }
                    }

                }

            }
        } catch (UnknownHostException e) {
            // A host that cannot be resolved ends the whole check, which then returns false, the
            // same as when no host is redirected.
            System.out.println("Ads: Internet Connection Not Present");
        }

        return canConnect;
    }

    /**
     * Check for active internet connection.
     * 
     * @param context
     *            the app context
     * @return true if connection is available
     */
    public static boolean isInternetConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;

        // True only when an active network exists and reports itself both available and connected.
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            System.out.println("CIC: Internet Connection Present");
            connected = true;
        } else {
            System.out.println("CIC: Internet Connection Not Present");
        }

        return connected;
    }

    public static boolean isValidImageUrl(String url) {
        boolean isValid = true;

        try {

            // Decode image size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the image bounds are decoded, so no pixel memory is used while checking the
            // URL.
            opts.inJustDecodeBounds = true;
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn
                    .getInputStream());
            BitmapFactory.decodeStream(bis, null, opts);
            bis.close();

            // The image counts as valid if either dimension is positive. A stream that isn't an
            // image leaves both at zero.
            if (opts.outHeight > 0 || opts.outWidth > 0) {
                isValid = true;
            } else {
                isValid = false;
            }
        } catch (FileNotFoundException e) {
            isValid = false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isValid = false;
        } catch (IOException e) {
            e.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Checks that the track has at least 100 points and a large enough
     * bounding box.
     */
    public static boolean isTrackLongEnough(ArrayList points) {
        // Both limits must hold: at least 100 points and a bounding-box diagonal of at least 300
        // m. A null list returns false.
        boolean okSize = false;
        if (points != null) {
            if (points.size() >= 100) {
                BoundingBoxE6 boundingBox = BoundingBoxE6.fromGeoPoints(points);
                if (boundingBox.getDiagonalLengthInMeters() >= 300) {
                    okSize = true;
                }
            }
        }
        return okSize;
    }

    public static boolean canWriteDataDir() {
        boolean success = false;
        File sdCard = null;
        File externalStorageDir = null;
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdCard = Environment.getExternalStorageDirectory();
            externalStorageDir = new File(sdCard.toString() + "/data");
            // Uses the existing "<external storage>/data" folder or creates it, then reports
            // whether it is writable. Unmounted storage returns false.
            if (externalStorageDir.isDirectory()
                    || externalStorageDir.mkdirs()) {
                success = externalStorageDir.canWrite();
            }
        }
        return success;
    }
}
