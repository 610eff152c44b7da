/*
 * Runnable that loads one thumbnail. It decodes the file at imageUrl to the loader's thumbnail
 * size, stores a successful result in the loader's cache, and passes the Drawable to the handler
 * only while the target view is on screen. A null result is still posted, so the handler can show
 * its placeholder.
 */
package com.evlatix.GPSSpeedLte;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageLoadTask implements Runnable {

    private ImageLoader loader;
    private final String imageUrl;
    private final ImageView imageView;
    private final Handler handler;

    ImageLoadTask(final ImageLoader loader, final String imageUrl,
            final ImageView imageView, final Handler handler) {
        this.loader = loader;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final Drawable drawable = AppUtils.decodeScaledDrawable(this.loader.context,
                imageUrl, ImageLoader.thumbnailSize);
        if (drawable != null) {
            this.loader.cacheDrawable(imageUrl, drawable);
        }
        // Skips the UI update for views that are no longer visible; the cached Drawable remains
        // for later use.
        if (imageView.isShown()) {
            Message message = Message.obtain();
            message.obj = drawable;
            handler.sendMessage(message);
        }
    }

}
