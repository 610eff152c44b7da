/*
 * Shows images in ImageViews and keeps the loaded drawables in two caches keyed by URL.
 * displayImage records the latest URL for each view, serves a cached drawable at once, or shows a
 * placeholder and hands an ImageLoadTask with an ImageSetHandler to a fixed pool of three threads.
 * cacheDrawable fills a bounded strong list that keeps recent drawables reachable, plus a soft map
 * that the garbage collector may clear. clearAll swaps in a fresh pool and empties every map and
 * list.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    public static int thumbnailSize = 48;
    private static int maxCacheSize = 80;

    Context context;
    private final Map<String, SoftReference<Drawable>> softCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Strong references in insertion order; holding them keeps the matching soft references in
     * softCache from being cleared.
     */
    private final LinkedList<Drawable> strongCache = new LinkedList<Drawable>();
    /**
     * Weak keys let entries for discarded views go away; a later request for the same view
     * replaces its URL.
     */
    final Map<ImageView, String> imageUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private int threadCount = 3;
    private ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Trimming happens only once the list is above 80: at 81 entries the oldest 40 are removed,
     * leaving 41, and the new drawable makes 42.
     */
    final synchronized void cacheDrawable(String url, Drawable drawable) {
        if (strongCache.size() > maxCacheSize)
            strongCache.subList(0, maxCacheSize / 2).clear();
        strongCache.addLast(drawable);
        // Putting the same URL again replaces its soft entry, while the strong list keeps both
        // drawables.
        softCache.put(url, new SoftReference<Drawable>(drawable));
    }

    /**
     * The new pool is installed before the old one is shut down, so a displayImage call in between
     * submits to a live executor; shutdownNow interrupts tasks still running in the old pool.
     */
    public final void clearAll() {     
        ExecutorService ex = executor;
        executor = Executors.newFixedThreadPool(threadCount);
        ex.shutdownNow();
        strongCache.clear();
        softCache.clear();
        imageUrls.clear();
    }

    public final void displayImage(String url, ImageView imageView, Drawable loadingDrawable) {
        Drawable cached;

        imageUrls.put(imageView, url);
        // A soft reference whose drawable has been collected yields null here, which is handled as
        // a miss and loads the image again.
        if (softCache.containsKey(url)) {
            cached = softCache.get(url).get();
        } else {
            cached = null;
        }
        if (cached != null) {
            imageView.setImageDrawable(cached);
        } else {
            imageView.setImageDrawable(loadingDrawable);
            ImageSetHandler handler = new ImageSetHandler(this, imageView, url, loadingDrawable);
            // The view is recorded in imageUrls before the task is queued, so a newer URL for the
            // same view replaces the one this task was given.
            executor.submit(new ImageLoadTask(this, url, imageView, handler));
        }
    }
}
