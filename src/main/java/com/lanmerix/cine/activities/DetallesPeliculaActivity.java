/*
 * Shows one film's details and lets the user share it or play its trailer. onCreate reads the
 * "cod_pelicula" extra and starts LoadPelicula, which fetches the film through PeliculasDAO off
 * the main thread and then calls setupUI to fill the toolbar and a DetallePeliculaFragment.
 * Sharing first passes a storage permission check. Picasso then loads the film's first image, or a
 * bundled placeholder, into one shared Target, the bitmap is written to the public Pictures
 * folder, and a send intent carries that file plus a text link. onStop cancels a running load and
 * onStart restarts a cancelled one.
 */
package com.lanmerix.cine.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.DetallePeliculaFragment;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class DetallesPeliculaActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to EasyPermissions; the permission callbacks below ignore it.
     */
    private static final int RC_ = 1;
    /**
     * Both are required before sharing, because the shared image is first written to public
     * external storage.
     */
    public static final String[] ACCESS_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Passed to FileProvider.getUriForFile on API 24 and above, so it must match a provider
     * declared for the app or building the content URI fails.
     */
    private static final String AUTHORITY = "com.lanmerix.cineycafe.provider";
    /**
     * Stays null until LoadPelicula finishes, and remains null if the DAO finds nothing; setupUI,
     * playTrailer and sharePelicula all allow for that.
     */
    private Pelicula mPelicula;
    private Toolbar mToolbar;
    private TextView tvToolbarTitle;
    private static final String DETALLES_FRAGMENT_TAG = "detalles_pelicula_fragment";
    /**
     * Kept so onStop can cancel the load and onStart can tell that it was cancelled.
     */
    private AsyncTask mCurrentTask = null;
    private View mParentLayout;
    /**
     * Picasso keeps targets only weakly, so this field holds the one Target that both image paths
     * create lazily and reuse.
     */
    private Target loadtarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        if (Utils.isDarkTheme(this)) {
            this.setTheme(R.style.DarkTheme);
        } else {
            this.setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_detalle_pelicula);
        mParentLayout = findViewById(R.id.detalle_parent_layout);

        // -1 marks a missing extra; an extra explicitly set to -1 is treated the same way and
        // shows the load error.
        int codPelicula = -1;

        if (getIntent().hasExtra("cod_pelicula")) {
            codPelicula = getIntent().getExtras().getInt("cod_pelicula");
        }
        if (codPelicula != -1) {
            mCurrentTask = new LoadPelicula(codPelicula).execute();
        } else {
            snackErrorCargarPelicula();
        }
    }

    /**
     * Any failure, such as a missing action bar or drawable, is caught and printed, leaving the
     * default arrow in place.
     */
    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    /**
     * Runs from onPostExecute after mPelicula is assigned; the title falls back to the default
     * string when the film or its name is null.
     */
    private void setupUI() {
        mToolbar = findViewById(R.id.toolbar_detalle_pelicula);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);

        String titulo = getResources().getString(R.string.title_pelicula_default);
        if (mPelicula != null && mPelicula.getNombre() != null) {
            titulo = mPelicula.getNombre();
        }
        tvToolbarTitle.setText(titulo);

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }
        // The fragment receives mPelicula even when it is null.
        Fragment fragment = new DetallePeliculaFragment();
        ((DetallePeliculaFragment) fragment).setData(mPelicula);

        // The fragment replaces any restored one in the container and is pushed on the back stack;
        // onBackPressed finishes the activity, so that entry is never popped by Back.
        getSupportFragmentManager().beginTransaction().replace(R.id.detalles_container, fragment, DETALLES_FRAGMENT_TAG).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detalle_peli_estreno_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity but still falls through to the superclass handler.
        if (id == android.R.id.home) {
            finish();
        }

        // Sharing always goes through the permission check rather than straight to sharePelicula.
        if (id == R.id.action_share) {
            checkPermissions();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * An indefinite snackbar stays until dismissed, since the screen has nothing else to show.
     */
    private void snackErrorCargarPelicula() {
        Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a task cancelled by onStop is restarted. mCurrentTask is set only when the extra
        // was present, so reading the extras here does not hit a missing value.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            mCurrentTask = new LoadPelicula(getIntent().getExtras().getInt("cod_pelicula")).execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled task skips onPostExecute, so setupUI waits for the restart in onStart; tasks
        // not yet running are left alone.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    /**
     * Does nothing without a loaded film. The current complex is stored as JSON text, and an empty
     * value leaves msgMostrar empty, which sends the user to the splash screen.
     */
    private void sharePelicula() {
        String tituloApp = "";
        if (mPelicula != null) {
            tituloApp = getResources().getString(R.string.app_title);

            Gson g = new Gson();
            String complejoActual = ApplicationData.getComplejoActual(getApplicationContext());
            String msgMostrar = "";

            if (!complejoActual.isEmpty()) {
                Complejo c = g.fromJson(complejoActual, Complejo.class);
                msgMostrar = c.getNombre();
            }

            // Without a selected complex, restart the app from the splash screen
            if (msgMostrar != null && msgMostrar.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                try {

                    // The images are expected as JSON array text, and only the first entry's url
                    // is used; an empty array "[]", null or malformed text throws, so the
                    // placeholder is shared instead.
                    String url = new JSONArray(mPelicula.getImagenes()).getJSONObject(0).getString("url");
                    if (!url.isEmpty()) {
                        shareAndLoadImage(url);
                    } else {
                        shareDefaultImage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    shareDefaultImage();
                }
            }
        }
    }

    /**
     * If shareAndLoadImage already created loadtarget, that same target is reused here. Load
     * failures are ignored, so nothing is shared when the image cannot be loaded.
     */
    private void shareDefaultImage() {
        if (loadtarget == null) {
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        handleLoadedBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }
        Picasso.get().load(R.drawable.placeholder).into(loadtarget);
    }

    /**
     * A null trailer URL passes the first check and reaches the try block, where any exception
     * from parsing or starting the viewer shows the same error snackbar as an empty URL.
     */
    public void playTrailer(View view) {
        if (mPelicula == null || (mPelicula.getUrlTrailer() != null && mPelicula.getUrlTrailer().isEmpty())) {
            Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_trailer), Snackbar.LENGTH_LONG).show();
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPelicula.getUrlTrailer()));
                startActivity(intent);
            } catch (Exception ex) {
                Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_trailer), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When permission is missing, EasyPermissions shows the rationale and requests it, and sharing
     * resumes from onPermissionsGranted.
     */
    public void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, ACCESS_PERMISSIONS)) {
            sharePelicula();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_required_message),
                    RC_, ACCESS_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        sharePelicula();
    }

    /**
     * A denial is silently ignored, so the share button simply does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Fetches the film on a background thread into its own field and hands it to the activity only
     * in onPostExecute, on the UI thread.
     */
    private class LoadPelicula extends AsyncTask<Void, Void, Void> {
        private int mCodPelicula = -1;
        private Pelicula pelicula = null;

        public LoadPelicula(int codPelicula) {
            this.mCodPelicula = codPelicula;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pelicula = PeliculasDAO.getInstance(getApplicationContext()).getPelicula(mCodPelicula);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Assigned before setupUI so the toolbar and fragment see the result; setupUI still
            // runs for a null film and shows the default title.
            mPelicula = pelicula;
            if (pelicula == null) {
                snackErrorCargarPelicula();
            }
            setupUI();
        }
    }

    private void shareAndLoadImage(String url) {
        if (loadtarget == null) {
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        handleLoadedBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }
        Picasso.get().load(url).into(loadtarget);
    }

    /**
     * Each call writes a new file named with the current milliseconds, creating the Pictures
     * folder first if needed. A null bitmap writes nothing, skips sharing and returns null.
     */
    private Uri handleLoadedBitmap(Bitmap bitmap) throws IOException {
        Uri uri = null;
        File root = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath(), "compartido_" + System.currentTimeMillis() + ".jpg");
        if (bitmap != null) {
            Log.i("Data", "=>" + bitmap);

            root.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(root);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(DetallesPeliculaActivity.this, AUTHORITY, root);
            } else {
                uri = Uri.fromFile(root);
            }
            share(uri);
        }

        return uri;
    }

    public void share(Uri uri) {
        String tituloApp = getResources().getString(R.string.app_title);
        String textoCartelera = getResources().getString(R.string.text_cartelera);
        String dominio = ApplicationData.getDominio(getApplicationContext());

        Intent shareIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content URI produced by FileProvider.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mPelicula.getNombre() + " - " + tituloApp + " | " + textoCartelera + " - " + dominio + "/Pelicula.php?idDB=" + String.valueOf(mPelicula.getCodigo()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_pelicula_via)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
