/*
 * Shows a payment page in a WebView whose URL is built from the configured domain plus the ticket
 * count, function id and buyer email passed as intent extras. A progress layout covers the WebView
 * until a page finishes, and the window progress bar follows the load percentage. Followed links
 * are intercepted: receipt URLs go to an external viewer, the start page opens MainActivity, and
 * every other URL stays in the WebView. Back and Up step through the WebView history first, then
 * restart MainActivity in a cleared task.
 */
package com.lanmerix.cine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class ViewPagarViejaActivity extends AppCompatActivity {

    private String mCantidadEntradas = "";
    private String midFuncion = "";
    private String mEmailComprador = "";
    private String mTitulo = "";
    private String mFecha = "";
    private WebView mWebView;
    private View progressBar = null;
    private String mDominio = "";
    /**
     * Path suffixes joined to the domain in onCreate; the comprobante and inicio results are the
     * prefixes that shouldOverrideUrlLoading checks.
     */
    private String mFinalUrlApiPago = "/mp/RegistrarNuevaVentaMP.php";
    private String mFinalUrlComprobante = "/compras/code/html/image.php";
    private String mFinalUrlInicio = "/index.php";
    private String mUrlApiPago = "";
    private String mUrlComprobante = "";
    private String mUrlInicio = "";

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_view_pagar_vieja);

        // The full URLs are built once here from the stored domain, so a domain change only
        // applies to a new instance of this activity.
        mDominio = ApplicationData.getDominio(getApplicationContext());
        mUrlApiPago = mDominio + mFinalUrlApiPago;
        mUrlComprobante = mDominio + mFinalUrlComprobante;
        mUrlInicio = mDominio + mFinalUrlInicio;

        // Activities and WebViews measure progress with different scales.
        // The progress meter will automatically disappear when we reach 100%
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new verMiWeb());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress2) {
                System.out.println(progress2);
                // Worked example: a WebView progress of 42 becomes 4200 on the window's 0 to 10000
                // scale, and 100 reaches the 10000 maximum.
                setProgress(progress2 * 100);
                if (progress2 == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false);
                }
            }
        });
        // When the layout exists, the WebView stays gone until onPageFinished swaps them back;
        // without it the WebView is visible while loading.
        progressBar = (View) findViewById(R.id.layout_progress);
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
        // Missing keys keep the empty-string defaults, which still go into the query string below.
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("cant_entradas")) mCantidadEntradas = b.getString("cant_entradas");
            if (b.containsKey("email_comprador")) mEmailComprador = b.getString("email_comprador");
            if (b.containsKey("id_funcion")) midFuncion = b.getString("id_funcion");
            if (b.containsKey("titulo_pagar")) mTitulo = b.getString("titulo_pagar");
            if (b.containsKey("fecha_pagar")) mFecha = b.getString("fecha_pagar");
        }
        // The value stays -1 when the count is empty or not a number, which selects the singular
        // word: "3" gives the plural title, while "1", "" or "abc" give the singular one.
        int entradas = -1;
        try{ entradas = Integer.parseInt(mCantidadEntradas);
        }catch (NumberFormatException e){ e.printStackTrace(); }
        if(entradas > 1)getSupportActionBar().setTitle(mFecha +" - "+mCantidadEntradas+ " "+ getResources().getString(R.string.text_entradas_plural));
        else getSupportActionBar().setTitle(mFecha +" - "+ mCantidadEntradas + " "+ getResources().getString(R.string.text_entrada_singular));
        getSupportActionBar().setSubtitle(mEmailComprador);
        // Values are URL encoded, so characters like & or + in the email stay part of the value.
        mUrlApiPago += "?cantidadEntradas=" + Uri.encode(mCantidadEntradas) + "&idFuncion=" + Uri.encode(midFuncion) + "&emailComprador=" + Uri.encode(mEmailComprador);
        // uuid repeats the encoded email and is added only when an email was supplied, so an empty
        // email sends emailComprador= with no uuid parameter.
        if (mEmailComprador != null && !mEmailComprador.isEmpty()) mUrlApiPago += "&uuid=" + Uri.encode(mEmailComprador);
        mWebView.loadUrl(mUrlApiPago);
    }

    private class verMiWeb extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, so later loads leave the WebView visible.
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching is by prefix, so any receipt URL with extra path or query goes to an
            // ACTION_VIEW intent, and returning true keeps the WebView from loading it.
            if (url.startsWith(mUrlComprobante)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            } else if (url.startsWith(mUrlInicio)) {
                // Unlike onBackPressed, this starts MainActivity with no task flags and does not
                // finish this activity, so it stays on the back stack.
                startActivity(new android.content.Intent(ViewPagarViejaActivity.this, MainActivity.class));
                return true;
            } else {
                // Other URLs are loaded explicitly and true is returned, keeping navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes the current task's activities so MainActivity
            // starts alone; the default back handling is never called.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow reuses the back logic, so it also walks WebView history before
                // leaving.
                onBackPressed();
                return true;
        }

        // Returning false leaves any other menu item to other handlers.
        return false;
    }

}
