/*
 * Holds one process-wide Volley request queue and an image loader built on it. It adds and cancels
 * requests by tag. It also builds image listeners that show a default drawable on error or missing
 * bitmap and cross-fade to a loaded bitmap.
 */
package com.obrira.pduman.toolbox.volley;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obrira.pduman.MyApplication;
import com.obrira.pduman.toolbox.debug.Log;

public class RequestManager {

    /**
     * This runs when the class loads, so MyApplication.getInstance() must already return the
     * application before any RequestManager method is first used.
     */
    private static RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    /**
     * The image loader sends its fetches through the same queue and caches decoded bitmaps in an
     * LruBitmapCache.
     */
    private static ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());

    private RequestManager() {
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static ImageLoader.ImageListener getImageListener(final ImageView view, final Drawable DefaultImageDrawable) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no default drawable, an error leaves whatever the view already shows.
                if (DefaultImageDrawable != null)
                    view.setImageDrawable(DefaultImageDrawable);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                if (response.getBitmap() != null) {

                    // isImmediate marks a result delivered at once during the load call, which is
                    // drawn directly. A fade needs a default drawable to fade from, so without one
                    // the bitmap is also set directly.
                    if (!isImmediate && null != DefaultImageDrawable) {
                        // cross fading
                        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                                DefaultImageDrawable,
                                new BitmapDrawable(MyApplication.getInstance().getResources(), response.getBitmap())
                        });

                        transitionDrawable.setCrossFadeEnabled(true);
                        view.setImageDrawable(transitionDrawable);
                        // The fade from the default drawable to the bitmap lasts 100 milliseconds.
                        transitionDrawable.startTransition(100);
                    } else {
                        view.setImageBitmap(response.getBitmap());
                    }
                } else if (DefaultImageDrawable != null) {
                    view.setImageDrawable(DefaultImageDrawable);
                }
            }
        };
    }

    public static void addRequest(Request<?> request) {
        mRequestQueue.add(request);
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null request is ignored. A null tag leaves the request's existing tag as it is.
        if (null != request) {
            if (null != tag) {
                request.setTag(tag);
            }

            addRequest(request);
        }
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
        // The tag must be non-null, since this log line calls toString on it.
        Log.i("cancelAll " + tag.toString());
    }
}
