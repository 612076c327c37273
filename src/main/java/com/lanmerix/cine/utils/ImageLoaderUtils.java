/*
 * Loads remote images into ImageViews with Glide, using one call for general item images and
 * another for movie posters.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanmerix.cine.R;

public class ImageLoaderUtils {

    public static void displayImage(final Context context, final ImageView imageView, final String url) {
        // Shows the same empty-item image while loading and on failure, and first draws a
        // thumbnail at 2% of full size.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.image_empty_candy)
                .error(R.mipmap.image_empty_candy)
                .thumbnail(0.02f);

        drawableRequestBuilder.into(imageView);
    }

    public static void displayPoster(final Context context, final ImageView imageView, final String url) {

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .override(200, 800)
                .dontAnimate()
                .dontTransform();

        // requestOptions is applied last, so where it sets the same option as this chain its value
        // wins: the progress animation placeholder and the ALL disk cache strategy replace
        // placeholder and NONE, while skipMemoryCache(true) and the 5% thumbnail stay.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.05f)
                .apply(requestOptions);


        drawableRequestBuilder.into(imageView);
    }
}
