/*
 * Builds the last step before payment from a Compra handed in by the previous screen. onCreate
 * records the wizard step with updatePreventa, clears any earlier coupon choice and builds the
 * summary list and coupon strip. It also loads or fetches the complex configuration that decides
 * which sale-type form is shown. SummaryAdapter and CouponsAdapter call back through the listener
 * interfaces; each coupon toggle rebuilds the summary from mSell and mCupones, and mTotalSell is
 * the running total both sides share. onClickContinue validates the sale-type fields, writes the
 * chosen coupons into mSell, then picks a gateway and hands sellExtras to the payment screen.
 */
package com.lanmerix.cine.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ICouponResponse;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.models.Autocine;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Delivery;
import com.lanmerix.cine.models.ObligatoryField;
import com.lanmerix.cine.models.PaymentGateway;
import com.lanmerix.cine.models.Schedule;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.CouponRequest;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomCheckBox;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomSpinnerAdapter;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumTypeSell;
import com.lanmerix.cine.views.adapters.CouponsAdapter;
import com.lanmerix.cine.views.adapters.DaySpinnerAdapter;
import com.lanmerix.cine.views.adapters.HoursSpinnerAdapter;
import com.lanmerix.cine.views.adapters.SummaryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Resumen de la compra antes de pagar: tickets, promotions, candy and the sale coupons the user
 * applies, the delivery day and hour or the drive-in data when the complex sells that way, and the
 * total. Continue opens the payment of the chosen gateway with "buy", "complex_configuration" and
 * "pasarela_pago". The purchase comes in the "buy" extra; without "complex_configuration" it is
 * requested here.
 */
public class BuyDetailActivity extends AppCompatActivity implements ISyncComplexConfiguration, ISyncCupones,
        ICouponResponse, SummaryAdapter.ITouchSummaryItemListener, SummaryAdapter.IUpdateTotalPrice,
        SummaryAdapter.IIncludesCoupons, CouponsAdapter.ITouchCouponListener,
        CouponsAdapter.ITouchScanCouponListener, CouponsAdapter.ITouchCodeCouponListener {

    /**
     * Also identifies this screen in the CUPONES_BUY_DETAIL extra given to LoginActivity.
     */
    public final static String TAG = "BuyDetailActivity";
    /**
     * Label sent with the e-commerce event when a payment screen is opened.
     */
    private final String TAG_TRANSITIONS_PAY = "BuyDetails a Pagar";
    /**
     * Request code matched in onActivityResult to recognise the scanner's answer.
     */
    private static final int REQUEST_SCAN_COUPON = 61;

    private View mParentLayout;
    /**
     * The Application instance, cast to reach its event methods.
     */
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Set once from the "buy" extra; the same object is changed throughout and handed on through
     * sellExtras.
     */
    private Compra mSell;
    /**
     * Null until it comes in the extra or from getComplexConfiguration; onClickContinue will not
     * go on without it.
     */
    private ComplexConfiguration mComplexConfig;

    /**
     * Tickets, promotions and candy, less the sale coupons applied so far; SummaryAdapter lowers
     * it through onUpdateTotalPrice while it binds each coupon line.
     */
    private double mTotalSell = 0;

    private RecyclerView rvSummary;
    private SummaryAdapter mSummaryAdapter;
    /**
     * Shared by reference with SummaryAdapter; buildSummary clears and refills it in place so the
     * adapter sees the change.
     */
    private List<SummaryItem> mSummaryItems = new ArrayList<>();

    private LinearLayout llCoupons, llRegisterCoupons;
    private RecyclerView rvCoupons;
    private CustomTextView tvRegisterCoupons;
    private CouponsAdapter mCouponsAdapter;
    /**
     * Shared with CouponsAdapter; setupCoupons ends it with the add-coupon card, which
     * onResponseCoupon counts on when inserting.
     */
    private List<Cupon> mCupones = new ArrayList<>();

    private LinearLayout llTypeSell, llDelivery, llAutocine;
    private Spinner spTypeSell, spDay, spHours;
    private CustomEditText etFullName, etAddress, etPhone;
    private CustomCheckBox cbCash;

    private LinearLayout llResponsible, llCompanions, llVehicle, llLocation;
    private CustomEditText etNameResponsible, etDniResponsible;
    private CustomEditText etCompanion1, etCompanion2, etCompanion3;
    private CustomEditText etPatentVehicle, etBrandVehicle, etColourVehicle, etLocationVehicle;
    private CustomEditText etLocation;
    private CustomCheckBox cbAffidavit;

    private CustomTextViewBold tvTotal;
    /**
     * Drawn struck through in findViews; shown only while sale coupons lower the total.
     */
    private CustomTextView tvOriginalTotal;
    private CustomTextViewBold btnContinue;

    /**
     * The sale type of the complex; "opcional" lets the user pick one in spTypeSell.
     */
    private EnumTypeSell mTypeSell = EnumTypeSell.local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_buy_detail);
        mParentLayout = findViewById(R.id.buy_detail_parent_layout);
        // The cast needs the application class to be CinexoCorpActivity, or it throws
        // ClassCastException.
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        mCinexoCorpActivity.eventInitBuyDetails();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A failed cast or deserialization leaves mSell null, which sends the user to
            // MainActivity just below.
            try {
                mSell = (Compra) extras.getSerializable("buy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Optional; without it the configuration is requested from the server further down.
            if (extras.containsKey("complex_configuration")) {
                mComplexConfig = extras.getParcelable("complex_configuration");
            }
        }

        // Without a purchase there is nothing to sum up.
        if (mSell == null) {
            goToMain();
            return;
        }

        // Done only after the null check, so the early return above never touches the views.
        findViews();
        setupToolbar();

        // The movie title goes along with the analytics event only when the purchase has one.
        if (mSell.getTituloPelicula() != null) {
            mCinexoCorpActivity.eventBuyDetails("nombre_pelicula", mSell.getTituloPelicula());
        }

        // Stored so that an unfinished purchase is resumed here with the same lines.
        DBFirebaseUtil firebase = new DBFirebaseUtil(getApplicationContext());
        firebase.updatePreventa(EnumEstadoWizar.DETALLE_COMPRA.getValor(), mSell);

        // The coupons are chosen again on this screen.
        mSell.setJsonCoupones(new ArrayList<String>());
        // Zeroing the discount keeps it in step with the empty coupon list until setCouponsToSell
        // recomputes both on continue.
        mSell.setDescuentoTotal(0);

        // setupSummary creates mSummaryAdapter, which buildSummary notifies; every later coupon
        // callback depends on it.
        setupSummary();
        setupCoupons();

        // When the configuration has to be fetched, setupTypeSell does not run yet and mTypeSell
        // stays local until the answer arrives.
        if (mComplexConfig != null) {
            setupTypeSell();
        } else {
            syncComplexConfiguration();
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinue();
            }
        });
    }

    private void findViews() {
        rvSummary = findViewById(R.id.rvSummary);
        llCoupons = findViewById(R.id.llCoupons);
        rvCoupons = findViewById(R.id.rvCoupons);
        llRegisterCoupons = findViewById(R.id.llRegisterCoupons);
        tvRegisterCoupons = findViewById(R.id.tvRegisterCoupons);

        llTypeSell = findViewById(R.id.llTypeSell);
        spTypeSell = findViewById(R.id.spTypeSell);
        llDelivery = findViewById(R.id.llDelivery);
        spDay = findViewById(R.id.spDay);
        spHours = findViewById(R.id.spHours);
        etFullName = findViewById(R.id.etFullName);
        etAddress = findViewById(R.id.etAddress);
        etPhone = findViewById(R.id.etPhone);
        cbCash = findViewById(R.id.cbCash);

        llAutocine = findViewById(R.id.llAutocine);
        llResponsible = findViewById(R.id.llResponsible);
        etNameResponsible = findViewById(R.id.etNameResponsible);
        etDniResponsible = findViewById(R.id.etDniResponsible);
        llCompanions = findViewById(R.id.llCompanions);
        etCompanion1 = findViewById(R.id.etCompanion1);
        etCompanion2 = findViewById(R.id.etCompanion2);
        etCompanion3 = findViewById(R.id.etCompanion3);
        llVehicle = findViewById(R.id.llVehicle);
        etPatentVehicle = findViewById(R.id.etPatentVehicle);
        etBrandVehicle = findViewById(R.id.etBrandVehicle);
        etColourVehicle = findViewById(R.id.etColourVehicle);
        etLocationVehicle = findViewById(R.id.etLocationVehicle);
        cbAffidavit = findViewById(R.id.cbAffidavit);
        llLocation = findViewById(R.id.llLocation);
        etLocation = findViewById(R.id.etLocation);

        tvTotal = findViewById(R.id.tvTotalBuy);
        tvOriginalTotal = findViewById(R.id.tvOriginalTotal);
        // Adds strike-through to the paint flags already set, so the pre-coupon total shows
        // crossed out.
        tvOriginalTotal.setPaintFlags(tvOriginalTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        btnContinue = findViewById(R.id.btnContinueBuy);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_buy_detail);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.text_buy_details));
            // Title T with date D gives the subtitle "T - D"; an empty date leaves only the title,
            // and no title leaves no subtitle.
            if (mSell.getTituloPelicula() != null && !mSell.getTituloPelicula().isEmpty()) {
                String subtitle = mSell.getTituloPelicula();
                if (mSell.getFechaHora() != null && !mSell.getFechaHora().isEmpty()) {
                    subtitle += " - " + mSell.getFechaHora();
                }
                toolbar.setSubtitle(subtitle);
            }
            setSupportActionBar(toolbar);
        }
        // Read back after setSupportActionBar; null when no action bar is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }
    }

    protected void paintBackArrow() {
        try {
            // The AppCompat back arrow tinted white; any failure, such as a null drawable or
            // action bar, is only printed and the default arrow stays.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    //region resumen

    private void setupSummary() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSummary.setLayoutManager(layoutManager);
        // Every line is laid out at once, so each coupon line applies its discount to the total.
        rvSummary.setNestedScrollingEnabled(false);
        // This activity is passed in several roles, matching the SummaryAdapter listener
        // interfaces the class implements.
        mSummaryAdapter = new SummaryAdapter(mSell, mSummaryItems, this, this, this, this);
        rvSummary.setAdapter(mSummaryAdapter);
        buildSummary();
    }

    /**
     * One line per tariff and promotional tariff with tickets, per candy item and per applied sale
     * coupon. The total starts from tickets plus candy (ticket coupons of the promotions are
     * already taken off by Compra.getTotal) and the coupon lines lower it while they bind.
     */
    private void buildSummary() {
        // Cleared rather than replaced, because the adapter holds this same list.
        mSummaryItems.clear();

        // Null selections count as none, so a purchase without tariffs still builds.
        ArrayList<SeleccionTarifa> tarifas = mSell.getTarifasElegidas() != null ? mSell.getTarifasElegidas() : new ArrayList<SeleccionTarifa>();
        ArrayList<SeleccionTarifa> promoTarifas = mSell.getPromoTarifasElegidas() != null ? mSell.getPromoTarifasElegidas() : new ArrayList<SeleccionTarifa>();

        for (SeleccionTarifa seleccion : tarifas) {
            // Tariffs with zero quantity or no tariff object are left out.
            if (seleccion.getTarifa() != null && seleccion.getCantidad() > 0) {
                SummaryItem item = new SummaryItem();
                item.setItemType(SummaryItem.Type.TICKET);
                item.setTitle(seleccion.getTarifa().getDescripcion());
                item.setFormat(mSell.getTituloPelicula());
                item.setPrice(seleccion.getTarifa().getPrecio());
                item.setQuantity(seleccion.getCantidad());
                mSummaryItems.add(item);
            }
        }

        for (SeleccionTarifa seleccion : promoTarifas) {
            if (seleccion.getTarifa() != null && seleccion.getCantidad() > 0) {
                double precio = seleccion.getTarifa().getPrecio();
                double descuento = 0;
                Cupon cupon = null;
                // Each coupon's discount is capped at one ticket price, e.g. price 500 with
                // coupons of 300 and 800 gives 300 + 500 = 800. Only the first coupon is attached
                // to the line.
                for (Cupon c : seleccion.getCoupons()) {
                    double valor = c.getDiscount() != null ? c.getDiscount() : 0;
                    descuento += Math.min(valor, precio);
                    if (cupon == null) {
                        cupon = c;
                    }
                }
                SummaryItem item = new SummaryItem();
                item.setItemType(SummaryItem.Type.PROMOTION);
                item.setTitle(seleccion.getTarifa().getDescripcion());
                item.setFormat(mSell.getTituloPelicula());
                item.setPrice(precio);
                item.setQuantity(seleccion.getCantidad());
                item.setDiscount(descuento);
                item.setCoupon(cupon);
                mSummaryItems.add(item);
            }
        }

        // The candy list is iterated directly, so it must not be null; unselected items are
        // skipped.
        for (Item candy : mSell.getListItemsCandy()) {
            if (candy.getQuantitySelect() > 0) {
                SummaryItem item = new SummaryItem();
                item.setItemType(SummaryItem.Type.CANDY);
                item.setTitle(candy.getName());
                item.setFormat(getCandyDetail(candy));
                item.setPrice(candy.getTotalPrice());
                item.setQuantity(candy.getQuantitySelect());
                mSummaryItems.add(item);
            }
        }

        // E.g. tickets 1000, already net of promotion coupons, plus candy 400 give 1400, stored as
        // the original total before any sale coupon.
        mTotalSell = mSell.getTotal() + mSell.getTotalCandy();
        mSell.setOriginalTotal(mTotalSell);
        mSell.setRestarDiscountValue();

        for (Cupon cupon : mCupones) {
            // Only type 0 cards that the user has checked and that are enabled become lines.
            if (cupon.getType() == 0 && cupon.isChecked() && cupon.isEnabled()) {
                SummaryItem item = new SummaryItem();
                item.setItemType(SummaryItem.Type.COUPON);
                item.setTitle(cupon.getMotivo());
                item.setFormat(String.valueOf(cupon.getCodigo()));
                item.setQuantity(1);
                item.setCoupon(cupon);
                mSummaryItems.add(item);
            }
        }

        // Shown before notifying, so with no coupon lines this is already the final total.
        setTotal(mTotalSell);
        mSummaryAdapter.notifyDataSetChanged();
    }

    /**
     * The products of a combo with the preferences chosen for them.
     */
    private String getCandyDetail(Item candy) {
        StringBuilder detail = new StringBuilder();
        for (Product product : candy.getProducts()) {
            // Unnamed products are skipped, so commas fall only between named ones, e.g. Popcorn
            // with "salted" and Soda give "Popcorn (salted), Soda".
            if (product.getName() == null) {
                continue;
            }
            if (detail.length() > 0) {
                detail.append(", ");
            }
            detail.append(product.getName());
            String preferences = product.getPreferenceText();
            if (!preferences.isEmpty()) {
                detail.append(" (").append(preferences.trim()).append(")");
            }
        }
        return detail.toString();
    }

    private void setTotal(double total) {
        tvTotal.setText(getString(R.string.text_buy_total) + MathTools.format2f(total));
    }

    /**
     * Read by SummaryAdapter for the sale coupons.
     */
    public double getTotalSell() {
        return mTotalSell;
    }

    @Override
    public void onUpdateTotalPrice(double total) {
        // Keeps mTotalSell equal to what the adapter computed, since the adapter reads it back
        // through getTotalSell.
        mTotalSell = total;
        setTotal(total);
    }

    @Override
    public void onIncludeCoupons(boolean includes) {
        // Exact double comparison: the crossed-out figure shows only when coupons exist and
        // actually changed the total, e.g. original 1400 against a current 1100.
        if (includes && mSell.getOriginalTotal() != mTotalSell) {
            tvOriginalTotal.setText(getString(R.string.text_total_inicial) + MathTools.format2f(mSell.getOriginalTotal()));
            tvOriginalTotal.setVisibility(View.VISIBLE);
        } else {
            tvOriginalTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Touching a sale coupon line takes the coupon off the purchase.
     */
    @Override
    public void onTouchSummaryItemRequest(List<SummaryItem> items) {
        for (SummaryItem item : items) {
            // The line's isChecked marks the touched coupon; unchecking the Cupon drops it from
            // the next build, since buildSummary adds only checked coupons.
            if (item.getItemType() == SummaryItem.Type.COUPON && item.isChecked() && item.getCoupon() != null) {
                item.getCoupon().setChecked(false);
            }
        }
        buildSummary();
        // Refreshes the strip so the card shows unchecked; the adapter is null when the user is
        // not signed in.
        if (mCouponsAdapter != null) {
            mCouponsAdapter.notifyDataSetChanged();
        }
    }

    //endregion

    //region cupones

    /**
     * The user's sale coupons need a signed-in user; otherwise the login is offered and brings the
     * purchase back here.
     */
    private void setupCoupons() {
        if (Utils.shouldLogIn(getApplicationContext())) {
            llCoupons.setVisibility(View.GONE);
            llRegisterCoupons.setVisibility(View.VISIBLE);
            tvRegisterCoupons.setTextColor(AttrsUtils.getContrastColor(this));
            tvRegisterCoupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuyDetailActivity.this, LoginActivity.class);
                    intent.putExtra("CUPONES_BUY_DETAIL", TAG);
                    intent.putExtra("buy", mSell);
                    intent.putExtra("complex_configuration", mComplexConfig);
                    startActivity(intent);
                }
            });
            return;
        }

        llRegisterCoupons.setVisibility(View.GONE);
        llCoupons.setVisibility(View.VISIBLE);
        rvCoupons.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Cleared before the add card so a repeated setup does not duplicate it.
        mCupones.clear();
        // The last card adds a coupon by code or by scan.
        mCupones.add(new Cupon(1));
        mCouponsAdapter = new CouponsAdapter(mSell, mCupones, this, this, this, this);
        rvCoupons.setAdapter(mCouponsAdapter);

        // Offline, only the add card is shown and no fetch is made.
        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.getCupones(ApplicationData.getRegistrationEmail(getApplicationContext()), mSell.getIdComplejo(), this);
        }
    }

    private boolean isSaleCoupon(Cupon cupon) {
        // A coupon without tipo is never treated as a sale coupon.
        return cupon.getTipo() != null && cupon.getCouponType() == Cupon.Type.VENTA;
    }

    @Override
    public void onResponseCupones(boolean b, CuponesResponse body) {
        // A failed or empty answer keeps the current list; otherwise only sale coupons are kept,
        // with the add card appended last as in setupCoupons.
        if (b && body != null && body.getCupones() != null) {
            ArrayList<Cupon> cupones = new ArrayList<>();
            for (Cupon cupon : body.getCupones()) {
                if (isSaleCoupon(cupon)) {
                    cupones.add(cupon);
                }
            }
            cupones.add(new Cupon(1));
            mCouponsAdapter.swap(cupones);
        }
    }

    @Override
    public void onTouchCouponRequest(List<Cupon> obj) {
        // Any toggle of a coupon card rebuilds the whole summary from mCupones.
        buildSummary();
    }

    @Override
    public void onTouchScanCouponRequest() {
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN_COUPON);
    }

    /**
     * ScanActivity answers the code read in its "token" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and answers without a token are ignored.
        if (requestCode == REQUEST_SCAN_COUPON && resultCode == RESULT_OK && data != null && data.hasExtra("token")) {
            addCouponToUser(data.getStringExtra("token"));
        }
    }

    @Override
    public void onTouchCodeCouponRequest() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_add_coupon);
        // Not cancelable: it closes only through Ok with a code, or Cancel.
        dialog.setCancelable(false);

        final CustomTextInputLayout tiCode = dialog.findViewById(R.id.tiCode);
        final CustomEditText etCode = dialog.findViewById(R.id.etCode);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvOk = dialog.findViewById(R.id.tvOk);
        tvCancel.setTextColor(AttrsUtils.getContrastColor(this));
        tvOk.setTextColor(AttrsUtils.getContrastColor(this));

        // Removes the default window background behind the dialog layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // Blank input, after trimming, keeps the dialog open with an error on the field.
                if (!code.isEmpty()) {
                    addCouponToUser(code);
                    dialog.dismiss();
                } else {
                    tiCode.setError(getString(R.string.empty_field));
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void addCouponToUser(String code) {
        // The code is registered for the stored email and this complex; the answer arrives in
        // onResponseCoupon.
        if (InternetUtils.connected(getApplicationContext())) {
            AddCouponRequest request = new AddCouponRequest();
            request.setComplejo_id(mSell.getIdComplejo());
            request.setCodigo(code);
            request.setEmail(ApplicationData.getRegistrationEmail(getApplicationContext()));
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.addCoupon(this, request);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_sin_conexion, this).showActivityTop();
        }
    }

    /**
     * A new sale coupon joins the list before the add card; a ticket coupon is valid but is used
     * on the tariffs, not here.
     */
    @Override
    public void onResponseCoupon(boolean b, String infoCode, Cupon cupon) {
        if (b && cupon != null) {
            if (!isSaleCoupon(cupon)) {
                CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.valid_coupon_but_disabled, this).showActivityTop(R.color.md_orange_500);
            } else if (Utils.checkContainsCoupons(mCupones, cupon)) {
                CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.coupon_already_be, this).showActivityTop(R.color.md_orange_500);
            } else {
                // Inserted at size - 1 so the add card stays last, e.g. [A, add] becomes [A, B,
                // add].
                mCupones.add(mCupones.size() - 1, cupon);
                mCouponsAdapter.notifyDataSetChanged();
                CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.valid_coupon, this).showActivityTop(R.color.md_green_500);
            }
        } else {
            // On failure the message from the answer is shown, or an empty snackbar when there is
            // none.
            CustomSnackBarUtils.Builder.getInstance().buildActivity(infoCode != null ? infoCode : "", this).showActivityTop(R.color.md_red_500);
        }
    }

    /**
     * Each applied sale coupon travels as the JSON of a CouponRequest whose "descuento" is the
     * amount it takes off; their sum is the discount of the sale.
     */
    private void setCouponsToSell() {
        // Cleared first so pressing continue twice does not send the coupons twice.
        mSell.getJsonCoupones().clear();
        double descuentoTotal = 0;
        Gson gson = new Gson();
        // Read from the summary lines, so only coupons buildSummary accepted (type 0, checked,
        // enabled) are sent.
        for (SummaryItem item : mSummaryItems) {
            if (item.getItemType() == SummaryItem.Type.COUPON && item.getCoupon() != null) {
                Cupon cupon = item.getCoupon();
                // The coupon's own discount is sent as is, e.g. coupons of 200 and 150 give
                // descuentoTotal 350.
                double descuento = cupon.getDiscount() != null ? cupon.getDiscount() : 0;

                CouponRequest request = new CouponRequest();
                request.setComplejo_id(mSell.getIdComplejo());
                // Names and data are parallel lists, so both must keep the order codigo,
                // funcion_id, email, tipo.
                request.getNombresCampos().add("codigo");
                request.getNombresCampos().add("funcion_id");
                request.getNombresCampos().add("email");
                request.getNombresCampos().add("tipo");
                request.getDatosCampos().add(String.valueOf(cupon.getCodigo()));
                request.getDatosCampos().add(String.valueOf(mSell.getCodigoFuncion()));
                request.getDatosCampos().add(ApplicationData.getRegistrationEmail(getApplicationContext()));
                request.getDatosCampos().add("venta");
                request.setNombrePartner("Cupón");
                request.setDescuento(descuento);

                mSell.getJsonCoupones().add(gson.toJson(request));
                descuentoTotal += descuento;
            }
        }
        mSell.setDescuentoTotal(descuentoTotal);
    }

    //endregion

    //region tipo de venta

    private void syncComplexConfiguration() {
        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.getComplexConfiguration(this, mSell.getIdComplejo());
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_sin_conexion, this).showActivityTop();
        }
    }

    @Override
    public void onResponseComplexConfiguration(boolean b, ComplexConfiguration complexConfiguration) {
        // A failure leaves mComplexConfig null, and continue then asks for it again.
        if (b && complexConfiguration != null) {
            mComplexConfig = complexConfiguration;
            setupTypeSell();
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_error_al_sincronizar, this).showActivityTop();
        }
    }

    @Override
    public void onFailure(boolean b, Throwable t) {
        // Shared failure callback; it only informs the user and changes no state.
        CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_error_al_sincronizar, this).showActivityTop();
    }

    /**
     * A local sale asks nothing more. Delivery asks the day and hour of the complex schedules and
     * where to bring it; a drive-in asks the groups the complex marks as visible.
     */
    private void setupTypeSell() {
        EnumTypeSell typeSell = null;
        // A missing or unknown type falls back to a local sale.
        if (mComplexConfig.getTypeSell() != null) {
            typeSell = EnumTypeSell.getEnumTypeSell(mComplexConfig.getTypeSell());
        }
        if (typeSell == null) {
            typeSell = EnumTypeSell.local;
        }

        if (typeSell == EnumTypeSell.opcional) {
            llTypeSell.setVisibility(View.VISIBLE);
            // The first option is shown at once instead of waiting for the spinner's first
            // selection callback.
            final ArrayList<String> options = EnumTypeSell.getOptionsList();
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_item, options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTypeSell.setAdapter(adapter);
            spTypeSell.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Option text is mapped back to the enum; a text that does not match becomes
                    // local in showTypeSell.
                    showTypeSell(EnumTypeSell.getEnumTypeSellBuyDetails(options.get(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            showTypeSell(EnumTypeSell.getEnumTypeSellBuyDetails(options.get(0)));
        } else {
            llTypeSell.setVisibility(View.GONE);
            showTypeSell(typeSell);
        }
    }

    private void showTypeSell(EnumTypeSell typeSell) {
        // Null is taken as local, so mTypeSell is never null when setTypeSellToSell switches on
        // it.
        mTypeSell = typeSell != null ? typeSell : EnumTypeSell.local;
        switch (mTypeSell) {
            case delivery:
                llDelivery.setVisibility(View.VISIBLE);
                llAutocine.setVisibility(View.GONE);
                // Runs each time delivery is shown; it refills only fields that are still empty.
                setupDelivery();
                break;
            case autocine:
                llDelivery.setVisibility(View.GONE);
                llAutocine.setVisibility(View.VISIBLE);
                setupAutocine();
                break;
            default:
                llDelivery.setVisibility(View.GONE);
                llAutocine.setVisibility(View.GONE);
                break;
        }
    }

    private void setupDelivery() {
        final ArrayList<Schedule> schedules = mComplexConfig.getSchedules() != null ? mComplexConfig.getSchedules() : new ArrayList<Schedule>();
        spDay.setAdapter(new DaySpinnerAdapter(this, R.layout.item_sale_day, schedules));
        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a day replaces the hours spinner with that day's hours, or with an empty
                // list when it has none.
                ArrayList<String> hours = schedules.get(position).getHours();
                spHours.setAdapter(new HoursSpinnerAdapter(BuyDetailActivity.this, R.layout.item_sale_hour,
                        hours != null ? hours : new ArrayList<String>()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first day's hours are loaded right away; with no schedules the hours spinner keeps
        // whatever adapter it had.
        if (!schedules.isEmpty()) {
            ArrayList<String> hours = schedules.get(0).getHours();
            spHours.setAdapter(new HoursSpinnerAdapter(this, R.layout.item_sale_hour, hours != null ? hours : new ArrayList<String>()));
        }

        if (TextUtils.isEmpty(etFullName.getText())) {
            // Trimmed so an empty last name leaves just the first name, without a trailing space.
            String name = (ApplicationData.getUserName(getApplicationContext()) + " " + ApplicationData.getUserLastName(getApplicationContext())).trim();
            etFullName.setText(name);
        }
        if (TextUtils.isEmpty(etPhone.getText()) && ApplicationData.getUserPhone(getApplicationContext()) != null) {
            etPhone.setText(ApplicationData.getUserPhone(getApplicationContext()));
        }

        // Cash is offered only when the complex allows it; setTypeSellToSell counts it only while
        // visible.
        cbCash.setVisibility(mComplexConfig.getAllowCash() ? View.VISIBLE : View.GONE);
    }

    private ObligatoryField getObligatoryField() {
        // A missing block becomes a default ObligatoryField, whose flags then decide visibility
        // and requirement.
        return mComplexConfig.getObligatoryField() != null ? mComplexConfig.getObligatoryField() : new ObligatoryField();
    }

    private void setupAutocine() {
        ObligatoryField obligatoryField = getObligatoryField();
        // The visibility methods return the View constant directly.
        llResponsible.setVisibility(obligatoryField.isVisibleResponsible());
        llCompanions.setVisibility(obligatoryField.isVisibleCompanions());
        llVehicle.setVisibility(obligatoryField.isVisibleVehicle());
        cbAffidavit.setVisibility(obligatoryField.isVisibleAffidavit());
        llLocation.setVisibility(obligatoryField.isVisibleLocation());
    }

    /**
     * Marks the empty field and answers false.
     */
    private boolean checkField(CustomEditText editText) {
        // Whitespace-only counts as empty; focus moves to the failing field.
        if (editText.getText() == null || editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.empty_field));
            editText.requestFocus();
            return false;
        }
        return true;
    }

    private String getText(CustomEditText editText) {
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    /**
     * Fills the purchase with the data of its sale type; false while a required field is empty.
     */
    private boolean setTypeSellToSell() {
        // Delivery, drive-in and cash are reset first, so a type changed since the last attempt
        // leaves no old data in the purchase.
        mSell.setTypeSell(mTypeSell);
        mSell.setDelivery(null);
        mSell.setAutocine(null);
        mSell.setUserAllowCash(false);

        switch (mTypeSell) {
            case delivery: {
                // Short-circuit: only the first empty field gets the error and the focus.
                if (!checkField(etFullName) || !checkField(etAddress) || !checkField(etPhone)) {
                    return false;
                }
                Delivery delivery = new Delivery();
                // The day adapter holds Schedule objects and the hours adapter Strings, hence the
                // casts.
                Schedule schedule = (Schedule) spDay.getSelectedItem();
                if (schedule != null) {
                    delivery.setDay(schedule.getDay());
                    delivery.setDate(schedule.getDate());
                }
                if (spHours.getSelectedItem() != null) {
                    delivery.setHours((String) spHours.getSelectedItem());
                }
                delivery.setFullName(getText(etFullName));
                delivery.setAddress(getText(etAddress));
                delivery.setPhone(getText(etPhone));
                mSell.setDelivery(delivery);
                mSell.setUserAllowCash(cbCash.getVisibility() == View.VISIBLE && cbCash.isChecked());
                break;
            }
            case autocine: {
                ObligatoryField obligatoryField = getObligatoryField();
                // A group's fields are required only when the complex marks it obligatory;
                // companions need only the first one.
                if (obligatoryField.isObligatoryResponsible() && (!checkField(etNameResponsible) || !checkField(etDniResponsible))) {
                    return false;
                }
                if (obligatoryField.isObligatoryCompanions() && !checkField(etCompanion1)) {
                    return false;
                }
                if (obligatoryField.isObligatoryVehicle() && (!checkField(etPatentVehicle) || !checkField(etBrandVehicle)
                        || !checkField(etColourVehicle) || !checkField(etLocationVehicle))) {
                    return false;
                }
                if (obligatoryField.isObligatoryLocation() && !checkField(etLocation)) {
                    return false;
                }
                if (obligatoryField.isObligatoryAffidavit() && !cbAffidavit.isChecked()) {
                    CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.sale_msg_declaracion_jurada, this).showActivityTop();
                    return false;
                }
                Autocine autocine = new Autocine();
                // Values are copied only from visible groups, so hidden fields are never sent even
                // if filled.
                if (llResponsible.getVisibility() == View.VISIBLE) {
                    autocine.setNameResponsible(getText(etNameResponsible));
                    autocine.setDniResponsible(getText(etDniResponsible));
                }
                if (llCompanions.getVisibility() == View.VISIBLE) {
                    autocine.setCompanion1(getText(etCompanion1));
                    autocine.setCompanion2(getText(etCompanion2));
                    autocine.setCompanion3(getText(etCompanion3));
                }
                if (llVehicle.getVisibility() == View.VISIBLE) {
                    autocine.setPatentVehicle(getText(etPatentVehicle));
                    autocine.setBrandVehicle(getText(etBrandVehicle));
                    autocine.setColourVehicle(getText(etColourVehicle));
                    autocine.setLocationVehicle(getText(etLocationVehicle));
                }
                if (llLocation.getVisibility() == View.VISIBLE) {
                    autocine.setLocation(getText(etLocation));
                }
                mSell.setAutocine(autocine);
                break;
            }
            default:
                break;
        }
        return true;
    }

    //endregion

    //region pago

    private void onClickContinue() {
        if (!InternetUtils.connected(getApplicationContext())) {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_sin_conexion_largo, this).showActivityTop();
            return;
        }
        // Without a configuration there are no gateways; the request is made again and the user
        // must press once more.
        if (mComplexConfig == null) {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_error_al_sincronizar, this).showActivityTop();
            syncComplexConfiguration();
            return;
        }
        // The sale-type data and then the coupons are written into mSell before a gateway is
        // chosen.
        if (!setTypeSellToSell()) {
            return;
        }
        setCouponsToSell();

        final ArrayList<PaymentGateway> gateways = new ArrayList<>();
        // Gateways without a name are dropped; a single one opens directly, several open a chooser
        // whose indexes follow this list.
        if (mComplexConfig.getPaymentGateways() != null) {
            for (PaymentGateway gateway : mComplexConfig.getPaymentGateways()) {
                if (gateway.getGateway() != null) {
                    gateways.add(gateway);
                }
            }
        }

        if (gateways.isEmpty()) {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.sale_msg_sin_pasarela, this).showActivityTop();
        } else if (gateways.size() == 1) {
            goToPay(gateways.get(0));
        } else {
            String[] names = new String[gateways.size()];
            for (int i = 0; i < gateways.size(); i++) {
                names[i] = gateways.get(i).getGateway();
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sale_title_pasarela)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToPay(gateways.get(which));
                        }
                    })
                    .show();
        }
    }

    /**
     * The web checkout gateways (cinexo, checkout_cinexo) pay in ViewPagarActivity; the others in
     * PayerActivity, which reserves and then takes the payment.
     */
    private void goToPay(PaymentGateway gateway) {
        Bundle b = sellExtras(mSell);
        b.putParcelable("complex_configuration", mComplexConfig);
        b.putParcelable("pasarela_pago", gateway);

        Intent intent;
        // Web checkout gateways are tested first, so a name known to both enums goes to
        // ViewPagarActivity.
        if (EnumPasarelaPago.getEnumViewPagar(gateway.getGateway()) != null) {
            intent = new Intent(this, ViewPagarActivity.class);
        } else if (EnumPasarelaPago.getEnumPasarela(gateway.getGateway()) != null) {
            intent = new Intent(this, PayerActivity.class);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.sale_msg_sin_pasarela, this).showActivityTop();
            return;
        }
        intent.putExtras(b);
        mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
        startActivity(intent);
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opened again by the payment, a resumed sale or the login in a cleared task, leaving goes to
     * MainActivity instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        mCinexoCorpActivity.eventCloseBuyDetails();
        // Read before super, which finishes the activity.
        boolean root = isTaskRoot();
        super.onBackPressed();
        if (root) {
            goToMain();
        }
    }

    private void goToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Also ends this screen when onCreate found no purchase.
        finish();
    }

    /** The purchase and its figures, as the payment screens read them. */
    public static Bundle sellExtras(Compra compra) {
        // Keys and formats are the ones the payment screens read; amounts travel as strings,
        // except descuento, a double.
        Bundle b = new Bundle();
        b.putSerializable("buy", compra);
        b.putInt("cant_entradas", compra.cantidadTotalEntradas());
        b.putStringArrayList("cant_entradas_array", compra.getArrayCantidadTarifas());
        b.putStringArrayList("tarifas", compra.getArrayTarifas());
        b.putString("butacas_elegidas", compra.getArrayButacas());
        b.putString("total_monto_entradas", String.valueOf(compra.getTotal()));
        b.putString("id_funcion", String.valueOf(compra.getCodigoFuncion()));
        b.putString("email_comprador", compra.getEmail());
        b.putString("titulo_pagar", compra.getTituloPelicula());
        b.putString("fecha_pagar", compra.getFechaHora());
        b.putInt("cod_pelicula", compra.getCodigoPelicula());
        b.putString("complejo_id", String.valueOf(compra.getIdComplejo()));
        b.putString("total_candy", String.valueOf(compra.getTotalCandy()));
        b.putStringArrayList("promociones_ARRAY", compra.getArrayPromociones());
        b.putStringArrayList("promociones", compra.getJsonPromociones());
        b.putStringArrayList("cupones", compra.getJsonCoupones());
        // The sum set by setCouponsToSell; zero if it never ran, since onCreate resets it.
        b.putDouble("descuento", compra.getDescuentoTotal());
        return b;
    }

}
