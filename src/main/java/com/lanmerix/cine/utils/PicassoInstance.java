/*
 * Lazily creates one shared Picasso that downloads through OkHttp3Downloader with the largest int
 * cache size, and shows debug indicators and logging.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import javax.inject.Singleton;

@Singleton
public class PicassoInstance {



    private PicassoInstance(Context context){

            OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(context,Integer.MAX_VALUE);
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(okHttp3Downloader);
            picassoInstance = builder.build();
            picassoInstance.setIndicatorsEnabled(true);
            picassoInstance.setLoggingEnabled(true);
    }


    private static Picasso picassoInstance = null;

    public static Picasso getPicassoInstance(Context context){
        if(picassoInstance == null){
            // The constructor stores the built Picasso in the static field as a side effect, so
            // the new object itself is discarded.
            new PicassoInstance(context);
            return picassoInstance;
        }
        return  picassoInstance;
    }
}
