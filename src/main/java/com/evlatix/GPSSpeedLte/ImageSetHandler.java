/*
 * Handler that applies a decoded thumbnail to an ImageView when it receives a message from
 * ImageLoadTask. Before setting anything, it checks that the loader still maps the view to the
 * same key and that the view is visible. This stops a reused view from showing a stale image. A
 * null payload shows the placeholder.
 */
package com.evlatix.GPSSpeedLte;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageSetHandler extends Handler {
    private ImageLoader loader;
    private final ImageView imageView;
    private final String imageKey;
    private final Drawable placeholder;

    ImageSetHandler(final ImageLoader loader, final ImageView imageView,
            final String imageKey, final Drawable placeholder) {
        super();
        this.loader = loader;
        this.imageView = imageView;
        this.imageKey = imageKey;
        this.placeholder = placeholder;
    }

    @Override
    public final void handleMessage(Message message) {
        String tag = this.loader.imageUrls.get(imageView);
        // A missing or different key means the view was rebound to another image after this load
        // began.
        if (tag == null || !tag.equals(imageKey) || !imageView.isShown()) {
            return;
        }
        if (message.obj != null) {
            imageView.setImageDrawable((Drawable) message.obj);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }
}
