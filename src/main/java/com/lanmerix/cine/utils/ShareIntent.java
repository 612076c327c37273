/*
 * Builds an ACTION_SEND intent for sharing a movie, with its poster image when one can be loaded.
 * mostrarShareIntent stores the movie and context in fields, reads the first image URL from the
 * movie's JSON image list and hands it to Picasso; the Target callback writes the bitmap to a file
 * in the public Downloads directory and pelicualaShareIntent attaches it. If the JSON cannot be
 * parsed, or writing the file fails, simpleShareIntent builds a text-only intent instead. Each
 * path stores its result in the shareIntent field.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Pelicula;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareIntent extends AppCompatActivity {

    private Context mContext;
    private Pelicula mPelicula;
    private Intent shareIntent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Returns shareIntent as it stands when this method exits: the JSON-error path sets it before
     * returning, the image path sets it only when Picasso delivers the bitmap, and an empty URL
     * sets nothing.
     */
    public Intent mostrarShareIntent(Context applicationContext, Pelicula pelicula) {
        mPelicula = pelicula;
        mContext = applicationContext;
        try {
            JSONArray listImages = new JSONArray(mPelicula.getImagenes());
            // Index 0 throws JSONException on an empty array, which also falls back to the
            // text-only intent.
            JSONObject imagenCartelesJson = listImages.getJSONObject(0);
            String imagenCartel = imagenCartelesJson.getString("url");
            if (!imagenCartel.isEmpty()) {
                sharedAndLoadImageDetallePelicula(imagenCartel);
            }
        } catch (JSONException e) {
            simpleShareIntent();
        }
        return shareIntent;
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to its Target, so a local one
     * could be collected before the bitmap arrives.
     */
    private Target loadtarget;

    public void sharedAndLoadImageDetallePelicula(String imageCartelUrl) {

        if (loadtarget == null) loadtarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    handleLoadedBitmap(bitmap);
                } catch (IOException e) {
                    simpleShareIntent();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        Picasso
                .get()
                .load(imageCartelUrl)
                .into(loadtarget);

    }


    public Uri handleLoadedBitmap(Bitmap bitmap) throws IOException {
        // The millisecond timestamp gives each share its own file name.
        File myImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out;

        // With a null bitmap nothing is written and no intent is built, yet the Uri of the
        // unwritten path is still returned.
        if (bitmap != null) {

            Log.i("Data", "=>" + bitmap);

            File dir = myImageFile.getParentFile();
            // Creates the Downloads directory if missing so the FileOutputStream below can open
            // the file.
            dir.mkdirs();

            out = new FileOutputStream(myImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            pelicualaShareIntent(Uri.fromFile(myImageFile));
        }
        return Uri.fromFile(myImageFile);
    }


    public void pelicualaShareIntent(Uri fileUri) {

        final String strApp = mContext.getResources().getString(R.string.app_title);
        final String strCine = mContext.getResources().getString(R.string.text_cartelera);
        final String dominio = ApplicationData.getDominio(mContext);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The text names the movie, the app and the listings string, then a link built from the
        // stored domain and the movie code.
        sendIntent.putExtra(Intent.EXTRA_TEXT, mPelicula.getNombre() + " - " + strApp + " | " + strCine + " - " + dominio
            + "/Pelicula.php?idDB=" + String.valueOf(mPelicula.getCodigo()));

        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sendIntent.setType("image/*");
        shareIntent = sendIntent;
    }


    public void simpleShareIntent() {
        final String strApp = mContext.getResources().getString(R.string.app_title);
        final String strCine = mContext.getResources().getString(R.string.text_cartelera);
        final String dominio = ApplicationData.getDominio(mContext);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mPelicula.getNombre() + " - " + strApp + " | " + strCine + " - " + dominio
            + "/Pelicula.php?idDB=" + String.valueOf(mPelicula.getCodigo()));
        shareIntent = sendIntent;
    }
}
