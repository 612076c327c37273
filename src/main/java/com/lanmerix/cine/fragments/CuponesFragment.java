/*
 * Shows the signed-in user's coupons for the selected cinema complex in a cycling pager, and lets
 * the user add a coupon by typing a code or scanning a barcode with the camera. onActivityCreated
 * binds the views and, when online, asks SyncUtils for the coupons. The answer comes back in
 * onResponseCupones, which stores the list and builds the UI through setupUI. Both ways of adding
 * a coupon build an AddCouponRequest and send it through addCouponToUser; the result arrives in
 * onResponseCoupon, which appends the coupon and rebuilds the pager. The detector thread, the UI
 * thread and short timer threads share the isRequested and lastToken flags, which hold back
 * repeated requests for five seconds.
 */
package com.lanmerix.cine.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ICouponResponse;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.adapters.CuponesAdapter;
import com.lanmerix.cine.views.adapters.HorizontalPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CuponesFragment extends Fragment
        implements ISyncCupones, IDataFinder, EasyPermissions.PermissionCallbacks, ICouponResponse {

    /**
     * Complex whose coupons are fetched; it is set only through setData, and while it is null
     * syncCupones sends no request.
     */
    private Complejo                    mComplejo;
    /**
     * Searched by findPelicula, and mFunciones by findFuncion; neither list is null-checked, so
     * setData must supply both before any lookup.
     */
    private ArrayList<Pelicula>         mPeliculas;
    private ArrayList<Funcion>          mFunciones;
    private RecyclerView                mRvCupones;
    /**
     * onStop cancels this task if it is still running.
     */
    private AsyncTask                   mCurrentTask;
    private SwipeRefreshLayout          mSwipeRefreshLayout = null;
    private CuponesAdapter              mAdapter;
    /**
     * Backs the pager: each sync response replaces this list, and onResponseCoupon appends newly
     * added coupons to it.
     */
    private ArrayList<Cupon>            mCupones = new ArrayList<>();
    private TextView                    mTvEmpty;
    /**
     * Set by refreshCupones so that the next sync response swaps data instead of rebuilding the
     * UI; onResponseCupones clears it.
     */
    private boolean                     mIsRefresh = false;
    private String                      mEmail = "";
    private FloatingActionButton        fabCode, fabScan, fabAdd;
    private Animation fabOpenAnim, fabCloseAnim, fabClockAnim, fabAnticlockAnim;
    /**
     * True while the code and scan buttons are expanded; the main button toggles it and dismissFab
     * resets it.
     */
    private Boolean                     isOpen = false;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 51;
    private LinearLayout                lyScan;
    private SurfaceView                 cameraView;
    private CameraSource                cameraSource;
    /**
     * A scanned value equal to lastToken is ignored, and lastToken is cleared five seconds after
     * it is set, so scanning the same code twice within five seconds sends it only once.
     */
    private String                      currentToken = "";
    private String                      lastToken = "";
    private MaterialButton btExit;
    private LinearLayout mParentLayout;
    private CustomTextView              tvCode, tvScan;
    private Dialog                      myDialog;
    /**
     * True from the moment an add request is sent until five seconds after its response; while it
     * is true, setRequest drops scanned codes, but the typed-code dialog calls addCouponToUser
     * directly without checking it.
     */
    private boolean                     isRequested;
    private HorizontalInfiniteCycleViewPager horizontalInfiniteCycleViewPager;
    private ViewPager                       mViewPager;

    /**
     * Keeps the given references as they are; later changes to these lists are seen by the
     * lookups.
     */
    public void setData(Complejo complejo, ArrayList<Pelicula> p, ArrayList<Funcion> f) {
        mComplejo = complejo;
        mPeliculas = p;
        mFunciones = f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cupones, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEmail = com.lanmerix.cine.data.ApplicationData.getRegistrationEmail(getActivity());
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_cupones);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // The pull gesture is disabled, but setRefreshing still shows the spinner during syncs and
        // add requests.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCupones();
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // init must run before setupUI or showEmpty, because both use the views and animations it
        // binds.
        init();

        if (InternetUtils.connected(getActivity())) {
            // On the online path the UI is built later, when onResponseCupones arrives.
            syncCupones();
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(),
                            getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
            // Offline, setupUI runs with the current list, which starts empty, so the empty text
            // shows and the buttons still get their listeners.
            setupUI();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseCupones(boolean success, CuponesResponse response) {

        // A successful reply with a null list is treated like a failure and leaves an empty list.
        if (success && response.getCupones() != null) {
            mCupones = response.getCupones();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mCupones = new ArrayList<>();
        }

        // A refresh only swaps the data into mAdapter; the first response builds the whole UI
        // through setupUI.
        if (mIsRefresh) {
            mIsRefresh = false;
            mAdapter.swap(mCupones);
        }else {
            setupUI();
        }
    }

    /**
     * Binds views and loads the four button animations; getView must be non-null, which holds
     * after onCreateView.
     */
    private void init() {
        horizontalInfiniteCycleViewPager = getView().findViewById(R.id.rv_cupones);
        mTvEmpty = getView().findViewById(R.id.tv_empty_cupones);
        lyScan = getView().findViewById(R.id.lyScan);
        cameraView = getView().findViewById(R.id.camera_view);
        btExit = getView().findViewById(R.id.btExit);
        mParentLayout = getView().findViewById(R.id.mParentLayout);

        fabAdd = getView().findViewById(R.id.fabAdd);
        fabCode = getView().findViewById(R.id.fabCode);
        fabScan = getView().findViewById(R.id.fabScan);
        tvCode = getView().findViewById(R.id.tvCodeLabel);
        tvScan = getView().findViewById(R.id.tvScanLabel);

        fabCloseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
        fabOpenAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
        fabClockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_rotate_clock);
        fabAnticlockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_rotate_anticlock);

        fabAdd.setScaleType(ImageView.ScaleType.CENTER);
        fabCode.setScaleType(ImageView.ScaleType.CENTER);
        fabScan.setScaleType(ImageView.ScaleType.CENTER);

    }

    private void setupUI() {
        // The sync reply can arrive after the fragment has left its activity, so nothing is
        // touched then.
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        // An empty list shows the empty text; otherwise the pager gets an adapter.
        if (mCupones.isEmpty())
            showEmpty(true);
        else
            setViewPager();


        // setOnClickListener replaces any earlier listener, so repeated setupUI calls do not stack
        // handlers.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing animates the labels and small buttons out, rotates the main button back
                // and makes the hidden buttons unclickable; opening does the reverse.
                if (isOpen) {

                    tvCode.startAnimation(fabCloseAnim);
                    tvScan.startAnimation(fabCloseAnim);
                    fabCode.startAnimation(fabCloseAnim);
                    fabScan.startAnimation(fabCloseAnim);
                    fabAdd.startAnimation(fabAnticlockAnim);
                    fabCode.setClickable(false);
                    fabScan.setClickable(false);
                    isOpen = false;
                } else {

                    tvCode.startAnimation(fabOpenAnim);
                    tvScan.startAnimation(fabOpenAnim);
                    fabCode.startAnimation(fabOpenAnim);
                    fabScan.startAnimation(fabOpenAnim);
                    fabAdd.startAnimation(fabClockAnim);
                    fabCode.setClickable(true);
                    fabScan.setClickable(true);
                    isOpen = true;
                }
            }
        });

        fabCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCouponDialog();

            }
        });

        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning first goes through the camera permission check, which opens the scanner
                // only once permission is held.
                requestPermissions();
            }
        });

    }

    private void setViewPager() {
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        // A new adapter is built on every call, so after an added coupon the pager shows the whole
        // current mCupones list.
        horizontalInfiniteCycleViewPager.setAdapter(new HorizontalPagerAdapter(getContext(), mCupones));
        showEmpty(false);
    }

    private void refreshCupones() {
        //No sincronizo si no hay internet
        if (InternetUtils.connected(getActivity())) {
            // onResponseCupones reads this flag to choose between an adapter swap and a full
            // setupUI.
            mIsRefresh = true;
            syncCupones();
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(),
                            getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Besides toggling the pager and the empty text, it always stops the spinner, in both
     * branches.
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            horizontalInfiniteCycleViewPager.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        }
        else {
            horizontalInfiniteCycleViewPager.setVisibility(View.VISIBLE);
            mTvEmpty.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showLoggedOut() {
        // Replaces the empty-state text; visibility is left to showEmpty.
        mTvEmpty.setText(getResources().getString(R.string.cupones_logged_out));
    }

    @Override
    public Pelicula findPelicula(int codigo) {
        // Linear search that returns the first movie with a matching code, or null when none
        // matches.
        for (Pelicula pelicula : mPeliculas) {
            if (pelicula.getCodigo() == codigo)
                return pelicula;
        }
        return null;
    }

    @Override
    public Funcion findFuncion(int idWeb) {
        // Same search as findPelicula, matched on idWeb instead.
        for (Funcion funcion : mFunciones) {
            if (funcion.getIdWeb() == idWeb)
                return funcion;
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) may interrupt the running task; a task that has not started or has finished
        // is left alone.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    private void syncCupones() {
        SyncUtils syncUtils = new SyncUtils(getActivity());
        // Without a complex no request is made, so no onResponseCupones follows this call.
        if (mComplejo != null)
            syncUtils.getCupones(ApplicationData.getRegistrationEmail(requireContext()), mComplejo.getIdUltracine(),this);
    }

    private void showCouponDialog() {

        // Final so that the OK listener below can fill in the code and email later.
        final AddCouponRequest addCouponRequest = new AddCouponRequest();

        Gson gson = new Gson();
        // The complex id comes from the stored current complex as JSON, not from mComplejo; if
        // nothing is stored, the id stays unset.
        String complex = ApplicationData.getComplejoActual(requireContext());

        if(!complex.isEmpty()){
            addCouponRequest.setComplejo_id(gson.fromJson(complex, Complejo.class).getIdUltracine());
        }

        myDialog = new Dialog(getActivity());
        myDialog.setContentView(R.layout.dialog_add_coupon);
        // Not cancelable, so only Cancel or a non-blank OK closes the dialog.
        myDialog.setCancelable(false);

        final CustomTextInputLayout tiCode = myDialog.findViewById(R.id.tiCode);
        final CustomEditText etCode = myDialog.findViewById(R.id.etCode);
        final TextView tvCancel = myDialog.findViewById(R.id.tvCancel);
        final TextView tvOk = myDialog.findViewById(R.id.tvOk);

        tvCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        tvOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the error shown for an empty field.
                tiCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Transparent window background, so only the layout's own shape is drawn.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        tvOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        tvCancel.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is trimmed, so input made only of spaces counts as empty and shows the
                // field error instead of sending.
                String code = etCode.getText().toString().trim();

                if(!code.isEmpty()){
                   addCouponRequest.setCodigo(code);
                   addCouponRequest.setEmail(ApplicationData.getRegistrationEmail(requireContext()));
                   addCouponToUser(addCouponRequest);
                    myDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(true);
                }else {
                    tiCode.setError(setFieldError(getResources().getString(R.string.empty_field)));
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Wraps the message in a span that applies the asset font to the whole text; the font is
     * loaded from assets on every call.
     */
    private SpannableString setFieldError(String errorField){

        SpannableString spannableStringError = new SpannableString(errorField);
        spannableStringError.setSpan(new FontSpan(Typeface.createFromAsset(getContext().getAssets(),"Product Sans Regular.ttf")), 0, spannableStringError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // typeFace the text
        return spannableStringError;

    }

    /**
     * Swaps the coupon list for the scanner layout and builds a detector for all barcode formats.
     * The camera starts only when the preview surface is created and permission is held, and it
     * stops when that surface is destroyed.
     */
    private void initQR() {

        lyScan.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The requested 1600x1024 preview size is a request; CameraSource picks a supported size
        // close to it.
        cameraSource = new CameraSource.Builder(requireContext(), barcodeDetector)
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true).build();

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click already runs on the UI thread, so this Runnable runs at once; it
                // restores the coupon list view.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyScan.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // From API 23 the camera permission is checked at runtime; if it is missing,
                    // the preview stays blank and no exception is raised.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }

                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    // A failed start is only logged, and the scanner stays open with no preview.
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        // Detections arrive on the detector's own thread, which is why view changes below go
        // through runOnUiThread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                if (barcodes.size() > 0) {

                    // Only the first barcode of a frame is used; any others are ignored.
                    currentToken = barcodes.valueAt(0).displayValue;

                    if (!currentToken.equals(lastToken)) {

                        lastToken = currentToken;

                        Log.i("currentToken", currentToken);

                        // Runs on the detector thread; addCouponToUser posts its view changes back
                        // to the UI thread.
                        setRequest(currentToken);

                        // Closes the button menu and returns to the coupon list once a new code is
                        // read.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissFab();
                                lyScan.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // Nothing calls notify on this Runnable, so wait just times out after 5000
                        // ms and then clears lastToken; if the thread is interrupted, lastToken
                        // keeps the old value until a different code is scanned.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    synchronized (this) {
                                        this.wait(5000);
                                        lastToken = "";
                                    }

                                } catch (InterruptedException e) {
                                    Log.e("Error", "Waiting didn't work!!");
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    /**
     * Same steps as the closing branch of the main button's click handler, reused after a scan.
     */
    private void dismissFab(){
        tvCode.startAnimation(fabCloseAnim);
        tvScan.startAnimation(fabCloseAnim);
        fabCode.startAnimation(fabCloseAnim);
        fabScan.startAnimation(fabCloseAnim);
        fabAdd.startAnimation(fabAnticlockAnim);
        fabCode.setClickable(false);
        fabScan.setClickable(false);
        isOpen = false;
    }

    /**
     * Builds the same request as the dialog, with the stored complex id, the code and the
     * registered email.
     */
    private void setRequest(String codigo) {
        AddCouponRequest addCouponRequest = new AddCouponRequest();

        Gson gson = new Gson();
        String complex = ApplicationData.getComplejoActual(requireContext());
        if(!complex.isEmpty()){
            addCouponRequest.setComplejo_id(gson.fromJson(complex, Complejo.class).getIdUltracine());

        }
        addCouponRequest.setCodigo(codigo);
        addCouponRequest.setEmail(ApplicationData.getRegistrationEmail(requireContext()));
        // Scans arriving while a request is pending or cooling down are dropped here.
        if(!isRequested){
            addCouponToUser(addCouponRequest);
        }
    }

    private void addCouponToUser(AddCouponRequest addCouponRequest) {

        if (InternetUtils.connected(getContext())) {
            // Set before sending, so scans that arrive while the reply is pending are dropped by
            // setRequest.
            isRequested = true;
            SyncUtils addCouponUtils = new SyncUtils(getContext());
            addCouponUtils.addCoupon(this, addCouponRequest);

            // Called from both the UI thread and the detector thread; on the UI thread,
            // runOnUiThread runs the Runnable at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

        } else {
            // Nothing was sent, so the gate reopens at once and the next scan can try again.
            isRequested = false;
            // A scan also lands here, on the detector thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomSnackBarUtils.Builder.getInstance()
                            .buildFragment(R.string.msg_sin_conexion, getActivity(),
                                    getView(), requireContext())
                            .showFragmentMultipleBarTop(2);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        // With the permission already held the scanner opens now; otherwise the system asks with
        // the rationale text and request code 51, and the answer returns through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            initQR();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.camera_request),
                    MY_PERMISSIONS_REQUEST_CAMERA, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // requestCode is not checked; camera is the only permission this fragment requests.
        initQR();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // A denial only shows a toast, and the scanner stays closed.
        Toast.makeText(getContext(), getString(R.string.camera_permissions_denied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseCoupon(boolean success, String message, Cupon cupon) {

        if(success){

            // Utils.checkContainsCoupons decides what counts as a duplicate; a duplicate leaves
            // the list unchanged and shows an orange bar, while a new coupon is appended and a
            // green bar shows.
            if(Utils.checkContainsCoupons(mCupones,cupon)){

                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.coupon_already_be, getActivity(),
                                getView(), requireContext())
                        .showFragmentMultipleBarTop(R.color.md_orange_500, 2);

            }else {
                mCupones.add(cupon);
                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.valid_coupon, getActivity(),
                                getView(), requireContext())
                        .showFragmentMultipleBarTop( R.color.md_green_500, 2);
            }

            // The pager is rebuilt in both success cases, which also hides the empty text if the
            // list was empty before.
            setViewPager();

        }else {
            // On failure, the message from the response is shown in a red bar.
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(message, getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(R.color.md_red_500, 2);
        }

        // After any reply, success or failure, scans stay blocked for five more seconds; nothing
        // notifies this monitor, so wait simply times out.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    synchronized (this) {
                        this.wait(5000);
                        isRequested = false;
                    }

                } catch (InterruptedException e) {
                    Log.e("Error", "Waiting didn't work!!");
                    e.printStackTrace();
                }
            }
        }).start();
        // The spinner started by addCouponToUser or the dialog stops once the reply is handled.
        mSwipeRefreshLayout.setRefreshing(false);

    }
}
