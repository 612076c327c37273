/*
 * Shows the payment step of a ticket purchase: onCreate reads the purchase details from the
 * launching intent's extras, builds a URL-encoded form body (mQueryString) together with a
 * matching BuyRequest, and starts SubmitPostData, which POSTs that body to the payment gateway's
 * URL on a background thread. The HTML the server returns is loaded into the WebView, and from
 * then on verMiWeb decides where each navigation goes: receipt pages open outside the app, a
 * return to a home page counts as a finished payment and goes back to MainActivity, and anything
 * else stays in the WebView. A pre-sale record is updated when the screen opens and deleted on
 * success, and analytics events on the application object mark each step.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentGateway;
import com.lanmerix.cine.remote.pojos.BuyRequest;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lives for one payment attempt; all state is filled in onCreate and then read by the inner
 * WebViewClient and AsyncTask, which share the activity's fields.
 */
public class ViewPagarActivity extends AppCompatActivity {

    /**
     * -1 marks that no value arrived in the extras; cantEntradas only feeds the toolbar title,
     * where a value above 1 picks the plural word.
     */
    private int cantEntradas    = -1;
    private int codPelicula     = -1;
    /**
     * Defaults to 0 when the extra is absent, so descuentoVenta is still sent as 0.0, because the
     * check below only skips negative values.
     */
    private double descuento;
    private String mButacasElegidas = "";
    /**
     * Parsed from a string extra; any value of zero or less is raised to 1 before being sent.
     */
    private double mTotalMonto = 0;
    private String midFuncion ="";
    private String mEmailComprador = "";
    private String mComplejoId = "";
    private String mTitulo = "";
    private String mFecha = "";
    /**
     * Comma-separated combo ids and counts plus a JSON array of per-combo preference arrays; the
     * three are read in parallel by index when the form body is built.
     */
    private String mCombosIds = "";
    private String mCombosCantidades = "";
    private String mCombosPreferenciasJsonArray = "";
    private String mTotalCandy = "";

    private CinexoCorpActivity mCinexoCorpActivity;

    private View progressBar = null;
    private String mFinalUrlApiPago = "public/mp/RegistrarNuevaVentaMP.php";
    /**
     * Relative paths appended to base addresses in onCreate to form the prefixes that verMiWeb
     * compares each navigated URL against.
     */
    private String mFinalUrlComprobante = "public/compras/code/html/image.php";
    private String mFinalUrlInicio = "index.php";

    private String mUrlApiPago = "";
    /**
     * Accumulates, piece by piece in onCreate, the application/x-www-form-urlencoded body that
     * SubmitPostData posts.
     */
    private String mQueryString = "";
    private String mUrlComprobante = "";
    private String mUrlInicioCinexo = "";
    private String mUrlInicio = "";

    private ArrayList<String> mCantidadEntradas;
    private ArrayList<String> mTarifas;
    private ArrayList<String> mPromociones;
    private ArrayList<String> mCupones;

    private WebView mWebView;
    /**
     * Holds the same values as mQueryString in typed form; it is filled in step with the body and
     * logged as JSON.
     */
    private BuyRequest buyRequest = new BuyRequest();

    /**
     * Purchase passed as the serializable "buy" extra; when present it drives the pre-sale record
     * kept through mFirebaseUtil.
     */
    private Compra mSell = null;
    private DBFirebaseUtil mFirebaseUtil;
    private PaymentGateway mPaymentGateway;
    private Context mContext;

    /**
     * Registered as component callbacks so it receives the system's memory and configuration
     * callbacks while this activity exists.
     */
    private MemoryBoss mMemoryBoss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(getApplicationContext());
        registerComponentCallbacks(mMemoryBoss);

        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        // Tells the application object a payment has started; the matching finish events are sent
        // from verMiWeb.
        mCinexoCorpActivity.eventStartPayment();

        // Window features must be requested before setContentView, and the theme must be set
        // before the layout is inflated so its views pick it up.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activty_view_pagar);
        // A missing or wrong-typed "buy" extra is only logged and leaves mSell null, which skips
        // the pre-sale update below.
        try {
            mSell = (Compra) getIntent().getExtras().getSerializable("buy");
        } catch (Exception e) {
            Log.d("===========>", e.getMessage());
        }
        if (getIntent().getExtras().containsKey("pasarela_pago")) {
            mPaymentGateway = getIntent().getExtras().getParcelable("pasarela_pago");
        }

        // Marks the pre-sale as being at the PAGAR wizard stage; verMiWeb deletes it once the
        // payment returns to a home page.
        if (mSell != null) {
            mFirebaseUtil = new DBFirebaseUtil(mContext);
            mFirebaseUtil.updatePreventa(EnumEstadoWizar.PAGAR.getValor(), mSell);
        }
        // The payment endpoint comes from the gateway extra; the receipt address and the two
        // home-page addresses are prefixes matched in shouldOverrideUrlLoading.
        mUrlApiPago = mPaymentGateway.getURL();
        mUrlComprobante = "https://api.boleteria.example/api/" + mFinalUrlComprobante;
        mUrlInicioCinexo = "https://www.boleteria.example/" + mFinalUrlInicio;
        mUrlInicio = ApplicationData.getDominio(getApplicationContext()) + "/" + mFinalUrlInicio;

        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);

        this.mWebView = (WebView) findViewById(R.id.webView);
        // Drops any cached pages before the gateway's HTML is loaded.
        mWebView.clearCache(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new verMiWeb());
        mWebView.setWebChromeClient(new WebChromeClient() {
            // WebView reports 0 to 100 while the window progress bar runs 0 to 10000, hence the
            // factor; e.g. 50 becomes 5000, and at 100 both bars are hidden.
            public void onProgressChanged(WebView view, int progress) {
                System.out.println(progress);
                setProgress(progress * 100);
                if (progress == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false);
                }
            }
        });

        // The loading layout covers the screen and the WebView stays hidden until
        // verMiWeb.onPageFinished swaps them.
        progressBar = findViewById(R.id.layout_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        // Each extra is optional; missing keys keep the field defaults declared above, e.g.
        // mButacasElegidas stays the empty string.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("complejo_id")) {
                mComplejoId = extras.getString("complejo_id");
            }

            if (extras.containsKey("cod_pelicula")) {
                codPelicula = extras.getInt("cod_pelicula");
            }
            if (extras.containsKey("cant_entradas")) {
                cantEntradas = extras.getInt("cant_entradas");
            }
            if (extras.containsKey("cant_entradas_array")) {
                mCantidadEntradas = extras.getStringArrayList("cant_entradas_array");
            }
            if (extras.containsKey("tarifas")) {
                mTarifas = extras.getStringArrayList("tarifas");
            }
            if (extras.containsKey("butacas_elegidas")) {
                mButacasElegidas = extras.getString("butacas_elegidas");
            }
            if (extras.containsKey("total_monto_entradas")) {
                mTotalMonto = Double.parseDouble(extras.getString("total_monto_entradas"));
            }
            if (extras.containsKey("email_comprador")) {
                mEmailComprador = extras.getString("email_comprador");
            }
            if (extras.containsKey("id_funcion")) {
                midFuncion = extras.getString("id_funcion");
            }

            if (extras.containsKey("titulo_pagar")) {
                mTitulo = extras.getString("titulo_pagar");
            }
            if (extras.containsKey("fecha_pagar")) {
                mFecha = extras.getString("fecha_pagar");
            }
            if (extras.containsKey("total_candy")) {
                mTotalCandy = extras.getString("total_candy");
            }
            if (extras.containsKey("promociones_ARRAY")) {
                mPromociones = extras.getStringArrayList("promociones_ARRAY");
            }
            if (extras.containsKey("cupones")) {
                mCupones = extras.getStringArrayList("cupones");
            }
            if (extras.containsKey("descuento")) {
                descuento = extras.getDouble("descuento");
            }
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            // A count of 1, 0 or the -1 default all take the singular word.
            if (cantEntradas > 1) {
                ab.setTitle(getResources().getString(R.string.title_view_pagar) + " - " + cantEntradas + " " +
                        getResources().getString(R.string.text_entradas_plural));
            } else {
                ab.setTitle(getResources().getString(R.string.title_view_pagar) + " - " + cantEntradas + " " +
                        getResources().getString(R.string.text_entrada_singular));
            }
            ab.setSubtitle(mEmailComprador);
            paintBackArrow();
        }
        // Normalises a zero candy total so the form sends "0" instead of "0.0".
        if (mTotalCandy.equals("0.0")) {
            mTotalCandy = "0";
        }
        // e.g. a total of 0, or no total extra at all, becomes 1 and is sent as totalEntradas=1.0.
        if (mTotalMonto <= 0) {
            mTotalMonto = 1;
        }

        // A parse failure, such as an empty midFuncion, is logged and leaves the remaining
        // BuyRequest setters unapplied, but the form body below is built from the raw strings
        // regardless.
        try {
            buyRequest.setIdFuncion(Long.parseLong(midFuncion));
            buyRequest.setComplejo_id(Long.parseLong(mComplejoId));
            buyRequest.setEmailComprador(mEmailComprador);
            buyRequest.setTotalEntradas(mTotalMonto);
            if (mButacasElegidas != null) {
                buyRequest.setButacasElegidas(Integer.parseInt(mButacasElegidas));
            }
            buyRequest.setTotalCandy(Double.parseDouble(mTotalCandy));
            buyRequest.setVentaMovil(1);
        } catch (Exception e) {
            Log.d("SE ROMPIO ====>", e.getMessage());
        }
        // Base fields come first; string values are percent-encoded with Uri.encode, while the
        // double total is appended as Java prints it, e.g. 1500.0.
        mQueryString += "idFuncion=" + Uri.encode(midFuncion) +
                "&complejo_id=" + Uri.encode(mComplejoId) +
                "&emailComprador=" + Uri.encode(mEmailComprador) +
                "&totalEntradas=" + mTotalMonto +
                "&butacasElegidas=" + Uri.encode(mButacasElegidas) +
                "&totalCandy=" + Uri.encode(mTotalCandy) +
                "&ventaMovil=1"; // es una venta de tipo móvil

        // The push-messaging user id identifies the buyer when available, otherwise the email;
        // uuid is only added when the result is non-empty.
        String uuid = ApplicationData.getFcmUserId(getApplicationContext());
        if (uuid.isEmpty()) {
            uuid = mEmailComprador;
        }
        if ((uuid != null) && !uuid.isEmpty()) {
            mQueryString += "&uuid=" + Uri.encode(uuid);
            buyRequest.setUuid(uuid);
        }

        // Each list becomes a repeated array-style key; an empty entry is written as the text
        // "null" in the form, e.g. ["2",""] gives &cantidadEntradas[]=2&cantidadEntradas[]=null,
        // while BuyRequest keeps the empty string. These values are not percent-encoded.
        String stringCantidad = "";
        if (mCantidadEntradas != null) {
            for (String cant : mCantidadEntradas) {
                if (cant.isEmpty()) {
                    stringCantidad += "&cantidadEntradas[]=" + null;
                } else {
                    stringCantidad += "&cantidadEntradas[]=" + cant;
                }
                buyRequest.getCantidadEntradas().add(cant);
            }
        }
        // Same pattern as the ticket counts, applied to the fare list.
        String stringTarifas = "";
        if (mTarifas != null) {
            for (String tarifa : mTarifas) {
                if (tarifa.isEmpty()) {
                    stringTarifas += "&tarifas[]=" + null;
                } else {
                    stringTarifas += "&tarifas[]=" + tarifa;
                }
                buyRequest.getTarifas().add(tarifa);
            }
        }
        // Same pattern again, applied to the promotion list.
        String stringPromociones = "";
        if (mPromociones != null) {
            for (String pm : mPromociones) {
                if (pm.isEmpty()) {
                    stringPromociones += "&promociones[]=" + null;
                } else {
                    stringPromociones += "&promociones[]=" + pm;
                }
                buyRequest.getPromociones().add(pm);
            }
        }
        String stringCupones = "";
        // Coupons go as one bracketed, comma-joined value instead of repeated keys, e.g.
        // ["A1","B2"] gives &cupones=[A1,B2]; a null or empty list adds nothing.
        if ((mCupones != null) && !mCupones.isEmpty()) {
            stringCupones = "&cupones=[";
            for (String pp : mCupones) {
                stringCupones += pp + ",";
                buyRequest.getCupones().add(pp);
            }
            stringCupones = cutLastCharacter(stringCupones);
            stringCupones += "]";
        }
        // Pieces are appended in a fixed order: fares, promotions, coupons, discount, ticket
        // counts, then combos; the ticket counts are built first but added late.
        if (!stringTarifas.isEmpty()) {
            mQueryString += stringTarifas;
        }
        if (!stringPromociones.isEmpty()) {
            mQueryString += stringPromociones;
            Log.d("Array promociones ====>", stringPromociones);
        }
        if (!stringCupones.isEmpty()) {
            mQueryString += stringCupones;
            Log.d("Array cupones ====>", stringCupones);
        }
        if (descuento >= 0) {
            mQueryString += "&descuentoVenta=" + descuento;
            buyRequest.setDescuentoVenta(descuento);
        }

        if (!stringCantidad.isEmpty()) {
            mQueryString += stringCantidad;
        }
        Log.e("Array cantidad ====>", stringCantidad);
        // Combos y sus preferencias
        String stringCombos = "";
        // The three combo sources must have equal length or no combo is sent; a failure to parse
        // the preferences JSON is printed and skips all combos while the rest of the body stays
        // intact.
        try {
            String[] mPromocionesIdsArray;
            String[] mPromocionesCantidadesArray;
            mPromocionesIdsArray = mCombosIds.split(",");
            mPromocionesCantidadesArray = mCombosCantidades.split(",");
            JSONArray mPromocionesPreferenciasJsonArray = new JSONArray(mCombosPreferenciasJsonArray);

            if ((mPromocionesPreferenciasJsonArray.length() == mPromocionesIdsArray.length) &&
                    (mPromocionesIdsArray.length == mPromocionesCantidadesArray.length)) {
                for (int i = 0; i < mPromocionesPreferenciasJsonArray.length(); i++) {
                    String tempPromoId = "";
                    // An id or count of "0" is sent as an empty value, e.g. ids "5,0" give
                    // &combos[]=5&combos[]=.
                    if (!mPromocionesIdsArray[i].equals("0")) {
                        tempPromoId = mPromocionesIdsArray[i];
                    }
                    stringCombos += "&combos[]=" + tempPromoId;
                    buyRequest.getCombos().add(tempPromoId);
                    String tempPromoCant = "";
                    if (!mPromocionesCantidadesArray[i].equals("0")) {
                        tempPromoCant = mPromocionesCantidadesArray[i];
                    }
                    stringCombos += "&cantCombos[]=" + tempPromoCant;
                    buyRequest.getCantCombos().add(tempPromoCant);

                    JSONArray preferencias = mPromocionesPreferenciasJsonArray.getJSONArray(i);
                    String tempPrefCandy = "";
                    String tempPrefCandyRev = "";
                    if (preferencias != null) {
                        tempPrefCandy = preferencias.toString();
                        tempPrefCandyRev = preferencias.toString();
                        // An empty preference array is sent as '' in the form but stored as "" in
                        // BuyRequest; non-empty arrays go as their JSON text in both.
                        if (tempPrefCandy.equals("[]")) {
                            tempPrefCandy = "''";
                            tempPrefCandyRev = "";
                        }
                    }
                    stringCombos += "&preferenciasCombos[]=" + tempPrefCandy;
                    buyRequest.getPreferenciasCombos().add(tempPrefCandyRev);
                }
            }
            if (!stringCombos.isEmpty()) {
                mQueryString += stringCombos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Json buy =====>",new Gson().toJson(buyRequest, BuyRequest.class));
        Log.e("QUERY_STRING", mQueryString);
        // The POST starts only after the body is complete, since SubmitPostData reads mQueryString
        // on its worker thread.
        new SubmitPostData().execute();

    }

    /**
     * Tints the toolbar's up arrow white; any failure is printed and leaves the default arrow in
     * place.
     */
    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable e) {
            System.err.println(e);
        }
    }

    // Método que corta la última coma que está colgada contra el carácter delimitador
    public String cutLastCharacter(String original) {
        String newString = original;
        // Returns the input unchanged when it is null, empty or doesn't end in a comma; e.g.
        // "[A1,B2," becomes "[A1,B2".
        if (original != null && original.length() > 0 && original.charAt(original.length() - 1) == ',') {
            newString = original.substring(0, original.length() - 1);
        }
        return newString;
    }

    @Override
    public void onBackPressed() {
        // The return event is recorded on every back press, even when the press only steps back in
        // the WebView history.
        mCinexoCorpActivity.eventReturnMain();
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goToMain();
        }
    }

    private void goToMain() {
        // CLEAR_TASK with NEW_TASK empties the current task so MainActivity starts alone, and
        // NO_HISTORY keeps it out of the back stack once the user leaves it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back key; the result of super is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added shows an empty options menu.
        return true;
    }

    private final String TAG = "ViewPagar";
    private final String TAG_TRANSITIONS = "ViewPagar a Main";

    /**
     * Routes every navigation inside the payment WebView and reveals the WebView once a page has
     * loaded.
     */
    private class verMiWeb extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Receipt pages open in an external viewer via ACTION_VIEW and the WebView stays where
            // it is; the analytics event recorded here is the failure one.
            if (url.startsWith(mUrlComprobante)) {
                mCinexoCorpActivity.eventFinishFailurePayment();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Reaching either the configured domain's home page or the fixed site's home page ends
            // the flow: the pre-sale record is removed, success and transaction events are logged
            // with TAG_TRANSITIONS as label, and the app returns to MainActivity.
            boolean hayRetornoAInicioCinexo = url.startsWith(mUrlInicio) || url.startsWith(mUrlInicioCinexo);

            if (hayRetornoAInicioCinexo) {
                mFirebaseUtil.deletePreventa();
                mCinexoCorpActivity.eventFinishSuccessPayment();
                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS);
                goToMain();
                return true;
            }

            // Returning true after loadUrl keeps the navigation in this WebView while recording a
            // reload event for each such page.
            mCinexoCorpActivity.eventReloadURL();
            // Any other page stays inside this WebView
            view.loadUrl(url);

            return true;
        }
    }

    /**
     * Sends the form body off the UI thread and hands the server's HTML back to the UI thread;
     * response is written in doInBackground and read in onPostExecute.
     */
    private class SubmitPostData extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected Void doInBackground(Void... urls) {
            response = comprarViaPOST();
            return null;
        }

        public String comprarViaPOST() {
            HttpURLConnection conn = null;

            try {
                URL url = new URL(mUrlApiPago);
                // The connection is wrapped for Firebase Performance network tracing before being
                // configured.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the byte count of the body in the default charset; Connection:
                // close asks the server not to keep the socket open.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(mQueryString.getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "close");
                //Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(mQueryString);
                wr.flush();
                wr.close();

                //Get response
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                // This local buffer shadows the outer response field; lines are joined with '\r',
                // so the original line breaks are replaced.
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // null means the POST failed, and the activity closes; otherwise the returned HTML is
            // rendered as the page, which later triggers verMiWeb.onPageFinished.
            if (response != null) {
                mWebView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            } else {
                finish();
            }
        }
    }
}
