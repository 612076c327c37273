/*
 * Runs the fare step of a cinema ticket sale. It loads the show's regular and promotional fares
 * and the user's coupons, lets the user pick quantities against a two-minute countdown, and then
 * hands a filled Compra to the seat, candy or payment step. setData and setComplexConfig supply
 * the movie, show and configuration before the view is built. onActivityCreated then builds the
 * screen and starts syncTarifas and syncCupones, whose results come back through onResponseTarifas
 * and onResponseCupones. Promotional rows are unlocked through dialogs that collect partner fields
 * or a coupon code, which can be typed, picked from a list or scanned. onValidateResponseCoupon
 * attaches the accepted promotion to the row that asked for it, while both adapters call back here
 * to keep the running total and the remaining seat count current.
 */
package com.lanmerix.cine.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.interfaces.IValidateCouponResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Entidad;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Input;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.models.Validacion;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.PromotionRequest;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.adapters.CouponSpinnerAdapter;
import com.lanmerix.cine.views.adapters.PromotionalTarifasAdapter;
import com.lanmerix.cine.views.adapters.TarifasAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class VentaTarifasFragment extends Fragment implements ISyncTarifas, ITarifasClick, IPromoTarifasClick, OnBackPressedListener, IValidateCouponResponse, ISyncCupones, EasyPermissions.PermissionCallbacks, PromotionalTarifasAdapter.ITouchAddPromotionListener, PromotionalTarifasAdapter.IGoBackCouponToList, TarifasAdapter.INotifyAvailableTickets, PromotionalTarifasAdapter.INotifyAvailableTickets {

    /**
     * Request code handed to EasyPermissions when the camera permission is asked for.
     * onPermissionsGranted and onPermissionsDenied do not check it, so it works only as an
     * identifier for the request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 51;
    /**
     * applyCouponFilters formats the show date with this pattern, and compareDates parses with the
     * same pattern. Both sides are therefore compared as whole days, with no time of day.
     */
    private static String datePattern = "dd/MM/yyyy";
    private final String TAG = "VentaTarifas";
    /**
     * These three labels go to eventEcomerceTransaction in venderEntradas. Each one names the
     * branch taken: the seat step, the candy step or the payment screen.
     */
    private final String TAG_TRANSITIONS_CHAIRS = "VentaTarifas a VentaCandy";
    private final String TAG_TRANSITIONS_CANDY = "VentaButacas a VentaCandy";
    private final String TAG_TRANSITIONS_PAY = "VentaButacas a BuyDetails";
    /**
     * Set through setComplexConfig and used only when the payment path starts BuyDetailActivity.
     * There it is put on the intent as the "complex_configuration" extra.
     */
    private ComplexConfiguration mComplexConfig;
    private View mLayoutFecha, mLayoutTitulo, mLayoutTipo, mLayoutSala, mLayoutImagen, mSeparator;
    private RelativeLayout mRlTarifasPromocionales;
    private RecyclerView mRvTarifas;
    private RecyclerView mRvPromoTarifas;
    private TarifasAdapter mAdapter;
    private PromotionalTarifasAdapter mPromoAdapter;
    private TextView mTvTotal;
    private TextView mTvPromoTotal;
    private TextView mTvTimer;
    private TextView mTvTitulo;
    private TextView mTvTipo;
    private TextView mTvSala;
    private TextView mTvFecha;
    private ImageView mImgSoldOut;
    private ImageView mImgPoster;
    private View mParentLayout;
    /**
     * Filled by getStringHorarioFuncion as a short date plus the show hour. The presale dialog
     * shows it, and venderEntradas stops with an error while it is still empty.
     */
    private String mFechaHoraString = "";
    private Funcion mFuncion;
    private Pelicula mPelicula;
    private Date mFecha;
    private Complejo mComplejo;
    private Compra mCompra;
    /**
     * Set by isSoldOut when no fare has tickets left. setupUI reads it so that no countdown starts
     * on a sold-out show.
     */
    private boolean soldOut = false;
    private boolean mVendeCandy = false;
    /**
     * Running amount shown by setTotal. Both the regular-fare and the promotional-fare quantity
     * callbacks add to and subtract from this one value, and setupTarifas resets it to 0.
     */
    private double mTotal = 0;
    private double mPromoTotal = 0.0;
    /**
     * Countdown started by setTimer. It is cancelled in onStop, onBackPressed and salir, and
     * before each of the three forward navigations in venderEntradas, so that its onFinish cannot
     * restart the sale after the user has moved on.
     */
    private CountDownTimer mTimer;
    private MemoryBoss mMemoryBoss;
    private NumberFormat formatDouble = null;
    private Activity activity;
    /**
     * Read from the first DatoFuncion of the fare response. When true, venderEntradas sends the
     * purchase to seat selection before candy or payment.
     */
    private boolean mVendeNumeradas = false;
    private AQuery mAq = null;
    private CustomTextViewBold btBuy;
    /**
     * Last successful fare response. isSoldOut reads its show data, and venderEntradas copies its
     * seat types into the purchase.
     */
    private TarifasResponse mTarifasResponse;
    /**
     * Set to false when the fare load fails and back to true by setupUI when the timer starts.
     * While it is true, venderEntradas requires at least one chosen fare; while it is false, those
     * two checks are skipped.
     */
    private boolean puedeComprar = true;

    /**
     * Input layouts created by showCouponDialog for the current partner dialog. The dialog's OK
     * handler walks this list to collect values, and the list is cleared each time the dialog is
     * built.
     */
    private List<CustomTextInputLayout> inputLayoutList = new ArrayList<>();
    /**
     * Whichever dialog is showing at the moment: presale, partner fields or coupon. salir
     * dismisses it before restarting the screen.
     */
    private Dialog myDialog;

    /**
     * Set together with couponInputs by setEntityView when the tapped promotion belongs to the
     * coupon entity. showCustomCouponDialog and setRequest read both, so setEntityView must run
     * before either of them.
     */
    private Entidad couponEntitySelected;
    private Collection<Input> couponInputs;
    /**
     * Chooses which half of the coupon dialog the OK button reads: the coupon spinner when true,
     * the typed code field when false. It is a field, so it keeps its value between openings of
     * the dialog, and onValidateResponseCoupon also reads it.
     */
    private boolean isShowingSpinner = true;

    /**
     * Regular fares (esPromocional 0) and promotional fares as built in onResponseTarifas. A
     * promotional fare that has entities appears once per entity in the second list.
     */
    private ArrayList<SeleccionTarifa> mSeleccionTarifas;
    private ArrayList<SeleccionTarifa> mSeleccionPromoTarifas;

    /**
     * Seats still available. isSoldOut sets it to the sum over the show data, then
     * onNotifyAvailableTickets replaces it with the count the adapters report.
     */
    private int cantidadTotalButacas;

    /**
     * Coupons of the registered email for the current complex. onResponseCupones fills it, with an
     * empty list on failure. showCustomCouponDialog reads it the first time it opens.
     */
    private ArrayList<Cupon> mCupones;

    private SurfaceView cameraView;
    private LinearLayout lyScan, lyParent, lyPromotion, lyPromotionMessage;
    private CameraSource cameraSource;
    /**
     * currentToken is the last barcode value read. lastToken holds a value already sent, so the
     * same code is not sent again until a background thread clears it five seconds later.
     */
    private String currentToken = "";
    private MaterialButton btExit;
    private String lastToken = "";
    /**
     * True from the moment the coupon dialog opens until its cancel button is pressed. The scan
     * button closes the dialog but leaves this set, so leaving the scanner reopens the dialog.
     */
    private boolean dialogOpen = false;

    /**
     * Enabled ticket coupons offered in the coupon spinner. The first opening of the dialog fills
     * it, isCouponAlreadyInList removes a coupon once it validates, and onGoBackCouponToList puts
     * one back at the front.
     */
    private List<Cupon> mTicketCupones = new ArrayList<>();

    /**
     * Position in the promotional adapter of the row whose add-promotion button was last touched.
     * onValidateResponseCoupon attaches the validated promotion at this position.
     */
    private int promoPosition;

    /**
     * Makes the coupon filtering in showCustomCouponDialog run once only. Without it, each
     * reopening would append the same coupons to mTicketCupones again.
     */
    private boolean firstTimeDialog = true;

    /**
     * True when the fare response lists more than one seat type. It is passed to both adapters and
     * stored on the purchase.
     */
    private boolean multipleType = false;


    private CustomMaterialButton btRegister;

    /**
     * JSON of the last ValidacionesRequest sent by sendValidations. onValidateResponseCoupon hands
     * it to the adapter with the promotion, and checkIfPromotionIsAlreadyUsed parses it back for
     * the duplicate check.
     */
    private String jsonPromo;

    /**
     * Promotion id of the entity behind the last request. The dialog builders and setRequest
     * overwrite it, and addPromotion receives it.
     */
    private long idPromotion;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ProgressBar mProgressBar;

    private View mView;

    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Becomes true when any fare arrives with both totales and vendidasTemporales equal to -1, and
     * nothing in this class sets it back to false. venderEntradas copies it into the purchase.
     */
    private boolean isGeneralTariff = false;

    public void setComplexConfig(ComplexConfiguration complexConfig){
        mComplexConfig = complexConfig;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later through getView in onActivityCreated
        // and setupUI.
        return inflater.inflate(R.layout.venta_tarifas, container, false);
    }

    /**
     * Must be called before the fare response arrives. It creates the Compra that
     * onResponseTarifas and venderEntradas write into, and it supplies the movie and show that
     * setupUI and syncTarifas require.
     */
    public void setData(Pelicula pelicula, Funcion funcion) {
        mPelicula = pelicula;
        mFuncion = funcion;
        mCompra = new Compra();
    }

    /**
     * Wires the screen once the host activity exists. It registers MemoryBoss, looks up views
     * through setupUI, reads the stored complex, arms pull-to-refresh and posts the first load of
     * fares and coupons. Last, it chooses between the promotion block and the log-in prompt.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(requireContext().getApplicationContext());
        requireActivity().registerComponentCallbacks(mMemoryBoss);
        // The cast requires the Application object to be of that type. Every event call in this
        // class goes through the reference stored here.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitRate();

        mParentLayout = getView().findViewById(R.id.tarifas_parent_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_tarifas);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_venta);


        mView = getView().findViewById(R.id.view_contenido);

        mAq = new AQuery(getActivity());

        // Two fixed decimals, for example 12.5 becomes "12.50" and 0 becomes "0.00". setTotal and
        // setPromoTotal use it.
        formatDouble = new DecimalFormat("#0.00");

        // setupUI needs getView, which is available because onCreateView has already returned the
        // inflated layout.
        setupUI();

        Gson gson = new Gson();
        String serializedJSONComplejo = ApplicationData.getComplejoActual(getActivity());

        // An empty stored value leaves mComplejo null. syncCupones then sends no request, and the
        // fields that read its id cannot be filled.
        if (!serializedJSONComplejo.isEmpty()) {
            mComplejo = gson.fromJson(serializedJSONComplejo, Complejo.class);
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh stays off until the first fare response or failure re-enables it. This
        // keeps the user from starting a second load while the first one is running.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncTarifas();
                syncCupones();
            }
        });
        // The posted runnable runs on the UI thread after this method returns. By then mComplejo
        // has been read, and the spinner is shown before both requests start.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncTarifas();
                syncCupones();
            }
        });

        // Users who still have to log in get a message with a register button instead of the
        // promotion block. The button opens LoginActivity.
        if (Utils.shouldLogIn(getContext())) {
            lyPromotion.setVisibility(View.GONE);
            lyPromotionMessage.setVisibility(View.VISIBLE);
        } else {
            lyPromotion.setVisibility(View.VISIBLE);
            lyPromotionMessage.setVisibility(View.GONE);
        }

        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * A request goes out only when both movie and show are set and a connection exists; the
     * fragment is passed in as the ISyncTarifas listener. In every other case, including a missing
     * movie or show, the no-connection message is shown and pull-to-refresh is enabled so the user
     * can try again.
     */
    private void syncTarifas() {
        if (mPelicula != null && mFuncion != null && InternetUtils.connected(requireContext())) {
            SyncUtils sync = new SyncUtils(getActivity());
            sync.getTarifas(mComplejo.getIdUltracine(), mFuncion.getIdWeb(), this);
        } else {
            mCinexoCorpActivity.eventWithoutInternetRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, activity, getView(), requireContext()).showFragmentTop();
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Asks for the coupons of the registered email at the current complex, with this fragment as
     * the ISyncCupones listener. When no complex was read, nothing is sent and mCupones keeps its
     * earlier value.
     */
    private void syncCupones() {
        SyncUtils syncUtils = new SyncUtils(getActivity());
        if (mComplejo != null) {
            syncUtils.getCupones(ApplicationData.getRegistrationEmail(getContext()), mComplejo.getIdUltracine(), this);
        }
    }

    /**
     * A usable response needs both the fare list and the show data. On success it splits fares
     * into regular and promotional rows, builds both adapters and checks for sold out. On failure
     * it hides the content, blocks buying, shows a toast and finishes the activity; an empty fare
     * list gets the no-fares message, anything else the generic error.
     */
    @Override
    public void onResponseTarifas(boolean success, TarifasResponse tarifasResponse) {
        if (success && tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getDatos() != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mView.setVisibility(View.VISIBLE);
            mTarifasResponse = tarifasResponse;
            // Seat mode, candy flag and show date come from the first show entry only, even when
            // getDatos holds more than one.
            if (mTarifasResponse.getDatos() != null && mTarifasResponse.getDatos().get(0) != null) {
                mVendeNumeradas = mTarifasResponse.getDatos().get(0).vendeNumeradas();
                mVendeCandy = mTarifasResponse.getDatos().get(0).vendeCandy();
                mFecha = mTarifasResponse.getDatos().get(0).getFechaDate();
            }
            //Setear tarifas en el adapter
            mSeleccionTarifas = new ArrayList<>();
            mSeleccionPromoTarifas = new ArrayList<>();

            for (Tarifa t : mTarifasResponse.getTarifas()) {

                // Only the two -1 values together set the general-tariff flag. The same row is
                // still added to its list below, like any other fare.
                if(t.getTotales() == -1 && t.getVendidasTemporales() == -1){
                    isGeneralTariff = true;
                }

                SeleccionTarifa s = new SeleccionTarifa(t);
                // A getEsPromocional of 0 marks a regular fare. Any other value sends the fare to
                // the promotional list.
                if (t.getEsPromocional() == 0) {
                    mSeleccionTarifas.add(s);
                } else {
                    // Each entity of a promotional fare gets its own copy of the fare, with the
                    // entity name appended to the description: "Promo" with entity "Cine" becomes
                    // "Promo Cine". setEntityView later finds the entity again by looking for its
                    // name in that description. Every copy keeps the same id and the full entity
                    // list.
                    if (!t.getEntidades().isEmpty()) {
                        for (Entidad e : t.getEntidades()) {
                            Tarifa tarifa = new Tarifa();
                            tarifa.setId(t.getId());
                            tarifa.setSerie(t.getSerie());
                            tarifa.setCantidadMinima(t.getCantidadMinima());
                            tarifa.setPrecio(t.getPrecio());
                            tarifa.setTipoButacaId(t.getTipoButacaId());
                            tarifa.setTipoTarifa(t.getTipoTarifa());
                            tarifa.setTotales(t.getTotales());
                            tarifa.setVendidas(t.getVendidas());
                            tarifa.setVendidasTemporales(t.getVendidasTemporales());

                            tarifa.setDescripcion(t.getDescripcion() + " " + e.getNombre());
                            tarifa.setEntidades(t.getEntidades());
                            SeleccionTarifa seleccionTarifa = new SeleccionTarifa(tarifa);
                            mSeleccionPromoTarifas.add(seleccionTarifa);
                        }
                    } else {
                        mSeleccionPromoTarifas.add(s);
                    }
                }
            }

            // With more than one seat type, every row in both lists is asked to
            // calcularButacasDisponible. With a single seat type this step is skipped.
            if(mTarifasResponse.getTiposButacas().size() > 1) {
                multipleType = true;
                for(SeleccionTarifa s : mSeleccionTarifas) {
                    s.getTarifa().calcularButacasDisponible();
                }
                for(SeleccionTarifa s : mSeleccionPromoTarifas) {
                    s.getTarifa().calcularButacasDisponible();
                }
            }

            Log.d("Tipos de butacas ===>", String.valueOf(mTarifasResponse.getTiposButacas().size()));

            // The flag is stored on the purchase before the adapters are built, so it travels to
            // whichever step venderEntradas opens.
            mCompra.setMultipleType(multipleType);
            setupTarifas();
            setupPromoTarifas();
            // Runs after both adapters exist, because it reads both selection lists and can
            // disable the buy button.
            isSoldOut();
        } else {
            mView.setVisibility(View.GONE);
            puedeComprar = false;
            if(tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getTarifas().size() == 0) {
                mCinexoCorpActivity.eventRateEnableFailure();
                Toast.makeText(requireContext(), getString(R.string.msg_sin_tarifas_web), Toast.LENGTH_SHORT).show();
            } else {
                mCinexoCorpActivity.eventWithoutInternetRate();
                Toast.makeText(requireContext(), getString(R.string.msg_error_venta_tarifas), Toast.LENGTH_SHORT).show();
            }
            // Finishing the activity does not stop this method. The remaining line still
            // re-enables pull-to-refresh.
            getActivity().finish();
        }
        // Runs on both success and failure, so pull-to-refresh works after the first load.
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Stops the refresh spinner whether or not the fare response has arrived. A failed or empty
     * response stores an empty list, so the coupon dialog then shows no coupons.
     */
    @Override
    public void onResponseCupones(boolean success, CuponesResponse response) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (success && response.getCupones() != null) {
            mCupones = response.getCupones();
        } else {
            mCupones = new ArrayList<>();
        }
    }

    /**
     * Builds the regular-fare list. The fragment is passed three times, as the listener for
     * quantity changes, seat counts and ticket notifications. The running total is reset to 0, and
     * its text is shown right away.
     */
    private void setupTarifas() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mRvTarifas.setItemAnimator(new SlideInUpAnimator());
            // Each call adds a new animator, layout manager and divider decoration to the same
            // RecyclerView. A refresh therefore runs this setup again on the existing view.
            mRvTarifas.setHasFixedSize(true);
            mRvTarifas.setNestedScrollingEnabled(false);
            mAdapter = new TarifasAdapter(getActivity(), mSeleccionTarifas, cantidadTotalButacas, this, this, this, multipleType);
            mRvTarifas.setAdapter(mAdapter);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL, R.drawable.divider);
            mRvTarifas.addItemDecoration(itemDecoration);
            mRvTarifas.setLayoutManager(new LinearLayoutManager(getActivity()));
            mTotal = 0;
            setTotal(mTotal);
        }
    }

    /**
     * Shows the promotional section header, separator and list even when the promotional list is
     * empty. The fragment is passed as all five adapter listeners.
     */
    private void setupPromoTarifas() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mRlTarifasPromocionales.setVisibility(View.VISIBLE);
            mSeparator.setVisibility(View.VISIBLE);
            mRvPromoTarifas.setVisibility(View.VISIBLE);
            mRvPromoTarifas.setItemAnimator(new SlideInUpAnimator());
            mRvPromoTarifas.setHasFixedSize(true);
            mRvPromoTarifas.setNestedScrollingEnabled(false);
            mPromoAdapter = new PromotionalTarifasAdapter(getActivity(), mSeleccionPromoTarifas, cantidadTotalButacas, this, this, this, this, this, multipleType);
            mRvPromoTarifas.setAdapter(mPromoAdapter);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL, R.drawable.divider);
            mRvPromoTarifas.addItemDecoration(itemDecoration);
            mRvPromoTarifas.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    /**
     * Sums the available tickets of every show entry into cantidadTotalButacas. It then adds the
     * availability of both fare lists and marks the show sold out only when that sum is below 1.
     */
    private void isSoldOut() {
        cantidadTotalButacas = 0;
        for(TarifasResponse.DatoFuncion d : mTarifasResponse.getDatos()){
            cantidadTotalButacas += d.getEntradasDisponibles();
        }
        // Example: with 100 seats, a regular fare with totales -1, vendidas 10 and temporales 5
        // counts 85. A promotional fare with totales 20 counts 20, so the sum of 105 does not mark
        // the show sold out.
        int totalTarifas = getTotalDisponibles(cantidadTotalButacas) + getTotalPromoDisponibles(cantidadTotalButacas);
        if (totalTarifas < 1) {
            mImgSoldOut.setVisibility(View.VISIBLE);
            soldOut = true;
            // Only the buy button is made non-clickable. No line in this class makes it clickable
            // again.
            disableActions();
        }
    }

    /**
     * The null check covers calls made before setupUI has looked up the total view. The text is
     * the text_total_inicial prefix followed by the two-decimal amount.
     */
    private void setTotal(double total) {
        if (mTvTotal != null) {
            String totalString = getString(R.string.text_total_inicial) + formatDouble.format(total);
            mTvTotal.setText(totalString);
        }
    }

    private void setPromoTotal(double total) {
        if (mTvPromoTotal != null) {
            String totalString = getString(R.string.text_total_inicial) + formatDouble.format(total);
            mTvPromoTotal.setText(totalString);
        }
    }

    /**
     * A fare whose totales is -1 counts the tickets left out of the given total, after subtracting
     * sold and temporarily sold tickets. Any other value of totales is added as it stands.
     */
    private int getTotalDisponibles(int total) {
        int disponibles = 0;
        for (SeleccionTarifa t : mSeleccionTarifas) {
            if (t.getTarifa().getTotales() == -1) {
                disponibles += total - t.getTarifa().getVendidas() - t.getTarifa().getVendidasTemporales();
            } else {
                disponibles += t.getTarifa().getTotales();
            }
        }
        return disponibles;
    }

    private int getTotalPromoDisponibles(int total) {
        int disponibles = 0;
        for (SeleccionTarifa t : mSeleccionPromoTarifas) {
            if (t.getTarifa().getTotales() == -1) {
                disponibles += total - t.getTarifa().getVendidas() - t.getTarifa().getVendidasTemporales();
            } else {
                disponibles += t.getTarifa().getTotales();
            }
        }
        return disponibles;
    }

    /**
     * Looks up every view and attaches the buy handler. It then fills the movie header, hiding
     * each part whose data is missing. The countdown starts at the end only when the fragment is
     * visible and not sold out.
     */
    private void setupUI() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mTvTimer = (TextView) getView().findViewById(R.id.tv_timer);
            mImgSoldOut = (ImageView) getView().findViewById(R.id.img_soldout);
            mRvTarifas = (RecyclerView) getView().findViewById(R.id.rv_tarifas);
            mRvPromoTarifas = (RecyclerView) getView().findViewById(R.id.rv_promo_tarifas);

            mLayoutFecha = getView().findViewById(R.id.layout_fecha);
            mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
            mLayoutTipo = getView().findViewById(R.id.layout_tipo);
            mLayoutSala = getView().findViewById(R.id.layout_sala);
            mLayoutImagen = getView().findViewById(R.id.layout_imagen);

            mRlTarifasPromocionales = (RelativeLayout) getView().findViewById(R.id.rl_text_tarifas_promocionales);
            mSeparator = getView().findViewById(R.id.separator);

            mTvTitulo = (TextView) getView().findViewById(R.id.tv_titulo);
            mTvTipo = (TextView) getView().findViewById(R.id.tv_tipo);
            mTvSala = (TextView) getView().findViewById(R.id.tv_sala);
            mTvFecha = (TextView) getView().findViewById(R.id.tv_fecha_hora);
            mImgPoster = (ImageView) getView().findViewById(R.id.img_poster);

            mTvTotal = (TextView) getView().findViewById(R.id.tv_total_compra);
            btBuy = (CustomTextViewBold) getView().findViewById(R.id.btn_comprar);
            lyScan = getView().findViewById(R.id.lyScan);
            cameraView = getView().findViewById(R.id.camera_view);
            btExit = getView().findViewById(R.id.btExit);
            mParentLayout = getView().findViewById(R.id.mParentLayout);
            lyParent = getView().findViewById(R.id.lyParent);
            lyPromotion = getView().findViewById(R.id.lyPromotion);
            lyPromotionMessage = getView().findViewById(R.id.lyPromotionMessage);
            btRegister = getView().findViewById(R.id.btRegister);
            btRegister.setTextColor(AttrsUtils.getContrastColor(requireContext()));

            btBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickComprar();
                }
            });

            if (mPelicula != null && mFuncion != null) {
                // The date line is the formatted date, " - ", the hour and the text_horario
                // suffix. Calling getStringHorarioFuncion also sets mFechaHoraString, which
                // venderEntradas requires.
                if (mFuncion.getFechaString() != null && mFuncion.getHora() != null) {
                    String mStringFecha = getStringHorarioFuncion(mFuncion.getFechaString());
                    if (mStringFecha != null) {
                        mStringFecha = mStringFecha.trim() + " - " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
                        mTvFecha.setText(mStringFecha);
                    } else {
                        mLayoutFecha.setVisibility(View.GONE);
                    }
                } else {
                    mLayoutFecha.setVisibility(View.GONE);
                }

                // The format line is the movie type, "/", then the show's subtitle value, for
                // example "2D/" plus that value. When the subtitle is missing the literal "Error"
                // is used, and a missing type hides the whole row.
                String formato = "";
                if (mPelicula.getTipo() != null) {
                    formato = mPelicula.getTipo().trim() + "/";
                    if (mFuncion.getSubtitulada() != null) {
                        formato += mFuncion.getSubtitulada();
                    } else {
                        formato += "Error";
                    }
                    mTvTipo.setText(formato);
                } else {
                    mLayoutTipo.setVisibility(View.GONE);
                }

                if (mPelicula.getNombre() != null) {
                    mTvTitulo.setText(mPelicula.getNombre().trim());
                } else {
                    mLayoutTitulo.setVisibility(View.GONE);
                }

                // A negative room code hides the room row. Zero or above is shown as a plain
                // number.
                if (mFuncion.getCodigoSala() >= 0) {
                    mTvSala.setText(String.valueOf(mFuncion.getCodigoSala()));
                } else {
                    mLayoutSala.setVisibility(View.GONE);
                }

                String poster = "";

                // The poster URL is the "url" key of the first object in the movie's image JSON
                // array. An empty array, a missing key or bad JSON throws JSONException and shows
                // the placeholder.
                try {
                    JSONArray arr = new JSONArray(mPelicula.getImagenes());
                    JSONObject jobj = arr.getJSONObject(0);
                    poster = jobj.getString("url");

                } catch (JSONException e) {
                    e.printStackTrace();
                    mImgPoster.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.placeholder));
                }

                // After a parse failure, poster is still empty, so this branch sets the
                // placeholder a second time with the same drawable.
                if (!poster.isEmpty()) {
                    mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoaderUtils.displayPoster(requireContext(), mImgPoster, poster);
                } else {
                    mImgPoster.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.placeholder));
                }
            }
        }

        // This call also sets puedeComprar back to true. When the fragment is not yet visible at
        // this point, no countdown starts, and setTimer has no other caller.
        if (isVisible() && !soldOut) {
            setTimer();
            puedeComprar = true;
        }

    }

    private void disableActions() {
        btBuy.setClickable(false);
    }

    /**
     * Counts down 120000 ms, which is two minutes, and ticks once per second. Any exception raised
     * while drawing a tick is caught and printed, so the countdown keeps running.
     */
    private void setTimer() {
        mTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millis) {
                try {
                    // Minutes and seconds are zero-padded to two digits: 65000 ms gives 1 minute
                    // and 5 seconds and is shown as "01:05".
                    long minutos = (millis / 1000) / 60;
                    String sMinutos;
                    if (minutos < 10) {
                        sMinutos = "0" + String.valueOf(minutos);
                    } else {
                        sMinutos = String.valueOf(minutos);
                    }
                    long segundos = (millis / 1000) % 60;
                    String sSegundos;
                    if (segundos < 10) {
                        sSegundos = "0" + String.valueOf(segundos);
                    } else {
                        sSegundos = String.valueOf(segundos);
                    }
                    if (mTvTimer != null) {
                        mTvTimer.setText(String.valueOf(sMinutos + ":" + sSegundos));

                        // The text turns to the alert color during the last 15 seconds, from
                        // "00:14" down. Above that it is white.
                        if (minutos == 0 && segundos < 15) {
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_alert));
                        } else {
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                mCinexoCorpActivity.eventFinishTimeRate();
                salir();
            }
        }.start();
    }

    /**
     * Acts only while the fragment is attached and visible. It stops the countdown, closes any
     * open dialog, starts a new VentaActivity with the movie code and show id, and finishes the
     * current one.
     */
    private void salir() {
        if (isAdded() && getActivity() != null && isVisible()) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Intent i = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
            i.putExtra("cod_pelicula", mPelicula.getCodigo());
            i.putExtra("cod_funcion", mFuncion.getIdWeb());
            getActivity().startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Needs a connection, and shows the long no-connection message without it. It recalculates the
     * presale flag from the stored show dates of the movie. A presale asks the user to confirm
     * with the show date before venderEntradas runs; cancelling finishes the activity.
     */
    private void onClickComprar() {
        if (InternetUtils.connected(getActivity())) {
            ArrayList<String> fechasFunciones = FuncionesDAO.getInstance(getActivity()).getFechasFuncionesPelicula(mPelicula.getCodigo());
            Pelicula.setPreventa(mPelicula, fechasFunciones);
            if (mPelicula.isPreventa()) {
                myDialog = new Dialog(getContext(), R.style.AlertDialogCustom);
                myDialog.setContentView(R.layout.dialog_preventa);
                myDialog.setCancelable(false);

                CustomTextViewBold tvTitle = (CustomTextViewBold) myDialog.findViewById(R.id.tvTitle);
                CustomTextView tvBody = (CustomTextView) myDialog.findViewById(R.id.tvBody);
                CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
                CustomButton btCancel = (CustomButton) myDialog.findViewById(R.id.btCancel);
                btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));
                btCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));

                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.show();

                tvTitle.setText(getString(R.string.presale_movie));
                tvBody.setText(getString(R.string.programed_function) + " " + mFechaHoraString + " " + getString(R.string.buy_continue));

                btOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                        // The cast requires the host activity to be a VentaActivity.
                        // venderEntradas uses that type to reach the seat step.
                        venderEntradas((VentaActivity) getActivity());
                    }
                });

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCinexoCorpActivity.eventClosePresaleRate();
                        getActivity().finish();
                    }
                });
            } else {
                venderEntradas((VentaActivity) getActivity());
            }
        } else {
            mCinexoCorpActivity.eventWithoutInternetRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion_largo, activity, getView(), requireContext()).showFragmentTop();
        }
    }

    /**
     * Cancelling here keeps onFinish from restarting the screen while the fragment is stopped.
     * setTimer is called only from setupUI, so coming back does not start a new countdown.
     */
    @Override
    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Returns the long show date, upper-cased and with dots removed. As a side effect it builds
     * mFechaHoraString from the short date form, the hour and the text_horario suffix.
     */
    private String getStringHorarioFuncion(String fecha) {
        String sFecha = DateUtils.stringDefaultToFormatoFechaFuncion(fecha);
        sFecha = sFecha.toUpperCase().replace(".", "");

        mFechaHoraString = DateUtils.stringDefaultToFormatoFechaCortaFuncion(mFuncion.getFechaString());
        mFechaHoraString += " " + mFuncion.getHora() + getResources().getString(R.string.text_horario);

        return sFecha;
    }

    /**
     * Checks the selection, fills mCompra and moves on. It goes to seat selection when seats are
     * numbered, otherwise to candy when candy is sold, otherwise straight to BuyDetailActivity.
     * The selection checks apply only while puedeComprar is true.
     */
    public void venderEntradas(VentaActivity activity) {
        if (puedeComprar) {

            // Stops with the no-tickets message only when both adapters are missing or empty.
            if(mAdapter == null || mAdapter.getSeleccionTarifas().isEmpty()) {
                if(mPromoAdapter == null || mPromoAdapter.getSeleccionTarifas().isEmpty()) {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_entradas, this.activity, getView(), requireContext()).showFragmentTop();
                    return;
                }
            }

            // getTicketsQuantity counts rows with a quantity above zero, so a single row holding
            // several tickets counts as 1. A result of 0 stops the sale.
            if (getTicketsQuantity() == 0) {
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_entradas, this.activity, getView(), requireContext()).showFragmentTop();
                return;
            }
        }

        // mFechaHoraString must have been built by setupUI. Without it, or without movie and show,
        // an error is reported and pull-to-refresh is enabled again.
        if (mFuncion != null && mFechaHoraString != null && !mFechaHoraString.equals("") && mPelicula != null) {

            // The registration email is copied into the user email. setRequest later reads that
            // user email for coupon requests.
            ApplicationData.setUserEmail(getActivity().getApplicationContext(), ApplicationData.getRegistrationEmail(getActivity().getApplicationContext()));

            // Every list is cleared first, so pressing buy again or coming back from a later step
            // does not duplicate fares or promotions on the same Compra.
            mCompra.getTarifasElegidas().clear();
            mCompra.getPromoTarifasElegidas().clear();
            mCompra.getJsonPromociones().clear();
            mCompra.getArrayCantidadTarifas().clear();
            mCompra.getArrayTarifas().clear();
            mCompra.getArrayPromociones().clear();
            for (SeleccionTarifa seleccion : mAdapter.getSeleccionTarifas()) {
                mCompra.getTarifasElegidas().add(seleccion);
            }

            // Each promotional row is added to the purchase. A row that holds validation requests
            // also has each request serialized into the purchase's JSON promotions through
            // promotionToJson.
            for(SeleccionTarifa seleccion : mPromoAdapter.getSeleccionTarifas()) {
                mCompra.getPromoTarifasElegidas().add(seleccion);
                if(!seleccion.getValidacionesRequestList().isEmpty()) {
                    promotionToJson(seleccion.getValidacionesRequestList());
                }
            }
            mCompra.setEmail(ApplicationData.getRegistrationEmail(requireContext()));
            mCompra.setCodigoFuncion(mFuncion.getIdWeb());
            mCompra.setCodigoPelicula(mPelicula.getCodigo());
            mCompra.setUrlTrailerPelicula(mPelicula.getUrlTrailer());
            mCompra.setImagenesPelicula(mPelicula.getImagenes());
            mCompra.setFechaHora(mFechaHoraString);
            mCompra.setFecha(mFecha);
            mCompra.setTituloPelicula(mPelicula.getNombre());
            mCompra.setTiposButacas(mTarifasResponse.getTiposButacas());
            mCompra.setVendeCandy(mVendeCandy);
            mCompra.setIdComplejo(mComplejo.getIdUltracine());
            mCompra.setGeneralTariff(isGeneralTariff);

            // The finished purchase is passed to DBFirebaseUtil.createPreventa, with that helper
            // built for the current complex name.
            DBFirebaseUtil firebase = new DBFirebaseUtil(requireContext(), mComplejo.getNombre());
            firebase.createPreventa(mCompra);

            // The seat step receives the purchase without calling calcularArraysCantidadYTarifas.
            // The candy and payment paths call both calcularArrays methods first, because they
            // need the count and fare arrays.
            if (mVendeNumeradas) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mCinexoCorpActivity.eventSelectRate();
                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_CHAIRS);
                activity.irVentaButacas(mCompra);
            } else {
                if (mVendeCandy) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mCompra.calcularArraysCantidadYTarifas();
                    mCompra.calcularArraysCantidadYPromoTarifas();

                    mCinexoCorpActivity.eventSelectRate();
                    mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_CANDY);
                    ((VentaActivity) getActivity()).irVentaCandy(mCompra);
                } else {
                    mCompra.calcularArraysCantidadYTarifas();
                    mCompra.calcularArraysCantidadYPromoTarifas();

                    // The payment path sends the purchase and values derived from it as bundle
                    // extras. butacas_elegidas is empty because no seats are chosen on this path.
                    Intent i = new Intent(getActivity(), BuyDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("buy", mCompra);
                    b.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
                    b.putStringArrayList("cant_entradas_array", mCompra.getArrayCantidadTarifas());
                    b.putStringArrayList("tarifas", mCompra.getArrayTarifas());
                    b.putString("butacas_elegidas", "");
                    b.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
                    b.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
                    b.putString("email_comprador", mCompra.getEmail());
                    b.putString("titulo_pagar", mCompra.getTituloPelicula());
                    b.putString("fecha_pagar", mCompra.getFechaHora());
                    b.putInt("cod_pelicula", mCompra.getCodigoPelicula());
                    b.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));
                    b.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));
                    b.putStringArrayList("promociones_ARRAY", mCompra.getArrayPromociones());
                    b.putStringArrayList("promociones", mCompra.getJsonPromociones());
                    b.putStringArrayList("cupones", mCompra.getJsonCoupones());
                    b.putDouble("descuento", mCompra.getDescuentoTotal());

                    i.putExtra("complex_configuration", mComplexConfig);

                    i.putExtras(b);

                    if (mTimer != null) {
                        mTimer.cancel();
                    }

                    mCinexoCorpActivity.eventSelectRate();
                    mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
                    startActivity(i);
                }
            }
        } else {
            mSwipeRefreshLayout.setEnabled(true);
            mCinexoCorpActivity.eventErrorRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_funcion, this.activity, getView(), requireContext()).showFragmentTop();
        }

    }

    /**
     * Each validation request is copied field by field into a PromotionRequest. Its JSON is then
     * appended to the purchase's promotion list, one entry per request.
     */
    private void promotionToJson(List<ValidacionesRequest> seleccion) {
        for(ValidacionesRequest request : seleccion) {
            PromotionRequest req = new PromotionRequest();
            req.setComplejo_id(request.getComplejo_id());
            req.setNombresCampos(request.getNombresCampos());
            req.setDatosCampos(request.getDatosCampos());
            req.setNombrePartner(request.getNombrePartner());
            req.setIdPartner(request.getIdPartner());
            req.setDescuento(request.getDescuento());
            req.setIdPromocion(request.getIdPromocion());

            Gson gson = new Gson();
            mCompra.getJsonPromociones().add(gson.toJson(req));
            Log.d("Promo ========>", gson.toJson(req));
        }
    }

    /**
     * The locals hide the fields of the same name and read the adapters' current lists. Example:
     * three tickets of one fare and one of another give 2.
     */
    private int getTicketsQuantity() {
        ArrayList<SeleccionTarifa> mSeleccionTarifas = mAdapter.getSeleccionTarifas();
        ArrayList<SeleccionTarifa> mSeleccionPromoTarifas = mPromoAdapter.getSeleccionTarifas();
        int total = 0;
        for(SeleccionTarifa tarifa : mSeleccionTarifas) {
            if(tarifa.getCantidad() > 0) total++;
        }
        for(SeleccionTarifa tarifa : mSeleccionPromoTarifas) {
            if(tarifa.getCantidad() > 0) total++;
        }
        return total;
    }

    /**
     * A fare with a minimum quantity above 1 changes the total by price times minimum. With price
     * 50 and minimum 2, each press adds or removes 100. Otherwise each press changes the total by
     * the price alone.
     */
    @Override
    public void onClickModificarCantidad(boolean sumar, SeleccionTarifa seleccionTarifa) {
        if(seleccionTarifa.getTarifa().getCantidadMinima() > 1) {
            if (sumar) {
                mTotal += seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getTarifa().getCantidadMinima();
            } else {
                mTotal -= seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getTarifa().getCantidadMinima();
            }
        } else {
            if (sumar) { mTotal += seleccionTarifa.getTarifa().getPrecio(); } else { mTotal -= seleccionTarifa.getTarifa().getPrecio(); }
        }
        setTotal(mTotal);
    }

    /**
     * The promotional adapter supplies the amount to apply, and it is added to the same running
     * total as the regular fares.
     */
    @Override
    public void onClickModificarCantidadPromo(boolean sumar, double precioAnterior) {
        if(sumar) { mTotal += precioAnterior; } else { mTotal -= precioAnterior; }
        setTotal(mTotal);
    }

    /**
     * Finds the entity whose name appears in the fare's description, which matches the suffix
     * added in onResponseTarifas; when several match, the last one wins. The entity's inputs JSON
     * is parsed into Input objects. An entity named CUPÓN or CUPON, ignoring case, opens the
     * coupon dialog; any other entity opens the partner-field dialog.
     */
    private void setEntityView(Tarifa tarifa) {
        List<Entidad> listEntity = tarifa.getEntidades();
        Entidad entidadSeleccionada = null;

        if (!listEntity.isEmpty()) {
            for (Entidad e : listEntity) {
                if (tarifa.getDescripcion().contains(e.getNombre())) {
                    entidadSeleccionada = e;
                }
            }
        }

        if (entidadSeleccionada != null) {
            try {
                //Setear los inputs
                String jsonInput = entidadSeleccionada.getInputs().replaceAll("'", "").replaceAll(" ", "");
                Gson gson = new Gson();

                Log.d("Input: ", jsonInput.trim());

                Type listType = new TypeToken<Collection<Input>>() {
                }.getType();
                Collection<Input> listInputs = gson.fromJson(jsonInput.trim(), listType);

                if (entidadSeleccionada.getNombre().toUpperCase().equals("CUPÓN") || entidadSeleccionada.getNombre().toUpperCase().equals("CUPON")) {
                    couponEntitySelected = entidadSeleccionada;
                    couponInputs = listInputs;
                    showCustomCouponDialog();
                } else {
                    showCouponDialog(entidadSeleccionada, listInputs);
                }
            } catch (Exception e) {
                // Any failure while parsing or building the dialog is only logged, and no dialog
                // appears.
                Log.d("SE ROMPIO TODO", e.getMessage());
            }
        } else {
            // No entity name was found in the description, so the tariff error is shown instead of
            // a dialog.
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_tariff, activity, getView(), requireContext()).showFragmentTop();
        }
    }

    /**
     * Stops the countdown so it cannot restart the screen after it closes, reports the event, and
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCinexoCorpActivity.eventCloseRate();
        getActivity().finish();
    }

    /**
     * Builds a partner ValidacionesRequest with the entity id, name and promotion id, plus the
     * current complex id when one is stored. It then adds one text field per Input. OK sends the
     * request only when every field passed its checks.
     */
    private void showCouponDialog(Entidad entidad, Collection<Input> inputs) {
        inputLayoutList.clear();

        ValidacionesRequest request = new ValidacionesRequest();
        request.setIdPartner(entidad.getId());
        request.setNombrePartner(entidad.getNombre());
        idPromotion = entidad.getIdPromocion();
        request.setIdPromocion(idPromotion);
        Gson gson = new Gson();
        String serializedJSONComplejo = ApplicationData.getComplejoActual(getContext());
        if (!serializedJSONComplejo.isEmpty()) {
            Complejo complejo = gson.fromJson(serializedJSONComplejo, Complejo.class);
            request.setComplejo_id(complejo.getIdUltracine());
        }

        myDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_validate_coupon);
        myDialog.setCancelable(false);

        TextView tvTitle = (TextView) myDialog.findViewById(R.id.tvTitle);
        TextView tvBody = (TextView) myDialog.findViewById(R.id.tvBody);
        TextView btCancel = (TextView) myDialog.findViewById(R.id.tvCancel);
        TextView btOk = (TextView) myDialog.findViewById(R.id.tvOk);

        tvTitle.setText(getString(R.string.add_promotion));
        tvBody.setText(getString(R.string.add_promotion_body));

        btCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        LinearLayout lyInputs = myDialog.findViewById(R.id.lyInputs);

        int childrenIndex = 1;

        for (Input i : inputs) {
            CustomTextInputLayout inputLayout = (CustomTextInputLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_input, null);
            LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parametros.setMargins(0, 0, 0, 50);

            // Children are numbered from 1 in input order. The OK handler reads the fields through
            // inputLayoutList, not through these ids.
            inputLayout.setId(childrenIndex);
            inputLayout.setHint(i.getNombre());

            CustomEditText editText = (CustomEditText) inputLayout.getEditText();

            Validacion validaciones = i.getValidaciones();

            // A max value limits the typed length and shows a counter. A min value is stored in
            // the edit text's tag as a map under "min", which the OK handler reads back.
            if (validaciones.getMax() != null) {
                inputLayout.setCounterEnabled(true);

                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(validaciones.getMax()))});
                inputLayout.setCounterMaxLength(Integer.valueOf(validaciones.getMax()));
            }

            if (validaciones.getMin() != null) {
                HashMap<String, Integer> objectMap = new HashMap<>();
                objectMap.put("min", Integer.valueOf(validaciones.getMin()));
                editText.setTag(objectMap);
            }

            // The registration email is filled in for an EMAIL input, and for a TEXT input whose
            // name contains "email".
            String email = ApplicationData.getRegistrationEmail(requireContext());

            switch (i.getInputType()) {
                case TEXT:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (i.getNombre().contains("email") && email != null && !email.isEmpty()) {
                        editText.setText(email);
                    }
                    break;
                case NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EMAIL:
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    if (email != null && !email.isEmpty()) {
                        editText.setText(email);
                    }
                    break;
            }

            // Typing clears any error on the field. beforeTextChanged turns the counter back on,
            // since the OK handler turns it off when the minimum length fails.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    inputLayout.setCounterEnabled(true);
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    inputLayout.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            lyInputs.addView(inputLayout, parametros);
            inputLayoutList.add(inputLayout);
            childrenIndex++;
        }

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        // Any empty or too-short field clears everything collected so far. The request is sent
        // only when the number of collected names equals the number of fields. Example: with three
        // fields where only the second fails, the third is still added after the clear, giving 1
        // name against 3 fields, so nothing is sent.
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request.getNombresCampos().clear();
                request.getDatosCampos().clear();
                for (CustomTextInputLayout c : inputLayoutList) {
                    CustomEditText editText = (CustomEditText) c.getEditText();
                    String value = c.getEditText().getText().toString().trim();

                    if (!value.isEmpty()) {
                        if (editText.getTag() != null) {
                            HashMap<String, Integer> objectMap = (HashMap<String, Integer>) editText.getTag();
                            // Example: with min 6, a value of 4 characters shows "at least 6" as
                            // the error. A value of 6 or more is accepted.
                            int min = objectMap.get("min");

                            if (value.length() < min) {
                                c.setError(setFieldError("Debe ingresar " + min + " caracteres como mínimo"));
                                c.setCounterEnabled(false);
                                request.getNombresCampos().clear();
                                request.getDatosCampos().clear();
                            } else {
                                request.getNombresCampos().add(c.getHint().toString());
                                request.getDatosCampos().add(value);
                            }
                        } else {
                            request.getNombresCampos().add(c.getHint().toString());
                            request.getDatosCampos().add(value);
                        }

                    } else {
                        c.setError(setFieldError(getResources().getString(R.string.empty_field)));
                        request.getNombresCampos().clear();
                        request.getDatosCampos().clear();
                    }
                }

                // Once sent, the dialog closes and the spinner runs until onValidateResponseCoupon
                // answers.
                if (request.getNombresCampos().size() == inputLayoutList.size()) {
                    sendValidations(request);
                    myDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Opens the coupon dialog. The user picks an enabled ticket coupon from a spinner, types a
     * code, or switches to the barcode scanner. The code field takes its hint and validations from
     * the coupon entity. Requires couponEntitySelected and couponInputs to be set.
     */
    private void showCustomCouponDialog() {
        dialogOpen = true;

        ValidacionesRequest request = new ValidacionesRequest();
        request.setIdPartner(couponEntitySelected.getId());
        request.setNombrePartner(couponEntitySelected.getNombre());
        idPromotion = couponEntitySelected.getIdPromocion();
        request.setIdPromocion(idPromotion);

        myDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_add_coupon_custom);
        myDialog.setCancelable(false);

        Spinner spCountries = myDialog.findViewById(R.id.spCoupon);
        MaterialButton button = myDialog.findViewById(R.id.btScan);
        MaterialButton btCode = myDialog.findViewById(R.id.btCode);
        CustomTextInputLayout tiCode = myDialog.findViewById(R.id.tiCode);
        CustomEditText etCode = myDialog.findViewById(R.id.etCode);
        TextView btCancel = myDialog.findViewById(R.id.tvCancel);
        TextView btOk = myDialog.findViewById(R.id.tvOk);
        TextView tvEmptyCoupon = myDialog.findViewById(R.id.tvEmptyCoupon);

        btCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        // Needs mCupones to be loaded by onResponseCupones. Only coupons of type ENTRADA are
        // checked, and those still enabled after applyCouponFilters go into mTicketCupones.
        if (firstTimeDialog) {
            for (Cupon cupon : mCupones) {
                if (cupon.getCouponType() == Cupon.Type.ENTRADA) {
                    applyCouponFilters(cupon);
                    if (cupon.isEnabled()) {
                        mTicketCupones.add(cupon);
                    }
                }
            }
        }

        // Ticket coupons are only filtered the first time the dialog opens
        firstTimeDialog = false;

        // An empty list hides the spinner and shows the no-coupons text in its place.
        if (!mTicketCupones.isEmpty()) {
            CouponSpinnerAdapter adapter = new CouponSpinnerAdapter(getActivity(), mTicketCupones);
            adapter.setDropDownViewResource(R.layout.item_checked_spinner);
            spCountries.setAdapter(adapter);
            tvEmptyCoupon.setVisibility(View.GONE);
            spCountries.setVisibility(View.VISIBLE);
        } else {
            tvEmptyCoupon.setVisibility(View.VISIBLE);
            spCountries.setVisibility(View.GONE);
        }

        // Asks for the camera permission, then opens the scanner through initQR, and closes this
        // dialog. dialogOpen stays true, so leaving the scanner brings the dialog back.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
                myDialog.dismiss();
            }
        });

        tiCode.setHint(couponEntitySelected.getNombre());

        // Every input's validation is applied to the same single code field. When there is more
        // than one input, the last one decides the filters, tag and input type.
        for (Input i : couponInputs) {
            Validacion validaciones = i.getValidaciones();

            if (validaciones.getMax() != null) {
                tiCode.setCounterEnabled(true);

                etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(validaciones.getMax()))});
                tiCode.setCounterMaxLength(Integer.valueOf(validaciones.getMax()));
            }

            if (validaciones.getMin() != null) {
                HashMap<String, Integer> objectMap = new HashMap<>();
                objectMap.put("min", Integer.valueOf(validaciones.getMin()));
                etCode.setTag(objectMap);
            }

            switch (i.getInputType()) {
                case TEXT:
                    etCode.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case NUMBER:
                    etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EMAIL:
                    etCode.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
            }
        }

        // Toggles between the spinner and the typed-code field, swapping the button icon. The
        // empty-coupons text is hidden in both states.
        btCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowingSpinner) {
                    btCode.setIcon(getResources().getDrawable(R.drawable.ic_close_white));
                    tvEmptyCoupon.setVisibility(View.GONE);
                    spCountries.setVisibility(View.GONE);
                    tiCode.setVisibility(View.VISIBLE);

                    isShowingSpinner = false;
                } else {
                    btCode.setIcon(getResources().getDrawable(R.drawable.ic_add));
                    tvEmptyCoupon.setVisibility(View.GONE);
                    spCountries.setVisibility(View.VISIBLE);
                    tiCode.setVisibility(View.GONE);

                    isShowingSpinner = true;
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                tiCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        btCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is hidden when the coupon list is empty. This branch reads its
                // selection while isShowingSpinner is true and does nothing when none exists.
                if (isShowingSpinner) {
                    Cupon selectedCoupon = (Cupon) spCountries.getSelectedItem();
                    if (selectedCoupon != null) {
                        setRequest(String.valueOf(selectedCoupon.getCodigo()));

                        myDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                } else {
                    // A typed code is trimmed and must not be empty; an empty one shows the
                    // empty-field error on the code field. The code goes to setRequest the same
                    // way a picked or scanned coupon does.
                    String code = etCode.getText().toString().trim();

                    if (!code.isEmpty()) {
                        setRequest(code);
                        myDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(true);
                    } else {
                        tiCode.setError(setFieldError(getResources().getString(R.string.empty_field)));
                    }
                }
            }
        });

        // Cancel is the only path here that clears dialogOpen, so the scanner's exit button will
        // not reopen the dialog after it.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                dialogOpen = false;
            }
        });
    }

    /**
     * Only the first rule that applies is checked, in this order: show id, then movie id, then
     * date range. A coupon bound to a show or a movie is not checked for dates here. A redeemed
     * coupon is always disabled.
     */
    private void applyCouponFilters(Cupon cupon) {
        // Each call starts from enabled, so any earlier result on the same coupon is overwritten.
        cupon.setEnabled(true);

        if (cupon.getFuncionId() != 0) {
            if (cupon.getFuncionId() != mFuncion.getIdWeb()) {
                cupon.setEnabled(false);
            }
        } else if (cupon.getPeliculaId() != 0) {
            if (cupon.getPeliculaId() != mPelicula.getCodigo()) {
                cupon.setEnabled(false);
            }
        } else if (cupon.getFechaDesde() != null && !cupon.getFechaDesde().equals(" ") && cupon.getFechaHasta() != null && !cupon.getFechaHasta().equals(" ")) {
            try {
                // compareDates catches parse errors itself and returns false, which disables the
                // coupon. Errors outside it, such as formatting a missing show date, are only
                // logged, and the coupon stays enabled.
                String fechaFuncion = new SimpleDateFormat(datePattern).format(mFecha);
                boolean fechaCupon = compareDates(cupon.getFechaDesde(), cupon.getFechaHasta(), fechaFuncion);
                if (!fechaCupon) {
                    cupon.setEnabled(false);
                }
            } catch (Exception e) {
                Log.d("Coupon date =====>", e.getMessage());
            }
        }
        if (cupon.isCanjeado()) {
            cupon.setEnabled(false);
        }

        // A movie-bound coupon is also disabled when its format differs from the type of the movie
        // it names. Nothing is checked when that movie is not stored locally or the coupon has no
        // format.
        if (cupon.getPeliculaId() != 0) {
            Pelicula pelicula = getMovie(cupon.getPeliculaId());
            if (pelicula != null && cupon.getFormatoPelicula() != null && !cupon.getFormatoPelicula().equals(pelicula.getTipo())) {
                cupon.setEnabled(false);
            }
        }

        // A show-bound coupon gets the same format check, but only when the show exists locally.
        // The movie used for the check is the one whose id the coupon names.
        if (cupon.getFuncionId() != 0) {
            Funcion funcion = getFunction(cupon.getFuncionId());
            if (funcion != null) {
                Pelicula pelicula = getMovie(cupon.getPeliculaId());
                if (pelicula != null && cupon.getFormatoPelicula() != null && !cupon.getFormatoPelicula().equals(pelicula.getTipo())) {
                    cupon.setEnabled(false);
                }
            }
        }

        Log.d("Cupón =====>", "El cupón " + cupon.getMotivo() + "está habilitado? " + cupon.isEnabled());
    }

    private Pelicula getMovie(int movieId) {
        PeliculasDAO dao = PeliculasDAO.getInstance(getContext());
        Pelicula pelicula = dao.getPelicula(movieId);
        return pelicula;
    }

    private Funcion getFunction(int funcionId) {
        FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getContext());
        Funcion funcion = funcionesDAO.getFuncion(funcionId);
        return funcion;
    }

    /**
     * Parses all three values with the day pattern and accepts the show day when it lies within
     * the range, both ends included. Example: with a range from day 10 to day 20 of one month, day
     * 20 passes and day 21 fails. Any parse error logs the trace and returns false.
     */
    private boolean compareDates(String fechaDesde, String fechaHasta, String fechaFuncion) {
        String command = "";
        boolean ok = false;
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            java.util.Date inicio = sdf.parse(fechaDesde);
            java.util.Date fin = sdf.parse(fechaHasta);

            java.util.Date actual = sdf.parse(fechaFuncion);

            if (inicio.before(actual) || inicio.equals(actual)) {
                if (fin.equals(actual) || fin.after(actual)) {
                    command = "Fecha de cupón válida";
                    ok = true;
                } else {
                    command = "Fecha de cupón inválida";
                }
            } else {
                command = "Fecha de cupón inválida";
            }

            Log.i("Fecha =====>", command);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Swaps the main content for the scan layout. It builds a barcode detector for all formats and
     * a camera source with autofocus and the requested preview size. The camera starts when the
     * preview surface is created and stops when it is destroyed.
     */
    private void initQR() {
        lyScan.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);

        BarcodeDetector detector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(getContext(), detector).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        // Leaving the scanner restores the main content. It reopens the coupon dialog only while
        // dialogOpen is still set.
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyScan.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                        if (dialogOpen) {
                            showCustomCouponDialog();
                        }
                    }
                });
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // On API levels with runtime permissions, the camera is not started unless the
                    // permission has been granted. The method simply returns in that case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });

        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first detected barcode is used, and it is sent at once through
                // setRequest. The same value read again is ignored until lastToken is cleared.
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();

                if (qrcodes.size() > 0) {
                    currentToken = qrcodes.valueAt(0).displayValue;
                    if (!currentToken.trim().equals(lastToken.trim())) {
                        lastToken = currentToken;

                        setRequest(currentToken);

                        // View changes from detection are posted to the UI thread with
                        // runOnUiThread, and the main content is shown again after a successful
                        // read.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyScan.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // Nothing in this class notifies the object this waits on, so the wait
                        // simply lasts five seconds. After that, lastToken is cleared and the same
                        // code can be accepted again.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(5000);
                                        lastToken = "";
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("Error", "Waiting didn't work!!");
                                    e.printStackTrace();
                                }
                            }
                        });
                        t.start();
                    }
                }
            }
        });
    }

    /**
     * Builds a coupon validation from four fixed name and value pairs: code, show id, user email
     * and type "entrada". Names and values pair by position, and checkIfPromotionIsAlreadyUsed
     * compares values index by index, so the order must stay the same. It may run on the scanner's
     * thread, which is why the spinner is started with runOnUiThread.
     */
    private void setRequest(String value) {
        Log.e("ValidadCupon", "Calllback");

        ValidacionesRequest request = new ValidacionesRequest();

        request.getNombresCampos().add("codigo");
        request.getNombresCampos().add("funcion_id");
        request.getNombresCampos().add("email");
        request.getNombresCampos().add("tipo");

        request.getDatosCampos().add(value);
        request.getDatosCampos().add(String.valueOf(mFuncion.getIdWeb()));
        request.getDatosCampos().add(ApplicationData.getUserEmail(requireContext()));
        request.getDatosCampos().add("entrada");
        // couponEntitySelected must already be set by setEntityView. Its name and promotion id
        // mark the request, and idPromotion is updated for onValidateResponseCoupon.
        request.setNombrePartner(couponEntitySelected.getNombre());
        idPromotion = couponEntitySelected.getIdPromocion();
        request.setIdPromocion(idPromotion);
        Gson gson = new Gson();
        String serializedJSONComplejo = ApplicationData.getComplejoActual(requireContext());
        if (!serializedJSONComplejo.isEmpty()) {
            Complejo complejo = gson.fromJson(serializedJSONComplejo, Complejo.class);
            request.setComplejo_id(complejo.getIdUltracine());
        }

        sendValidations(request);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * jsonPromo is stored before the connection check, so it holds the last request even when
     * nothing is sent. Without a connection, the no-connection message is shown and the spinner
     * stops; otherwise the fragment waits as the IValidateCouponResponse listener.
     */
    private void sendValidations(ValidacionesRequest request) {
        transformPromoToJson(request);

        if (InternetUtils.connected(getContext())) {
            SyncUtils syncUtils = new SyncUtils(getContext());
            syncUtils.sendValidations(this, request);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, activity, getView(), requireContext()).showFragmentTop();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void transformPromoToJson(ValidacionesRequest request) {
        Gson gson = new Gson();
        jsonPromo = gson.toJson(request);
    }

    /**
     * Loads the font asset on every call and spans the whole message with it. This fragment uses
     * the result as the error text on input fields.
     */
    private SpannableString setFieldError(String error) {
        SpannableString errorString = new SpannableString(error);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
        errorString.setSpan(new FontSpan(font), 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return errorString;
    }

    /**
     * Forwards the result to EasyPermissions. With the fragment passed as its callbacks, a grant
     * leads to onPermissionsGranted and a denial to onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * With the permission already held, the scanner opens at once. Otherwise EasyPermissions asks
     * for it, showing the camera_request text.
     */
    private void requestPermissions() {
        String cam = Manifest.permission.CAMERA;
        if (EasyPermissions.hasPermissions(getContext(), cam)) {
            initQR();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_request), MY_PERMISSIONS_REQUEST_CAMERA, cam);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        initQR();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getContext(), getString(R.string.camera_permissions_denied), Toast.LENGTH_SHORT).show();
    }

    /**
     * A successful validation with a coupon of another type shows the valid-but-disabled warning.
     * A ticket coupon is attached to the row at promoPosition only when it is still in
     * mTicketCupones and no row already holds it. If it is not in mTicketCupones, no message is
     * shown and no promotion is added. A success without a coupon is a partner promotion, checked
     * for duplicates by its field values.
     */
    @Override
    public void onValidateResponseCoupon(boolean success, String message, Cupon cupon) {
        if (success) {
            if (cupon != null) {
                if (cupon.getCouponType() != Cupon.Type.ENTRADA) {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_coupon_but_disabled, activity, getView(), requireContext()).showFragmentTop(R.color.md_orange_500);
                } else {
                    // isCouponAlreadyInList also removes the coupon from the spinner list. The
                    // already-in-list message appears only for typed or scanned codes, where the
                    // spinner was not used.
                    if (isCouponAlreadyInList(cupon)) {
                        if (!isShowingSpinner) {
                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.coupon_already_in_list, activity, getView(), requireContext()).showFragmentTop(R.color.md_red_500);
                        }
                        if (!checkIfCouponPromotionIsAlreadyUsed(cupon)) {
                            mPromoAdapter.addPromotion(promoPosition, cupon, jsonPromo, idPromotion);

                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_promotion, activity, getView(), requireContext()).showFragmentTop(R.color.md_green_500);
                        } else {
                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.coupon_already_used, activity, getView(), requireContext()).showFragmentTop(R.color.md_orange_500);
                        }
                    }
                }
            } else {
                if (!checkIfPromotionIsAlreadyUsed()) {
                    mPromoAdapter.addPromotion(promoPosition, null, jsonPromo, idPromotion);

                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_promotion, activity, getView(), requireContext()).showFragmentTop(R.color.md_green_500);
                } else {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.promotion_already_used, activity, getView(), requireContext()).showFragmentTop(R.color.md_red_500);
                }
            }
            // The spinner stops on every successful answer, whichever branch ran above.
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(message, activity, getView(), requireContext()).showFragmentTop(R.color.md_orange_500);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Compares the last sent request, parsed back from jsonPromo, with every request already
     * stored on a promotional row, field value by field value. A stored request matches when the
     * number of matching values equals its field count. Example: stored "A","1" against new
     * "A","1" gives 2 of 2. Lists of different sizes never add to the count.
     */
    private boolean checkIfPromotionIsAlreadyUsed() {
        boolean isUsed = false;
        for (SeleccionTarifa item : mPromoAdapter.getSeleccionTarifas()) {
            if (!item.getValidacionesRequestList().isEmpty()) {
                List<ValidacionesRequest> list = item.getValidacionesRequestList();
                for (ValidacionesRequest request : list) {
                    Gson gson = new Gson();
                    ValidacionesRequest requestComparer = gson.fromJson(jsonPromo, ValidacionesRequest.class);

                    // Matching fields are counted per stored request
                    int contador = 0;
                    for (int i = 0; i < request.getDatosCampos().size(); i++) {
                        if (request.getDatosCampos().size() == requestComparer.getDatosCampos().size()) {
                            if (request.getDatosCampos().get(i).equals(requestComparer.getDatosCampos().get(i))) {
                                contador++;
                            }
                        }
                    }

                    if (contador == request.getDatosCampos().size()) {
                        isUsed = true;
                    }
                }
            }
        }
        return isUsed;
    }

    /**
     * Reports a duplicate when any promotional row already holds a coupon with the same id.
     */
    private boolean checkIfCouponPromotionIsAlreadyUsed(Cupon coupon) {
        boolean isUsed = false;
        for (SeleccionTarifa item : mPromoAdapter.getSeleccionTarifas()) {
            if (item.getCoupons() != null) {
                List<Cupon> list = item.getCoupons();
                for (Cupon cupon : list) {
                    if (cupon.getId() == coupon.getId()) {
                        isUsed = true;
                    }
                }
            }
        }
        return isUsed;
    }

    /**
     * On a match, the coupon is removed from mTicketCupones and the method returns at once, so the
     * loop ends right after the removal. It returns false when no id matches.
     */
    private boolean isCouponAlreadyInList(Cupon c) {
        for (Cupon cupon : mTicketCupones) {
            if (cupon.getId() == c.getId()) {
                mTicketCupones.remove(cupon);
                return true;
            }
        }
        return false;
    }

    /**
     * The promotional adapter calls this when a row's add-promotion button is touched. The row
     * position is stored first because the validation answer arrives later and needs to know which
     * row to update.
     */
    @Override
    public void onTouchAddPromotionCouponRequest(SeleccionTarifa seleccionTarifa, int position) {
        promoPosition = position;
        setEntityView(seleccionTarifa.getTarifa());
    }

    /**
     * Puts a coupon back at the front of the spinner list when the promotional adapter gives it
     * up.
     */
    @Override
    public void onGoBackCouponToList(Cupon cupon) {
        mTicketCupones.add(0, cupon);
    }

    /**
     * Both adapters report the remaining seats here. The count is stored and both lists are
     * redrawn. The two adapters must exist, and they are created together in onResponseTarifas.
     */
    @Override
    public void onNotifyAvailableTickets(int butacasRestantes) {
        setCantidadTotalButacas(butacasRestantes);
        mAdapter.notifyDataSetChanged();
        mPromoAdapter.notifyDataSetChanged();
    }

    public int getCantidadTotalButacas() {
        return cantidadTotalButacas;
    }

    private void setCantidadTotalButacas(int cantidadTotalButacas) {
        this.cantidadTotalButacas = cantidadTotalButacas;
    }

    /**
     * Returns totales of the first regular fare with the given seat type. It returns 0 when none
     * matches or the list has not been built yet.
     */
    public int getTotalTicketsByTipoButacaId(long tipoButacaId) {
        if(mSeleccionTarifas != null && !mSeleccionTarifas.isEmpty()) {
            for(SeleccionTarifa s : mSeleccionTarifas) {
                if(s.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return s.getTarifa().getTotales();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first regular fare with the given seat type, or null when none matches or the
     * list is not yet built.
     */
    public Tarifa getTarifaByTipoButacaId(long tipoButacaId) {
        if(mSeleccionTarifas != null && !mSeleccionTarifas.isEmpty()) {
            for(SeleccionTarifa s : mSeleccionTarifas) {
                if(s.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return s.getTarifa();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup over the promotional rows. Since promotional fares are copied once per entity,
     * the first copy with a matching seat type answers.
     */
    public int getTotalPromoTicketsByTipoButacaId(long tipoButacaId) {
        if(mSeleccionPromoTarifas != null && !mSeleccionPromoTarifas.isEmpty()) {
            for(SeleccionTarifa s : mSeleccionPromoTarifas) {
                if(s.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return s.getTarifa().getTotales();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first promotional row's fare for the seat type, or null when none matches or the
     * list is not yet built.
     */
    public Tarifa getPromoTarifaByTipoButacaId(long tipoButacaId) {
        if(mSeleccionPromoTarifas != null && !mSeleccionPromoTarifas.isEmpty()) {
            for(SeleccionTarifa s : mSeleccionPromoTarifas) {
                if(s.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return s.getTarifa();
                }
            }
        }
        return null;
    }
}
