/*
 * Downloads catalogue, booking, client and payment data through several Retrofit services and
 * hands each result to a listener interface supplied by the caller. Each public entry point first
 * gets the service client it needs from that client's Factory, then calls a private method that
 * enqueues one asynchronous request. For movie, show, premiere, complex and purchase lists, the
 * callback starts an AsyncTask that replaces the matching DAO table off the main thread before
 * reporting; other results go to the listener at once. syncTodo starts four downloads in parallel
 * and routes them back through this object's own onResponse, which counts the three list syncs and
 * reports once to mListener. The API client fields and mListener are instance state shared by all
 * entry points, so a client field must be assigned before the private method that reads it runs.
 */
package com.lanmerix.cine.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.ItemVentaDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.RegisterFcmInServerAT;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.ICouponResponse;
import com.lanmerix.cine.interfaces.IDataClientResponse;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.IReserveBuyResponse;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.interfaces.ISyncBankPSE;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.ISyncCombosDynamic;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.interfaces.ISyncCompras;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncPreferencias;
import com.lanmerix.cine.interfaces.ISyncPromociones;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.interfaces.IValidateCouponResponse;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.Step;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.remote.CheckoutCinexoAPI;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.DalbeAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.ProcesarVentaAPI;
import com.lanmerix.cine.remote.VersionAPI;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.AddCouponResponse;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.ClientDataResponse;
import com.lanmerix.cine.remote.pojos.CombosDynamicResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.ComplejosResponse;
import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;
import com.lanmerix.cine.remote.pojos.ComprasClienteResponse;
import com.lanmerix.cine.remote.pojos.ConfirmResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.ProcesarPagoResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.PseResponse;
import com.lanmerix.cine.remote.pojos.ReservarCompraResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.remote.pojos.ValidacionesResponse;
import com.lanmerix.cine.remote.pojos.VersionResponse;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.utils.CheckoutUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.enums.EnumNextStep;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements IRespuestaAsincrona so it can pass itself as the listener of its own list downloads
 * and merge several results into one callback to mListener, instead of each download reporting to
 * the caller separately.
 */
public class SyncUtils implements IRespuestaAsincrona{
    /**
     * Tags sent with every list result; onResponse compares the incoming tag against these to
     * decide which branch counts it, so a save task and its download must send the same constant.
     */
    private static final String PELICULAS = "PELICULAS";
    private static final String FUNCIONES = "FUNCIONES";
    private static final String ESTRENOS = "ESTRENOS";
    /**
     * Used to build every API client, to open the DAO singletons inside the AsyncTasks and to read
     * and write ApplicationData preferences, so it must stay valid until the last callback has
     * run.
     */
    private Context mContext = null;
    /**
     * Each client starts as null and is assigned only by the public method that needs it; the
     * private download methods dereference these fields directly, so they work only when called
     * through their public wrapper.
     */
    private CinexoAPI mCinexoAPI;
    private CinexoCorpAPI mCinexoCorpAPI;
    private VersionAPI mVersionAPI;
    private ComplejosAPI mComplejosAPI;
    private FcmAPI mFcmAPI;
    private ProcesarVentaAPI mProcesarVentaAPI;
    private DalbeAPI mDalbeAPI;
    private CheckoutCinexoAPI mCheckoutCinexoAPI;
    private boolean peliculasSincronizadas = false;
    private boolean funcionesSincronizadas = false;
    private boolean estrenosSincronizados = false;
    /**
     * Counts list syncs reported through onResponse. Example: functions report first (1), movies
     * next (2), premieres last (3); only at 3, which equals TOTAL_SINCRONIZACIONES, does mListener
     * receive its single combined result.
     */
    private int cantidadSincronizadas = 0;
    private static final int TOTAL_SINCRONIZACIONES = 3;
    /**
     * Aliases for true and false. They are used for every success flag handed to the listeners in
     * this class.
     */
    private static final boolean EXITO = true;
    private static final boolean FRACASO = false;
    //Listener que recibe el resultado de la sincronizacion
    private IRespuestaAsincrona mListener = null;

    /**
     * Combined outcome. Any failed tag switches it to FRACASO before the report. Example: movies
     * true, functions false, premieres true gives mListener false, not the flag of the last list
     * to arrive.
     */
    private boolean mExito = EXITO;

    /**
     * Stores the context only. No API client exists until one of the entry points below creates
     * the one it uses.
     */
    public SyncUtils(Context context) {
        super();
        this.mContext = context;
    }

    //Invoca los metodos para sincrinizar las tablas-dao Peliculas, Funciones, Estrenos y complejos con los datos provenientes del API
    public void syncTodo(IRespuestaAsincrona respuestaAsincrona) {
        // Both clients must be in place before the four download calls below, because those
        // methods read the fields directly.
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        mComplejosAPI = ComplejosAPI.Factory.getInstance(mContext);

        // Stored before any request is enqueued, so that callbacks arriving later through
        // onResponse find a listener to report to.
        mListener = respuestaAsincrona;

        //Registrar el fcm del dispositivo en el servidor
        registerFcm();

        // metodos para completar la sincrinizacion
        downloadAndSaveFunciones(this);
        // Passing this routes each result into the onResponse aggregator. The three list requests
        // run in parallel, so the order of these calls does not fix the order in which they
        // complete.
        downloadAndSavePeliculas(this);
        downloadAndSaveEstrenos(this);

        // Complexes are not counted with the three lists. Their result is forwarded with the
        // COMPLEJOS tag, so a caller of syncTodo can receive two callbacks: one for complexes and
        // one combined report for the lists.
        downloadAndSaveComplejos(this);
    }

    //---------------------------- REGISTRAR FCM DEL DISPOSITIVO EN SERVIDOR ----------------------------
    private void registerFcm(){

        // A pending token takes precedence. When one is stored, it is registered as it is and the
        // current Firebase token is not even compared with the saved one.
        String pendingToken = ApplicationData.getPendingFcmToken(mContext);
        String tokenFcm = ApplicationData.getFcmToken(mContext);

        Log.d("TokenSync", "Token: "+tokenFcm);

        // getToken can return null before Firebase has produced a token. It is turned into an
        // empty string so that the equals and isEmpty checks below always have a string to work
        // on.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if(refreshedToken == null) refreshedToken = "";

        // A non-empty pending token goes to the server together with the stored FCM user id,
        // through an AsyncTask started here.
        if (!pendingToken.isEmpty()) {
            new RegisterFcmInServerAT(ApplicationData.getFcmUserId(mContext),pendingToken,mContext).execute();
        } else {

            // Adopts a new Firebase token only when it differs from the saved one and is
            // non-empty. Example: saved "a", refreshed "b" stores and registers "b"; refreshed ""
            // keeps and registers "a".
            if (!refreshedToken.equals(tokenFcm) && !refreshedToken.isEmpty()) {
                ApplicationData.setFcmToken(mContext, refreshedToken);
                tokenFcm = refreshedToken;
            }

            // Registers only when some token exists. With no saved token and no Firebase token
            // yet, nothing is sent.
            if (!tokenFcm.isEmpty()) {
                new RegisterFcmInServerAT(ApplicationData.getFcmUserId(mContext),tokenFcm,mContext).execute();
            }
        }
    }

    /**
     * Single-list syncs pass the caller's listener straight to the download. The caller therefore
     * receives the raw result with the PELICULAS tag, bypassing the counting in onResponse.
     */
    public  void syncPeliculas( IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        mListener = listener;
        downloadAndSavePeliculas(listener);
    }

    public void syncEstrenos(IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        mListener = listener;
        downloadAndSaveEstrenos(listener);
    }

    public void syncFunciones(IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        mListener = listener;
        downloadAndSaveFunciones(listener);
    }

    /**
     * Same pattern as the getters below: create the general API client, then enqueue the request.
     * The result reaches the ISyncTarifas listener and no state is stored in this class.
     */
    public void getTarifas(long idF, int complejo, ISyncTarifas listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadTarifasFuncion(idF, complejo, listener);
    }

    public void getCompras(long complejo, String email, ISyncCompras listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadCompras(complejo, email, listener);
    }

    public void getButacas(long idF, int complejo, ISyncButacas listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadButacasFuncion(idF, complejo, listener);
    }

    /**
     * Combos come from getCombosAndPreferences, which returns combos together with their
     * preferences in one response.
     */
    public void getCombos(long idComplejo, ISyncCombos listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadCombosComplejo(idComplejo, listener);
    }

    public void getCombosDynamic(long idComplejo, long id, ISyncCombosDynamic listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadDynamicCombosComplejo(idComplejo, id, listener);
    }

    /**
     * Kept for separate preference lookups per combo and complex; the combo endpoints above
     * already carry preferences.
     */
    @Deprecated
    public void getPreferencias(long idCombo, long complexId, ISyncPreferencias listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadPreferenciasCombo(idCombo, complexId, listener);
    }

    /**
     * Complex results go back with the COMPLEJOS tag to the listener given here, after
     * SaveComplejos has replaced the stored table.
     */
    public void syncComplejos(IRespuestaAsincrona listener) {
        mComplejosAPI = ComplejosAPI.Factory.getInstance(mContext);
        mListener = listener;
        downloadAndSaveComplejos(listener);
    }

    /**
     * Sends the client's data to the server. The outcome also updates the isClient flag in
     * ApplicationData, as done in updateClient.
     */
    public void setClient(IRespuestaAsincrona listener, Cliente cliente) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        updateClient(listener, cliente);
    }

    /**
     * Asks whether the document id is a client of the given complex. The answer also sets the
     * isClient flag in ApplicationData.
     */
    public void isClient(IRespuestaAsincrona listener, String id, long idComplex) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        checkIfIsClient(listener, id, idComplex);
    }

    /**
     * The version string returned is saved in ApplicationData before the listener hears VERSION.
     */
    public void syncVersion(IRespuestaAsincrona listener) {
        mVersionAPI = VersionAPI.Factory.getInstance(mContext);
        mListener = listener;
        downloadAndSaveVersion(listener);
    }

    /**
     * Removes the FCM user with the given id on the server. The listener is called only from the
     * failure path of borrarUserTask.
     */
    public void borrarFcmUser(IRespuestaAsincrona listener, String id) {
        mFcmAPI = FcmAPI.Factory.getInstance(mContext);
        mListener = listener;
        borrarUserTask(listener, id);
    }

    public void getPromociones(long complejoId, ISyncPromociones listener){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadPromociones(complejoId, listener);
    }

    /**
     * The first argument is forwarded as the client id parameter of the coupons request.
     */
    public void getCupones(String codigo, long id, ISyncCupones listener){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        downloadCupones(codigo, id, listener);
    }

    public void getAnuncios(ISyncAnuncios listener){
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        downloadAnuncios(listener);
    }

    /**
     * The request object is serialized to a JSON string by Gson before sending, so its field names
     * define the payload keys.
     */
    public void sendValidations( IValidateCouponResponse listener, ValidacionesRequest data){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        requestValidations(listener, data);
    }

    public void addCoupon( ICouponResponse listener, AddCouponRequest data){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        requestAddCoupon(listener, data);
    }

    /**
     * Reservation request built by CheckoutUtils from the purchase. The raw string response is
     * parsed according to the chosen payment gateway.
     */
    public void reserveBuy(IReserveBuyResponse listener, Compra compra, String token, EnumPasarelaPago enumPasarelaPago){
        mProcesarVentaAPI = ProcesarVentaAPI.Factory.getInstance(mContext);
        requestReserveBuy(listener, compra, token, enumPasarelaPago);
    }

    /**
     * The confirmation URL comes from the step named confirmar in the next-steps list; cneYId,
     * token and session id go with it.
     */
    public void confirmBuy(IConfirmResponse listener, Long cneYId, String token, String idSession, ArrayList<Step> next){
        mProcesarVentaAPI = ProcesarVentaAPI.Factory.getInstance(mContext);
        requestConfirmBuy(listener, cneYId, token, idSession, next);
    }

    /**
     * The parameter mListener shadows the field of the same name, so the field is not changed
     * here; the bank list goes only to this ISyncBankPSE listener.
     */
    public void getBank(ISyncBankPSE mListener, ArrayList<Step> next, Reservation reservation){
        mDalbeAPI = DalbeAPI.Factory.getInstance(mContext);
        getBankResponse(mListener, next, reservation);
    }

    /**
     * Creates only the client that the steps call for. The checkout step is checked before the
     * gateway step, in the same order requestProcessPayment uses, so the client it reads is the
     * one set here.
     */
    public void processPayment(IProcesarPagoResponse mListener, String cardTokenId, int paymentMethodID, String email,
                               String name, Reservation reservation, ArrayList<Step> steps,String documento,EnumPasarelaPago pasarelaPago, String phone, String iataCode, String amountCORPagoPass){
        if (Utils.stepContains(steps, EnumNextStep.checkout_cinexo.name())){
            mCheckoutCinexoAPI = CheckoutCinexoAPI.Factory.getInstance(mContext);
        }
        else if (Utils.stepContains(steps, EnumNextStep.dalbe.name())){
            mDalbeAPI = DalbeAPI.Factory.getInstance(mContext);
        }
        requestProcessPayment(mListener, cardTokenId, paymentMethodID, email, name, reservation, steps,documento, pasarelaPago, phone, iataCode, amountCORPagoPass);
    }

    /**
     * Always uses the gateway client. The target URL is taken from the reservation's own steps,
     * not from a separately passed list.
     */
    public void processPaymentPse(IProcesarPagoResponse mListener, String cardTokenId, Reservation reservation, String holderType, String holderDocument, String holderName, String holderEmail,
                                  FinancialInstitution financialInstitution){
        mDalbeAPI = DalbeAPI.Factory.getInstance(mContext);
        requestProcessPayment(mListener, cardTokenId, reservation, holderType, holderDocument, holderName, holderEmail, financialInstitution);
    }

    /**
     * Fetches the configuration of one complex; the listener receives the configuration object
     * itself, not the whole response.
     */
    public void getComplexConfiguration(ISyncComplexConfiguration mListener, long complexId){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        requestComplexConfiguration(mListener, complexId);
    }

    /**
     * Looks up client data by document number and email or user id; the listener gets only the
     * Cliente from the response body.
     */
    public void getDataClient( IDataClientResponse mListener, long dnidniCliente, String email_idusuario){
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        requestDataClient(mListener, dnidniCliente, email_idusuario);
    }

    /**
     * Aggregator for results routed through this object. Movies, premieres and functions are
     * counted toward one combined report; COMPLEJOS and VERSION are forwarded at once. Any other
     * tag is ignored.
     */
    @Override
    public void onResponse(boolean exito, String tipo) {
        // Each list branch records failure in mExito, counts itself and reports only when the
        // count reaches three, so no report is sent before all three lists have answered.
        if (tipo.equals(PELICULAS)) {
            if (!exito) {
                mExito = FRACASO;
            }
            peliculasSincronizadas = true;
            cantidadSincronizadas++;
            // The >= test means any count past three also reports again; the listener receives an
            // empty tag for the combined result.
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }

        if (tipo.equals(ESTRENOS)) {
            if (!exito) {
                mExito = FRACASO;
            }
            estrenosSincronizados = true;
            cantidadSincronizadas++;
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }

        if (tipo.equals(FUNCIONES)) {
            if (!exito) {
                mExito = FRACASO;
            }
            funcionesSincronizadas = true;
            cantidadSincronizadas++;
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }

        // Not counted. It forwards mExito rather than the incoming flag, so an earlier list
        // failure on this instance also makes the complex report false.
        if (tipo.equals("COMPLEJOS")) {
            if (!exito) {
                mExito = FRACASO;
            }
            mListener.onResponse(mExito, "COMPLEJOS");
        }

        // Same as complexes: forwarded at once with the VERSION tag and the combined mExito flag.
        if (tipo.equals("VERSION")) {
            if (!exito) {
                mExito = FRACASO;
            }
            mListener.onResponse(mExito, "VERSION");
        }
    }

    private void downloadAndSavePeliculas( final IRespuestaAsincrona listener) {
        // Fetches movies that have shows. The result goes to the listener passed in, which is this
        // object when the call comes from syncTodo.
        Call<PeliculasResponse> peliculas = mCinexoCorpAPI.getPeliculasConFunciones();

        peliculas.enqueue(new Callback<PeliculasResponse>() {
            @Override
            public void onResponse(Call<PeliculasResponse> call, Response<PeliculasResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getPeliculas() != null) {
                        // A non-empty list replaces the stored movies through SavePeliculas, which
                        // reports after the database work. An empty list reports success without
                        // touching the table, so the rows already stored stay.
                        if (!response.body().getPeliculas().isEmpty()) {
                            new SavePeliculas(response.body().getPeliculas(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, PELICULAS);
                        }
                    }
                }else{
                    // Reading the error body can throw; that is caught so the failure is still
                    // reported on the next line.
                    try {
                        Log.e("Retrofit-Error", "PELICULAS "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, PELICULAS);
                }

            }

            @Override
            public void onFailure(Call<PeliculasResponse> call, Throwable t) {
                // Only the cause's message is logged. Any problem while logging is swallowed so
                // the listener is still told FRACASO.
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, PELICULAS);
            }
        });
    }

    private void downloadAndSaveEstrenos( final IRespuestaAsincrona listener) {
        // Same flow as movies: a non-empty list goes to SaveEstrenos, an empty list is success
        // with the table left as it is, and HTTP or network errors report FRACASO with the
        // ESTRENOS tag.
        Call<EstrenosResponse> estrenos = mCinexoCorpAPI.getEstrenos();
        estrenos.enqueue(new Callback<EstrenosResponse>() {
            @Override
            public void onResponse(Call<EstrenosResponse> call, Response<EstrenosResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getEstrenos() != null) {
                        if (!response.body().getEstrenos().isEmpty()) {
                            new SaveEstrenos(response.body().getEstrenos(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, ESTRENOS);
                        }
                    }
                }else{
                    try {
                        Log.e("Retrofit-Error", "ESTRENOS "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, ESTRENOS);
                }
            }

            @Override
            public void onFailure(Call<EstrenosResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, ESTRENOS);
            }
        });
    }

    private void downloadAndSaveFunciones( final IRespuestaAsincrona listener) {
        // Same flow as movies, for functions: a non-empty list is saved by SaveFunciones, an empty
        // list is success with the stored rows kept, and errors report FRACASO with FUNCIONES.
        Call<FuncionesResponse> funciones = mCinexoCorpAPI.getFunciones();
        funciones.enqueue(new Callback<FuncionesResponse>() {
            @Override
            public void onResponse(Call<FuncionesResponse> call, Response<FuncionesResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getFunciones() != null) {
                        if (!response.body().getFunciones().isEmpty()) {
                            new SaveFunciones(response.body().getFunciones(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, FUNCIONES);
                        }
                    }
                }else{

                    try {
                        Log.e("Retrofit-Error", "FUNCIONES "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, FUNCIONES);
                }


            }

            @Override
            public void onFailure(Call<FuncionesResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, FUNCIONES);
            }
        });
    }

    private void downloadAndSaveComplejos( final IRespuestaAsincrona listener) {
        // The company id comes from the id_empresa string resource, so the complexes listed depend
        // on the build's resources.
        Call<ComplejosResponse> complejos = mComplejosAPI.getComplejos(mContext.getResources().getString(R.string.id_empresa));

        System.out.println("===++Se llam\u00f3 a sync COMPLEJO");

        complejos.enqueue(new Callback<ComplejosResponse>() {
            @Override
            public void onResponse(Call<ComplejosResponse> call, Response<ComplejosResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getComplejos() != null) {
                        // Unlike the three lists above, an empty complex list counts as failure
                        // and the stored complexes are left unchanged.
                        if (!response.body().getComplejos().isEmpty()) {
                            System.out.println("===++Complejo sincronizado");
                            new SaveComplejos(response.body().getComplejos(), listener).execute();
                        } else {
                            System.out.println("===++Complejo NO sincronizado");
                            listener.onResponse(FRACASO, "COMPLEJOS");
                        }
                    }
                }else{
                    try {
                        System.out.println("===++Complejo sincronizado");
                        Log.e("Retrofit-Error", "COMPLEJOS "+response.errorBody().string());

                    } catch (Exception e) {
                        System.out.println("===++Complejo NO sincronizado");
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, "COMPLEJOS");
                }


            }

            @Override
            public void onFailure(Call<ComplejosResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, "COMPLEJOS");

                System.out.println("===++Complejo NO sincronizado");
            }
        });
    }

    private void downloadAndSaveVersion(final IRespuestaAsincrona listener) {
        // Requests the version string from the version service.
        Call<VersionResponse> version = mVersionAPI.getVersion();
        version.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getVersion() != null) {
                        // Only a non-empty version is stored in ApplicationData; an empty string
                        // reports FRACASO without overwriting the saved value.
                        if (!response.body().getVersion().isEmpty()) {
                            ApplicationData.setVersion(mContext, response.body().getVersion());
                            listener.onResponse(EXITO, "VERSION");
                        } else {
                            listener.onResponse(FRACASO, "VERSION");
                        }
                    }
                }else{
                    try {
                        Log.e("Retrofit-Error", "VERSION "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, "VERSION");
                }

            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, "VERSION");
            }
        });
    }

    private void downloadTarifasFuncion(long idF, int complex, final ISyncTarifas listener) {
        // The ids travel as strings. Example: complex 12 and function 3456 are sent as "12" and
        // "3456".
        final String id_complejo = String.valueOf(complex);
        String id_funcion = String.valueOf(idF);
        mCinexoAPI.getTarifas(id_complejo, id_funcion).enqueue(new Callback<TarifasResponse>() {

            @Override
            public void onResponse(Call<TarifasResponse> call, Response<TarifasResponse> response) {
                if (response.isSuccessful()) {

                    // Success needs both the datos and the tarifas lists non-empty. Example: datos
                    // filled but tarifas empty gives FRACASO, yet the body is still passed so the
                    // caller can inspect it.
                    if (response.body().getDatos() != null && !response.body().getDatos().isEmpty() && response.body().getTarifas() != null &&
                            !response.body().getTarifas().isEmpty()) {

                        listener.onResponseTarifas(EXITO, response.body());
                    }else{
                        listener.onResponseTarifas(FRACASO,response.body());
                    }
                } else {
                    try {
                        Log.e("Retrofit-Error", "tarifas "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On an HTTP error or network failure the listener receives null instead of a
                    // body.
                    listener.onResponseTarifas(FRACASO, null);
                }

            }

            @Override
            public void onFailure(Call<TarifasResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseTarifas(FRACASO, null);
            }
        });
    }

    private void downloadButacasFuncion(long idF, int complexo, final ISyncButacas listener) {
        final String complex = String.valueOf(complexo);
        String id_funcion = String.valueOf(idF);
        // Any successful HTTP response counts as success and the body is passed without checking
        // its contents; errors pass null.
        mCinexoAPI.getButacas(complex, id_funcion).enqueue(new Callback<ButacasResponse>() {
            @Override
            public void onResponse(Call<ButacasResponse> call, Response<ButacasResponse> response) {
                if (response.isSuccessful()) {

                    listener.onResponseButacas(EXITO, response.body());
                } else {
                    try {
                        Log.e("Retrofit-Error", "butacas "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseButacas(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<ButacasResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseButacas(FRACASO, null);
            }
        });
    }

    private void downloadCombosComplejo(long complexo, final ISyncCombos listener) {
        // The complex id is sent as a long, without the string conversion used by tarifas and
        // butacas.
        mCinexoAPI.getCombosAndPreferences(complexo).enqueue(new Callback<CombosResponse>() {
            @Override
            public void onResponse(Call<CombosResponse> call, Response<CombosResponse> response) {
                if (response.isSuccessful()) {

                    listener.onResponseCombos(EXITO, response.body());

                } else {
                    try {
                        Log.e("Retrofit-Error", "Combos Error: "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseCombos(FRACASO, null);
                }

            }

            @Override
            public void onFailure(Call<CombosResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error",  ""+ t.getCause().getMessage());
                    }
                    // The throwable's full string is logged as well, so failures without a cause
                    // still leave a trace.
                    if (t.toString() != null) {
                        Log.e("Retrofit-Error",  "" +t.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCombos(FRACASO, null);
            }
        });
    }

    private void downloadDynamicCombosComplejo(long complexo, long id, final ISyncCombosDynamic listener) {
        // Fetches product combos for a complex and a second id; only the HTTP status decides
        // success, and the body is forwarded as it is.
        mCinexoAPI.getDynamicCombosAndPreference(complexo, id).enqueue(new Callback<CombosDynamicResponse>() {
            @Override
            public void onResponse(Call<CombosDynamicResponse> call, Response<CombosDynamicResponse> response) {
                if (response.isSuccessful()) {
                    listener.onResponseProduct(EXITO, response.body());
                } else {
                    try {
                        Log.e("Retrofit-Error", "Combos Error: "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseProduct(FRACASO, null);
                }

            }

            @Override
            public void onFailure(Call<CombosDynamicResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error",  ""+ t.getCause().getMessage());
                    }
                    if (t.toString() != null) {
                        Log.e("Retrofit-Error",  "" +t.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseProduct(FRACASO, null);
            }
        });
    }

    @Deprecated
    private void downloadPreferenciasCombo(long idCombo, long complexId, final ISyncPreferencias listener) {
        // Both ids are converted to strings for the per-combo preferences request.
        final String combo_id = String.valueOf(idCombo);
        final String complejo_id = String.valueOf(complexId);
        mCinexoAPI.getPreferenciasPorCombo(combo_id, complejo_id).enqueue(new Callback<PreferenciasResponse>() {
            @Override
            public void onResponse(Call<PreferenciasResponse> call, Response<PreferenciasResponse> response) {
                if (response.isSuccessful()) {

                    listener.onResponsePreferencias(EXITO, response.body());
                } else {
                    try {
                        Log.e("Retrofit-Error", "Combo Error: "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponsePreferencias(FRACASO, null);
                }

            }

            @Override
            public void onFailure(Call<PreferenciasResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponsePreferencias(FRACASO, null);
            }
        });
    }


    //---------------------------- INICIO PROMOCIONES ----------------------------
    private void downloadPromociones(long id_complejo, final ISyncPromociones listener){
        // Promotions for one complex; the id is sent as a string and the body is passed as it is
        // on any successful status.
        final String complex = String.valueOf(id_complejo);
        mCinexoAPI.getPromociones(complex).enqueue(new Callback<PromocionesResponse>() {
            @Override
            public void onResponse(Call<PromocionesResponse> call, Response<PromocionesResponse> response) {
                if (response.isSuccessful()) {
                    listener.onResponsePromociones(EXITO, response.body());
                } else {

                    try {
                        Log.e("Retrofit-Error", "promociones "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponsePromociones(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<PromocionesResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponsePromociones(FRACASO, null);;
            }
        });
    }
    //---------------------------- FIN PROMOCIONES ----------------------------

    //---------------------------- INICIO CUPONES ----------------------------

    private void downloadCupones(String id_cliente, long complejo_id, final ISyncCupones listener){
        // The client id is sent unchanged and the complex id as a string; errors give the listener
        // null.
        final String id_complejo = String.valueOf(complejo_id);
        mCinexoAPI.getCupones(id_cliente, id_complejo).enqueue(new Callback<CuponesResponse>() {
            @Override
            public void onResponse(Call<CuponesResponse> call, Response<CuponesResponse> response) {
                if (response.isSuccessful()) {
                    listener.onResponseCupones(EXITO, response.body());
                } else {

                    try {
                        Log.e("Retrofit-Error", "cupones "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseCupones(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<CuponesResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCupones(FRACASO, null);;
            }
        });
    }

    //---------------------------- FIN CUPONES ----------------------------

    //---------------------------- INICIO ANUNCIOS ----------------------------
    private void downloadAnuncios(final ISyncAnuncios listener){
        // Announcements come from the corp client, which getAnuncios must create before this runs.
        mCinexoCorpAPI.getAnuncios().enqueue(new Callback<AnunciosResponse>() {
            @Override
            public void onResponse(Call<AnunciosResponse> call, Response<AnunciosResponse> response) {
                if (response.isSuccessful()) {
                    listener.onResponseAnuncios(EXITO, response.body());
                } else {

                    try {
                        Log.e("Retrofit-Error", "anuncios "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseAnuncios(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<AnunciosResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseAnuncios(FRACASO, null);;
            }
        });
    }


    private void downloadCompras(long complejo, String email, final ISyncCompras listener) {

        // Purchases for one complex and email; only a non-empty list is saved locally before the
        // listener hears.
        mCinexoAPI.getComprasCliente(complejo, email).enqueue(new Callback<ComprasClienteResponse>() {
            @Override
            public void onResponse(Call<ComprasClienteResponse> call, Response<ComprasClienteResponse> response) {
                if (response.isSuccessful()) {
                    // Three outcomes: no error with a non-empty list saves through SaveVentas; a
                    // server error flag, or an empty list, reports EXITO with null. Example: error
                    // true gives EXITO and null, and the stored sales are left untouched.
                    if (!response.body().isError() && response.body().getVentas() != null && !response.body().getVentas().isEmpty()) {
                        new SaveVentas(response.body().getVentas(), listener).execute();
                    }else if (response.body().isError() || response.body().getVentas() != null) {
                        listener.onResponseCompras(EXITO, null);
                    }
                } else {

                    try {
                        Log.e("Retrofit-Error", "compras "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseCompras(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<ComprasClienteResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", ""+ t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCompras(FRACASO, null);
            }
        });
    }

    //---------------------------- INICIO COMPROBACION PARA QUE BORRE FCM ID EN SERVIDOR ----------------------------
    private void borrarUserTask(final IRespuestaAsincrona listener, String id) {
        // The server answers with an Integer.
        mFcmAPI.borrarUser(id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // On success the returned integer is read, but no listener is called; only a
                // network failure reports FRACASO with the BORRAR_USER tag.
                if (response.isSuccessful()) {
                    if(response.body()!=null){
                        response.body().intValue();
                    }
                } else {

                    try {
                        Log.e("Retrofit-Error", "BORRAR_USER "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, "BORRAR_USER");
            }
        });
    }
    //---------------------------- FIN COMPROBACION PARA QUE BORRE FCM ID EN SERVIDOR ----------------------------

    //---------------------------- INICIO ASYNCTASK ----------------------------

    private class SavePeliculas extends AsyncTask<Void, Void, Void> {

        /**
         * Fields of the save task: the list to write, the outcome flag and the listener to notify
         * when the task finishes.
         */
        private ArrayList<Pelicula> peliculas = null;
        private boolean exito = EXITO;
        private IRespuestaAsincrona listener;

        public SavePeliculas( ArrayList<Pelicula> peliculas, IRespuestaAsincrona listener) {
            super();
            this.peliculas = peliculas;
            this.listener = listener;
        }

        /**
         * Runs off the main thread. All rows are deleted before the new list is inserted, so an
         * exception during insertion leaves the old rows gone and sets the flag to FRACASO.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                PeliculasDAO datasource = PeliculasDAO.getInstance(mContext);
                datasource.allDelete();
                datasource.insertLista(this.peliculas);
            } catch (Exception e) {
                e.printStackTrace();
                exito = FRACASO;
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the listener's callback can touch the
         * UI.
         */
        @Override
        protected void onPostExecute(Void v) {
            this.listener.onResponse(exito, PELICULAS);
        }
    }

    /**
     * Same delete-then-insert task for premieres; it reports with the ESTRENOS tag.
     */
    private class SaveEstrenos extends AsyncTask<Void, Void, Void> {

        private ArrayList<Estreno> estrenos = null;
        private boolean exito = EXITO;
        private IRespuestaAsincrona listener;

        public SaveEstrenos( ArrayList<Estreno> estrenos, IRespuestaAsincrona listener) {
            super();
            this.estrenos = estrenos;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                EstrenosDAO datasource = EstrenosDAO.getInstance(mContext);
                datasource.allDelete();
                datasource.insertLista(this.estrenos);
            } catch (Exception e) {
                e.printStackTrace();
                exito = FRACASO;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            this.listener.onResponse(exito, ESTRENOS);
        }
    }

    /**
     * Same delete-then-insert task for functions; it reports with the FUNCIONES tag.
     */
    private class SaveFunciones extends AsyncTask<Void, Void, Void> {

        private ArrayList<Funcion> funciones = null;
        private boolean exito = EXITO;
        private IRespuestaAsincrona listener;

        public SaveFunciones(ArrayList<Funcion> funciones, IRespuestaAsincrona listener) {
            super();
            this.funciones = funciones;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FuncionesDAO datasource = FuncionesDAO.getInstance(mContext);
                datasource.allDelete();
                datasource.insertLista(this.funciones);
            } catch (Exception e) {
                e.printStackTrace();
                exito = FRACASO;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            this.listener.onResponse(exito, FUNCIONES);
        }
    }

    /**
     * Replaces the stored complexes and then stores each complex's geofence notifications.
     */
    private class SaveComplejos extends AsyncTask<Void, Void, Void> {

       private  ArrayList<Complejo> complejos = null;
       private  boolean exito = EXITO;
       private  IRespuestaAsincrona listener;

        public SaveComplejos(ArrayList<Complejo> complejos, IRespuestaAsincrona listener) {
            super();
            this.complejos = complejos;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ComplejosDAO datasource = ComplejosDAO.getInstance(mContext);
                datasource.allDelete();
                datasource.insertLista(this.complejos);
            } catch (Exception e) {
                e.printStackTrace();
                exito = FRACASO;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The listener is told before the geofence notifications below are written, so code
            // reacting to COMPLEJOS cannot assume they are already stored.
            this.listener.onResponse(exito, "COMPLEJOS");

            // Each complex is looked up again by name to get the id the DAO assigned, and its
            // geofence notifications are stored under that id, cast to int.
            for(Complejo complejo:complejos){
                Complejo comp = ComplejosDAO.getInstance(mContext).getComplejo(complejo.getNombre());
                NotificacionesGeofenceDAO.getInstance(mContext).insertLista(complejo.getNotificacionGeofence(),(int)comp.getId());
            }

        }
    }

    /**
     * Replaces stored sales: the item rows are cleared first, then the sales table, then the new
     * sales are inserted.
     */
    private class SaveVentas extends AsyncTask<Void, Void, Void> {

        private ArrayList<Venta> ventas = null;
        private boolean exito = EXITO;
        private ISyncCompras listener;

        public SaveVentas(ArrayList<Venta> ventas, ISyncCompras listener) {
            super();
            this.ventas = ventas;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                ItemVentaDAO.getInstance(mContext).allDelete();
                VentasDAO datasource = VentasDAO.getInstance(mContext);

                datasource.allDelete();
                datasource.insertLista(this.ventas);
            } catch (Exception e) {
                e.printStackTrace();
                exito = FRACASO;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Passes the downloaded list even when saving failed, so the caller must check the
            // flag before trusting the local tables.
            this.listener.onResponseCompras(exito, this.ventas);
        }
    }

    //---------------------------- FIN ASYNCTASK ----------------------------

    //---------------------------- INICIO CLIENT ----------------------------

    private void updateClient(final IRespuestaAsincrona listener, Cliente cliente){
        // Complex id and document are turned into strings before they are sent with the other
        // client fields.
        final String complex = String.valueOf(cliente.getComplejoId());
        String documento = String.valueOf(cliente.getDniClient());

        mCinexoAPI.saveDataClient(cliente.getEmailClient(),complex,cliente.getNameClient(),cliente.getLastnameClient(), cliente.getUrlAvatarClient(),
                documento,cliente.getTeClient()).enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body()!=null && !response.body().getError()){
                        // A non-error response whose message equals the server's update text gives
                        // CLIENTE_UPDATE; any other non-error message gives CLIENTE_EXISTE. In
                        // both cases the client is marked as existing.
                        if (response.body().getMensaje() != null && response.body().getMensaje().equals("El cliente se Actualizo.")){
                            listener.onResponse(EXITO, "CLIENTE_UPDATE");
                            ApplicationData.setIsClient(mContext, true);
                        }
                        else{
                            listener.onResponse(EXITO, "CLIENTE_EXISTE");
                            ApplicationData.setIsClient(mContext, true);
                        }
                    }
                    else {
                        // A null body or an error flag means the client does not exist:
                        // KEY_CLIENT_NO_EXIST is reported and the stored flag becomes false.
                        listener.onResponse(FRACASO, "KEY_CLIENT_NO_EXIST");
                        ApplicationData.setIsClient(mContext, false);
                    }

                } else {
                    try {
                        Log.e("Retrofit-Error", "CLIENTE_EXISTE "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, "CLIENTE_EXISTE");
                    ApplicationData.setIsClient(mContext, false);
                }
            }

            @Override
            public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network failure reports with the Retrofit-Error tag and leaves the stored
                // isClient flag unchanged, unlike the HTTP error path, which sets it to false.
                listener.onResponse(FRACASO, "Retrofit-Error");

            }
        });
    }


    private void checkIfIsClient(final IRespuestaAsincrona listener, String dnicliente, long complejoId){

        // The complex id is sent as a string; the document id is passed unchanged.
        String id_complejo = String.valueOf(complejoId);

        mCinexoAPI.getIfUserIsClient(dnicliente,id_complejo).enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                if (response.isSuccessful()) {
                    // A body without the error flag confirms the client and sets the isClient flag
                    // true; a null body or the error flag reports KEY_CLIENT_NO_EXIST and sets it
                    // false.
                    if (response.body()!=null && !response.body().getError()){
                        listener.onResponse(EXITO, "CLIENTE_EXISTE");
                        ApplicationData.setIsClient(mContext, true);
                    }
                    else {
                        listener.onResponse(FRACASO, "KEY_CLIENT_NO_EXIST");
                        ApplicationData.setIsClient(mContext, false);
                    }

                } else {
                    try {
                        Log.e("Retrofit-Error", "CLIENTE_EXISTE "+response.errorBody().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, "CLIENTE_EXISTE");
                    ApplicationData.setIsClient(mContext, false);
                }
            }

            @Override
            public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                try {
                    if (t != null && t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, "Retrofit-Error");

            }
        });
    }
    //---------------------------- FIN CLIENT ----------------------------

    private void requestValidations(IValidateCouponResponse listener, ValidacionesRequest data) {

        // The whole request is sent as one JSON string built by Gson, logged at info level before
        // sending.
        String json = new Gson().toJson(data);

        Log.i("JSON: ", json);

        mCinexoAPI.validateInput(json).enqueue(new Callback<ValidacionesResponse>() {
            @Override
            public void onResponse( Call<ValidacionesResponse> call, Response<ValidacionesResponse> response) {
                if (response.isSuccessful()) {
                    // A valid response passes its message and coupon to the listener; an invalid
                    // one passes its message with a null coupon.
                    if (response.body()!=null && response.body().isValido()){
                        if (response.body().getMensaje()!= null && response.body().getMensaje().equals("Socio habilitado.")){
                            listener.onValidateResponseCoupon(true, response.body().getMensaje(), response.body().getCupon());
                        }
                        else{
                            listener.onValidateResponseCoupon(true, response.body().getMensaje(), response.body().getCupon());
                        }
                    }
                    else{
                        listener.onValidateResponseCoupon(false, response.body().getMensaje(), null);
                    }
                }
                else{
                    try {
                        Log.e("Retrofit-Error", response.errorBody().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onValidateResponseCoupon(false, response.errorBody().toString(), null);
                }
            }

            @Override
            public void onFailure( Call<ValidacionesResponse> call, Throwable t) {
                try {
                    if (t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Network failures reach the listener with false, the Retrofit-Error text and no
                // coupon.
                listener.onValidateResponseCoupon(false, "Retrofit-Error", null);
            }
        });
    }

    private void requestAddCoupon(ICouponResponse listener, AddCouponRequest data){
        // Serialized the same way as the validations request: a Gson JSON string, logged before
        // sending.
        String json = new Gson().toJson(data);
        Log.i("JSON: ", json);

        mCinexoAPI.addCouponToUser(json).enqueue(new Callback<AddCouponResponse>() {
            @Override
            public void onResponse( Call<AddCouponResponse> call, Response<AddCouponResponse> response) {
                if (response.isSuccessful()) {
                    // When estado is true the listener gets true with the message and coupon;
                    // otherwise it gets false, the message and a null coupon.
                    if (response.body()!=null && response.body().isEstado()){
                        if (response.body().getMensaje()!= null){
                            listener.onResponseCoupon(true, response.body().getMensaje(), response.body().getCupon());
                        }
                        else{
                            listener.onResponseCoupon(true, response.body().getMensaje(), response.body().getCupon());
                        }
                    }
                    else{
                        listener.onResponseCoupon(false, response.body().getMensaje(), null);
                    }
                }
                else{
                    try {
                        Log.e("Retrofit-Error", response.errorBody().toString(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onResponseCoupon(false, response.errorBody().toString(), null);
                }
            }

            @Override
            public void onFailure( Call<AddCouponResponse> call, Throwable t) {
                try {
                    if (t.getCause() != null) {
                        Log.e("Retrofit-Error", t.getCause().getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCoupon(false, "Retrofit-Error", null);
            }
        });
    }

    private void requestReserveBuy(IReserveBuyResponse mListener, Compra compra, String token, EnumPasarelaPago pasarelaPago){
        // CheckoutUtils builds the reservation body from the purchase and the chosen gateway; the
        // token is sent alongside it.
        CheckoutUtils checkoutUtils = new CheckoutUtils(mContext, compra);
        mProcesarVentaAPI.reservarCompra(token, checkoutUtils.getReserveRequest(pasarelaPago)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Responses arrive as raw strings. A present body is parsed by
                // ReservarCompraResponse, whose own success check, not the HTTP status, picks
                // between the reservation and the failure info.
                if(response.body() != null){
                    ReservarCompraResponse reservarCompraResponse = new ReservarCompraResponse(response.body(), pasarelaPago);
                    if (reservarCompraResponse.isSuccessful()){
                        mListener.onResponseReserva(EXITO, reservarCompraResponse.getReserva());
                    }
                    else{
                        mListener.onResponseFailure(FRACASO, reservarCompraResponse.getInfoResponse());
                    }
                }
                else if(response.errorBody() != null && response.code() != 500){
                    try {
                        ReservarCompraResponse reservarCompraResponse = new ReservarCompraResponse(response.errorBody().string(), pasarelaPago);
                        mListener.onResponseFailure(FRACASO, reservarCompraResponse.getInfoResponse());
                    } catch (IOException e) {
                        mListener.onFailure(FRACASO, e);
                        e.printStackTrace();
                    }
                }
                else{
                    mListener.onFailure(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mListener.onFailure(FRACASO, t);
            }
        });
    }

    private void requestConfirmBuy(IConfirmResponse mListener, Long cneyId, String token, String idSession, ArrayList<Step> steps){
        // The confirmation URL is looked up among the steps by the confirmar name, so the steps
        // must contain that entry.
        mProcesarVentaAPI.confirmarCompra(Utils.getStepURL(steps, EnumNextStep.confirmar.name()), token, idSession, cneyId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null){
                    ConfirmResponse confirmResponse = new ConfirmResponse(response.body());
                    if (confirmResponse.isSuccessful()){
                        mListener.onResponseConfirm(EXITO, confirmResponse.getInfoResponse());
                    }
                    else{
                        mListener.onResponseFailure(FRACASO, confirmResponse.getInfoResponse());
                    }
                }
                else if (response.errorBody() != null && response.code() != 500){
                    try {
                        ConfirmResponse confirmResponse = new ConfirmResponse(response.errorBody().string());
                        // HTTP 406 and 409 error bodies are reported as a confirmed purchase:
                        // their InfoResponse is marked exito true and sent through
                        // onResponseConfirm.
                        if(response.code() == 406 || response.code() == 409){
                            InfoResponse infoResponse = confirmResponse.getInfoResponse();
                            infoResponse.setExito(true);
                            mListener.onResponseConfirm(EXITO, infoResponse);
                        }else{
                            mListener.onResponseFailure(FRACASO, confirmResponse.getInfoResponse());
                        }
                    } catch (IOException e) {
                        mListener.onFailure(FRACASO, e);
                        e.printStackTrace();
                    }
                }
                else{
                    mListener.onFailure(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mListener.onFailure(FRACASO, t);
            }
        });
    }

    private void getBankResponse(ISyncBankPSE mListener, ArrayList<Step> steps, Reservation reservation){
        // The URL joins the pse step's URL, a slash, the reservation's complex id and a fixed
        // path. Example: base B with complex 7 gives B/7 followed by that path.
        String urlDalbe = Utils.getStepURL(steps, EnumNextStep.pse.name()) +"/"+reservation.getComplejoId()+"/mercadopago/-/pse";
        // The reservation token is sent as a Bearer authorization header.
        mDalbeAPI.getBankPSE(urlDalbe, "Bearer " + reservation.getToken()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null){
                    PseResponse pseResponse = new PseResponse(response.body());
                    // Only a body that PseResponse accepts yields the bank list; any other body or
                    // a missing body gives failureResponseBank with null, and network errors pass
                    // the throwable.
                    if (pseResponse.isSuccessful()){
                        mListener.successResponseBank(pseResponse.getPaymentMethodPse());
                    }
                    else{
                        mListener.failureResponseBank(null);
                    }
                }
                else{
                    mListener.failureResponseBank(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mListener.failureResponseBank(t);
            }
        });
    }

    private void requestProcessPayment(IProcesarPagoResponse mListener, String cardTokenId, Reservation reservation, String holderType, String holderDocument, String holderName, String holderEmail,
                                       FinancialInstitution financialInstitution){
            // The URL comes from the reservation's gateway step, and the PSE payment body is built
            // by CheckoutUtils from the holder and bank details.
            mDalbeAPI.procesarPago(Utils.getStepURL(reservation.getSteps(), EnumNextStep.dalbe.name()), "Bearer" +" "+ reservation.getToken(),
                    CheckoutUtils.getProcesarPagoRequestPse(cardTokenId, reservation, holderType, holderDocument, holderName, holderEmail, financialInstitution)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Same three-way handling as reservations: parse the body, parse a non-500
                    // error body as failure info, otherwise report onFailure with null.
                    if (response.body()!=null){
                        ProcesarPagoResponse procesarPagoResponse = new ProcesarPagoResponse(response.body());
                        if (procesarPagoResponse.isSuccessful()){
                            mListener.onResponseProcesarPago(EXITO, procesarPagoResponse.getPaymentResult());
                        }
                        else{
                            mListener.onResponseFailure(FRACASO, procesarPagoResponse.getInfoResponse());
                        }
                    }
                    else if (response.errorBody() != null && response.code() != 500){
                        try {
                            ProcesarPagoResponse procesarPagoResponse = new ProcesarPagoResponse(response.errorBody().string());
                            mListener.onResponseFailure(FRACASO, procesarPagoResponse.getInfoResponse());
                        }
                        catch (IOException e) {
                            mListener.onFailure(FRACASO, e);
                            e.printStackTrace();
                        }
                    }
                    else{
                        mListener.onFailure(FRACASO, null);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    mListener.onFailure(FRACASO, t);
                }
            });
    }

    private void requestProcessPayment(IProcesarPagoResponse mListener, String cardTokenId, int paymentMethodID, String email,
                                       String name, Reservation reservation, ArrayList<Step> steps, String documento,EnumPasarelaPago pasarelaPago, String phone, String  iataCode, String amountCORPagoPass){
        Call<String> call = null;
        // The checkout step has priority: when present, the card token, name, method id, email and
        // the reservation's map string go to its URL; otherwise the gateway step gets a request
        // built by CheckoutUtils.
        if (Utils.stepContains(steps, EnumNextStep.checkout_cinexo.name())){
            call = mCheckoutCinexoAPI.procesarPago(Utils.getStepURL(steps, EnumNextStep.checkout_cinexo.name()), cardTokenId, name, paymentMethodID, email, Utils.convertToMap(reservation).toString());
        }
        else if (Utils.stepContains(steps, EnumNextStep.dalbe.name())){
            call = mDalbeAPI.procesarPago(Utils.getStepURL(steps, EnumNextStep.dalbe.name()), "Bearer" +" "+ reservation.getToken(),
                    CheckoutUtils.getProcesarPagoRequest(cardTokenId, paymentMethodID, email, name, reservation, documento, pasarelaPago, phone, iataCode, amountCORPagoPass));
        }
        // Whichever call was built is handled in the same way: a parsed body decides success, a
        // non-500 error body becomes failure info, and anything else goes to onFailure.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body()!=null){
                    ProcesarPagoResponse procesarPagoResponse = new ProcesarPagoResponse(response.body());
                    if (procesarPagoResponse.isSuccessful()){
                        mListener.onResponseProcesarPago(EXITO, procesarPagoResponse.getPaymentResult());
                    }
                    else{
                        mListener.onResponseFailure(FRACASO, procesarPagoResponse.getInfoResponse());
                    }
                }
                else if (response.errorBody() != null && response.code() != 500){
                    try {
                        ProcesarPagoResponse procesarPagoResponse = new ProcesarPagoResponse(response.errorBody().string());
                        mListener.onResponseFailure(FRACASO, procesarPagoResponse.getInfoResponse());
                    }
                    catch (IOException e) {
                        mListener.onFailure(FRACASO, e);
                        e.printStackTrace();
                    }
                }
                else{
                    mListener.onFailure(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mListener.onFailure(FRACASO, t);
            }
        });
    }

    private void requestComplexConfiguration(ISyncComplexConfiguration mListener, long complexId){
        mCinexoAPI.getComplexConfiguration(complexId).enqueue(new Callback<ComplexConfigurationResponse>() {
            @Override
            public void onResponse(Call<ComplexConfigurationResponse> call, Response<ComplexConfigurationResponse> response) {
                // A successful status passes the configuration from the body; any HTTP error
                // passes FRACASO with null.
                if (response.isSuccessful()){
                    mListener.onResponseComplexConfiguration(EXITO, response.body().getComplexConfiguration());
                }
                else{
                    mListener.onResponseComplexConfiguration(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<ComplexConfigurationResponse> call, Throwable t) {
                mListener.onFailure(EXITO, t);
            }
        });
    }

    private void requestDataClient(IDataClientResponse mListener, long dnidniCliente, String email_idusuario){
        mCinexoAPI.getDataClient(dnidniCliente, email_idusuario).enqueue(new Callback<ClientDataResponse>() {
            @Override
            public void onResponse(Call<ClientDataResponse> call, Response<ClientDataResponse> response) {
                // Success depends only on whether a body arrived, not on the HTTP status; without
                // a body the listener gets false and null.
                if (response.body() != null){
                    mListener.onResponseDataClient(true, response.body().getCliente());
                }
                else{
                    mListener.onResponseDataClient(false, null);
                }
            }
            @Override
            public void onFailure(Call<ClientDataResponse> call, Throwable t) {
                mListener.onFailure(true, t);
            }
        });
    }
}
