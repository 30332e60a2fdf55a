/*
 * Passes the URL to the caller's Glide RequestManager, so the load follows that manager's
 * lifecycle and Glide handles caching and decoding.
 */
package app.image;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

/** Image loading into an ImageView. */
public class ImageViewKt {

    /** Loads what Glide can read from url (a web URL or a file:///android_asset/ path) into the view. */
    public static void loadUrl(ImageView imageView, String url, RequestManager requestManager) {
        requestManager.load(url).into(imageView);
    }
}
