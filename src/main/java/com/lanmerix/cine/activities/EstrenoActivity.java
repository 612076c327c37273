/*
 * Shows one upcoming film read from the local database, plays or embeds its trailer, and shares it
 * together with an image. onCreate reads the "cod_estreno" extra and starts LoadEstreno, which
 * reads the record off the main thread. Its onPostExecute stores the result in mEstreno and only
 * then calls setupUI, so the toolbar, video and detail fragment are built after the load. Sharing
 * runs checkPermissions, then shareEstreno, then a Picasso Target whose bitmap handleLoadedBitmap
 * saves to Pictures and passes to share as a stream URI. onStop cancels a running load and onStart
 * restarts a cancelled one.
 */
package com.lanmerix.cine.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.DetallePeliculaFragment;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.VideoHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a storage grant given after the request
 * continues straight into shareEstreno.
 */
public class EstrenoActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks
{

    //=> Variables

    //Contexto de la aplicación
    private CinexoCorpActivity mCinexoCorpActivity;

    //Vista padre
    private View mParentLayout;

    //UI:
    private CollapsingToolbarLayout mCollapsingToolbar;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;

    // VIDEO
    private WebView webView;
    /**
     * Play URL taken from VideoHelper; setVideo fills it only when the trailer URL passes
     * validateUrl, and the WebView then loads it.
     */
    private String mVideo = "";
    /**
     * Preview image URL taken from VideoHelper; setVideo loads it into ivPreview.
     */
    private String mPreview = "";
    private ImageView ivPlay;
    private ImageView ivPreview;

    //Actual estreno
    private Estreno mEstreno = null;

    /**
     * The load in progress; onStop cancels it while RUNNING and onStart replaces a cancelled one
     * with a fresh LoadEstreno.
     */
    private AsyncTask mCurrentTask = null;
    /**
     * Single Picasso Target, created by whichever share method runs first and reused afterwards;
     * the field also keeps a strong reference, since Picasso holds its targets only weakly.
     */
    private Target loadtarget;

    //Compartiendo contenido
    private static final int RC_PERMISSIONS = 1;
    /**
     * Both storage permissions are checked and requested together; sharing goes ahead only when
     * all of them are held.
     */
    public static final String[] ACCESS_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * FileProvider authority used from API 24 on to turn the saved image file into a content URI;
     * it has to match the provider declared for the app.
     */
    private static final String AUTHORITY = "com.lanmerix.cineycafe.provider";
    /**
     * Tag under which the detail fragment is placed in detalles_container.
     */
    private static final String DETALLES_FRAGMENT_TAG = "detalles_pelicula_fragment";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated views take its styling.
        if (Utils.isDarkTheme(this))
        {
            setTheme(R.style.DarkTheme);
        }
        else
        {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_estreno);

        mParentLayout = findViewById(R.id.estrenos_parent_layout);

        mProgressBar = findViewById(R.id.estreno_progress_bar);
        //Cargando..
        mProgressBar.setVisibility(View.VISIBLE);

        //Actualizar el estreno con el pasado en el intent
        int codEstreno = -1;
        // Without this extra the code stays at -1, which the next check treats as a missing film.
        if (this.getIntent().hasExtra("cod_estreno"))
        {
            codEstreno = this.getIntent().getExtras().getInt("cod_estreno");
        }

        //Cargar el estreno en segundo plano . . .
        if (codEstreno != -1)
        {
            LoadEstreno task = new LoadEstreno(codEstreno);
            // The task is kept so onStop can cancel it; onStart starts a cancelled load again.
            mCurrentTask = task.execute();
        }
        else
        {
            //No se encontro el codigo del estreno
            snackErrorCargarPelicula();
        }

        // VISOR DE VIDEO
        webView = findViewById(R.id.webView);

        // Referencia a la aplicación
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
    }

    /**
     * Called only from LoadEstreno.onPostExecute, so mEstreno has already been set, possibly to
     * null; the views are looked up here rather than in onCreate.
     */
    private void setupUI()
    {

        // The load is over once this runs, whether or not a film was found.
        mProgressBar.setVisibility(View.GONE);

        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.estreno_collapsing);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_estreno);

        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPreview = (ImageView) findViewById(R.id.ivPreview);

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        //Actualizar controles con los datos del estreno . . .
        if (mEstreno != null)
        {

            // setVideo reads mEstreno's trailer URL and may hide the preview views and show the
            // embedded player instead.
            this.setVideo();

            if (mEstreno.getNombre() != null)
            {
                mCollapsingToolbar.setTitle(mEstreno.getNombre());
            }

            mCinexoCorpActivity.eventPremiere(mEstreno.getNombre());

            //Configuracion para la barra de titulos . . .
            mCollapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            mCollapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            // The font is read from the app assets on each setupUI call and applied to both title
            // states.
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "Product Sans Bold.ttf");
            mCollapsingToolbar.setCollapsedTitleTypeface(custom_font);
            mCollapsingToolbar.setExpandedTitleTypeface(custom_font);

        }

        // Añadimos el fragmento de la información de la pelicula
        DetallePeliculaFragment detallePeliculaFragment = new DetallePeliculaFragment();
        // This runs even when mEstreno is null, so Utils.estrenoToPelicula receives whatever the
        // load produced.
        detallePeliculaFragment.setData(Utils.estrenoToPelicula(mEstreno));
        // replace keeps a single detail fragment in the container; the back stack entry is
        // recorded, but onBackPressed here finishes the activity directly.
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.detalles_container, detallePeliculaFragment, DETALLES_FRAGMENT_TAG).addToBackStack(null).commit();

    }

    /**
     * Indefinite length: the message stays on screen until dismissed, since there is no film to
     * show.
     */
    private void snackErrorCargarPelicula()
    {

        Snackbar
                .make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE)
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.estreno_menu, menu);
        // Returning true makes the inflated menu, including the share action, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // The up arrow finishes the activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share_estreno:
                // Sharing always goes through the storage permission check first.
                checkPermissions();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without calling super, so the detail fragment's back stack entry is not popped
        // first.
        finish();
    }

    public void checkPermissions()
    {
        // With both permissions held, sharing starts at once; otherwise the answer returns through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, ACCESS_PERMISSIONS))
        {
            shareEstreno();
        }
        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_message),
                    RC_PERMISSIONS, ACCESS_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list)
    {
        // Sharing resumes once the grant arrives.
        shareEstreno();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list)
    {
        // Required permissions not been granted.
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // isCancelled is true only after onStop cancelled a running load, so a load that finished
        // is not repeated on later starts.
        if (mCurrentTask != null && mCurrentTask.isCancelled())
        {
            // Reads the extra directly; this path is reached only after onCreate started a load
            // from that same extra.
            mCurrentTask = new LoadEstreno(getIntent().getExtras().getInt("cod_estreno")).execute();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Only a RUNNING task is cancelled; a finished one stays uncancelled, so onStart will not
        // reload it.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mCurrentTask.cancel(true);
        }
    }

    private void shareEstreno()
    {
        // Without a loaded film, the share action does nothing.
        if (mEstreno != null)
        {
            String titulo = getResources().getString(R.string.app_title);

            Gson gson = new Gson();

            //Obtener el complejo actual . . .
            String data = ApplicationData.getComplejoActual(getApplicationContext());
            // Starts empty so that when no complex is stored, the splash redirect below is taken.
            String nombreComplejo = "";

            //Hay información
            if (!data.isEmpty())
            {
                // The stored value is a Complejo serialized as JSON; its name decides whether a
                // cinema has been chosen.
                Complejo complejoActual = gson.fromJson(data, Complejo.class);
                nombreComplejo = complejoActual.getNombre();
            }

            //No se encontro información del complejo
            if (nombreComplejo != null && nombreComplejo.isEmpty())
            {
                //No hay información de cine seleccionado . . .
                //Redirigir a la actividad de seleccion de SPLASH
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // Clearing the task sends the user back to pick a cinema from a fresh start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else
            {
                try
                {
                    // getImagenes holds a JSON array and only the first element's "url" is used;
                    // an empty array, bad JSON or a missing key throws, and the catch shares the
                    // default image instead.
                    JSONArray ja = new JSONArray(mEstreno.getImagenes());
                    JSONObject jo = ja.getJSONObject(0);
                    //la clave que necesito es url
                    String url = jo.getString("url");

                    //La imagen no existe . . .
                    if (url.isEmpty())
                    {
                        shareDefaultImage();
                    }
                    else
                    {
                        shareAndLoadImage(url);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    shareDefaultImage();
                }
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void playTrailer(View v)
    {

        // A missing estreno, or a null or empty trailer URL, shows the error message.
        if (mEstreno != null && mEstreno.getUrlTrailer() != null && !mEstreno.getUrlTrailer().isEmpty())
        {
            try
            {
                // ACTION_VIEW lets whichever app handles the URL open it; if none can,
                // startActivity throws and the catch shows the error message.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mEstreno.getUrlTrailer()));
                startActivity(i);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showErrorPlayTrailerMessage();
            }
        }
        else
        {
            showErrorPlayTrailerMessage();
        }
    }

    private void showErrorPlayTrailerMessage()
    {
        Snackbar
                .make(
                        mParentLayout,
                        getResources().getString(R.string.msg_error_trailer),
                        Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Downloads the image at imageUrl; when Picasso delivers the bitmap it is saved and shared,
     * and a failed download shares nothing.
     */
    private void shareAndLoadImage(String imageUrl)
    {
        // Both share methods test the same field, so the target built by whichever runs first
        // serves both; their callbacks are identical.
        if (loadtarget == null)
        {
            loadtarget = new Target()
            {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    try
                    {
                        handleLoadedBitmap(bitmap);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable)
                {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {

                }
            };
        }
        // Picasso calls the target on the main thread once the bitmap is ready.
        Picasso.get().load(imageUrl).into(loadtarget);
    }

    /**
     * Same flow as shareAndLoadImage but with the bundled placeholder drawable, used when the film
     * has no usable image URL.
     */
    private void shareDefaultImage()
    {
        if (loadtarget == null)
        {
            loadtarget = new Target()
            {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    try
                    {
                        handleLoadedBitmap(bitmap);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable)
                {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {

                }
            };
        }
        Picasso.get().load(R.drawable.placeholder).into(loadtarget);

    }

    /**
     * Writes the bitmap to a new file in the public Pictures directory and then shares it; the
     * name carries the current time in milliseconds, so each share writes a separate file. A null
     * bitmap writes and shares nothing and returns null.
     */
    private Uri handleLoadedBitmap(Bitmap bitmap) throws IOException
    {
        Uri bmpUri = null;
        String outi = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File f = new File(outi, "compartido_" + System.currentTimeMillis() + ".jpg");
        if (null != bitmap)
        {
            Log.i("Data", "=>" + bitmap);
            // Creates the Pictures directory if it does not exist yet.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                bmpUri = FileProvider.getUriForFile(this, AUTHORITY, f);

            }
            else
            {
                bmpUri = Uri.fromFile(f);
            }

            share(bmpUri);
        }

        return bmpUri;
    }

    /**
     * Builds a send intent with a text line and the image stream; the text reads name - app title
     * | coming-soon text - domain/Pelicula.php?idDB=code, so for code 42 it ends in
     * /Pelicula.php?idDB=42.
     */
    public void share(Uri bmpUri)
    {

        String titulo = getResources().getString(R.string.app_title);
        String letras = getResources().getString(R.string.text_proximamente);

        String dominio = ApplicationData.getDominio(getApplicationContext());

        Intent shareIntent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Lets the receiving app read the FileProvider content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, mEstreno.getNombre() + " - " + titulo + " | " + letras + " - " + dominio + "/Pelicula.php?idDB=" + mEstreno.getCodigo());

        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

        // This second setType replaces text/plain, so the intent goes out as an image with the
        // text carried as an extra.
        shareIntent.setType("image/*");

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_pelicula_via)));
    }

    //-------------------------------------------------------------------------------------------------------

    private class LoadEstreno extends AsyncTask<Void, Void, Void>
    {
        //Codigo del estreno a cargar
        private int mCodEstreno = -1;
        //Estreno cargado
        private Estreno estreno = null;

        /**
         * Keeps the code of the film to read in doInBackground.
         */
        public LoadEstreno(int codEstreno)
        {
            super();

            mCodEstreno = codEstreno;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            //Obtener informacion de la base de datos local
            EstrenosDAO edao = EstrenosDAO.getInstance(getApplicationContext());
            // Runs off the main thread; the result stays in the task and reaches the activity only
            // in onPostExecute, on the main thread.
            estreno = edao.getEstreno(mCodEstreno);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            //Actualizar estreno
            mEstreno = estreno;
            //Hubo algun error al cargar el estreno
            if (estreno == null)
            {
                // setupUI still runs after the error message, so the toolbar and detail fragment
                // appear even without data.
                snackErrorCargarPelicula();
            }

            //Cargar controles
            setupUI();
        }
    }

    /**
     * The WebView's onPause and onResume follow the activity's, pausing the embedded page while
     * the screen is hidden.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // VISOR DE VIDEO
        webView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // VISOR DE VIDEO
        webView.onResume();
    }

    // Método para configurar el Video si viene . . .
    private void setVideo()
    {
        // getPreviewImage and getUrlPlay are read only after validateUrl on this same helper; when
        // it returns null, the preview and play views stay as laid out.
        VideoHelper video = new VideoHelper();
        String testUrl = video.validateUrl(mEstreno.getUrlTrailer());

        if (testUrl != null)
        {
            mPreview = video.getPreviewImage();
            mVideo = video.getUrlPlay();

            // Cargar la previsualizacion del video
            Picasso.get().load(mPreview).into(ivPreview);

            webView.setWebChromeClient(new WebChromeClient());

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            webView.setWebViewClient(new WebViewClient());
            // JavaScript is switched on so the embedded player page can run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());

            // Esconder los controles de video . . .
            ivPlay.setVisibility(View.GONE);
            // Both static preview views are hidden and the WebView is shown in their place.
            ivPreview.setVisibility(View.GONE);

            webView.loadUrl(mVideo);
            webView.setVisibility(View.VISIBLE);
        }
    }


}
