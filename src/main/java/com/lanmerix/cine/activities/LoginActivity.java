/*
 * Runs the login screen. A logo animation first reveals the login box, and from there the user can
 * sign in with Google or Facebook, sign out, or skip ahead to the main screen or to a pending
 * purchase. A successful sign-in writes the profile into ApplicationData and then asks SyncUtils
 * whether the email belongs to a client. SyncUtils answers through onResponse, which records the
 * client flag and then routes onward, shows the error view, or opens a registration dialog or
 * screen. When a notification named a target screen, startMain first syncs movies and showtimes,
 * and onResponse opens that screen only after both syncs have succeeded.
 */
package com.lanmerix.cine.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.dialog.DialogClientEmailRegister;
import com.lanmerix.cine.dialog.DialogClientRegister;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so it can receive Google API connection failures,
 * asynchronous SyncUtils results (onResponse plus getContext), and button callbacks from both
 * registration dialogs. All of these flow back into the same few navigation helpers: switchVistas,
 * startMain, startBuyDetails and startRegisterClient.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, IRespuestaAsincrona,
        DialogClientRegister.IDialogListener, DialogClientEmailRegister.IDialogListener {

    private static final String TAG = "LoginActivity";
    /*VARIABLES FACEBOOK*/
    private static final String EMAIL = "email";
    /**
     * The rerequest auth type makes Facebook ask again for permissions the user declined earlier,
     * such as email, instead of silently leaving them out.
     */
    private static final String AUTH_TYPE = "rerequest";
    private static final String USER_PROFILE = "public_profile";
    /**
     * Request code passed to FacebookSdk.sdkInitialize. onActivityResult forwards results carrying
     * this code to callbackManagerFacebook, which then invokes the FacebookCallback registered in
     * onCreate.
     */
    private static final int FACEBOOK_SING_IN = 64206;
    /**
     * Request code for the Google sign-in intent. onActivityResult matches it before parsing the
     * result with GoogleSignInApi.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Stored through setLoginWith and compared in switchVistas to decide which provider's sign-out
     * button to show. The same value is also the label passed to eventLogin and eventLoginFailure.
     */
    private final String LOGIN_GOOGLE = "login_google";
    private final String LOGIN_FACEBOOK = "login_facebook";
    /**
     * Receives Facebook login results that onActivityResult forwards to it. singOutFacebook
     * replaces it with a fresh instance.
     */
    private CallbackManager callbackManagerFacebook;
    /**
     * Auto-managed by this activity through enableAutoManage, so its connection follows the
     * activity lifecycle. signIn and signOutGoogle both require it.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private LinearLayout mBtnSkipLogin = null;
    private View mProgressBar = null, mView = null, mSignOutAndDisconnect = null;
    private CustomButton mBtnSignOutGoogle = null;
    private TextView mTvText = null, mTvSkip = null;
    /**
     * Set from the mostrar_msg_compras extra. When true, the intro text is replaced with the
     * purchase login message.
     */
    private boolean mMostrarMsgCompra = false;
    /**
     * Only used behind null checks, to stop a refresh indicator when the device is offline.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private View mViewError = null, mViewVacio = null;
    /**
     * Target screen name taken from the FIREBASE_ACTIVITY extra. A non-null value switches
     * startMain and onResponse into the sync-first-then-open path.
     */
    private String firebaseActivity = null;
    /**
     * Set in onResponse when the PELICULAS and FUNCIONES results succeed. The target screen opens
     * only once both are true, whichever result arrives first.
     */
    private boolean syncPeliculas = false, syncFunciones = false;
    private LoginButton loginManagerButtonFacebook;
    private FrameLayout frameLayoutSignInFacebook;
    /**
     * The Application object cast to its concrete type, used to report login and login-failure
     * events. It is assigned at the end of onCreate, which is before any button or SDK callback
     * can run.
     */
    private CinexoCorpActivity mCinexoCorpActivity;
    /**
     * Created in onActivityResult. startMain shows it before starting the notification syncs, and
     * onResponse dismisses it when both syncs have reported.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Non-null when the screen is opened from a purchase flow through the CUPONES_BUY_DETAIL
     * extra. In that case both the skip button and startMain go to startBuyDetails instead of
     * MainActivity.
     */
    private String buy_detail = null;
    private CustomMaterialButton signInButtonGoogle, singInButtonFacebook;
    private CustomButton singOutButtonFacebook;
    /**
     * Purchase carried through login and passed on to BuyDetailActivity. Together with
     * complexConfiguration it must be non-null for startBuyDetails to navigate.
     */
    private Compra mSell = null;
    private ComplexConfiguration complexConfiguration = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView, otherwise the inflated views would keep the
        // theme the activity started with.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_login);
        context = this;
        if (getIntent().hasExtra("FIREBASE_ACTIVITY"))
            firebaseActivity = getIntent().getStringExtra("FIREBASE_ACTIVITY");
        // Purchase extras are read only when CUPONES_BUY_DETAIL is present. If the "buy" cast
        // fails, the error is logged and mSell stays null, and startBuyDetails then does nothing.
        if( getIntent().hasExtra("CUPONES_BUY_DETAIL") ) {
            buy_detail = getIntent().getStringExtra("CUPONES_BUY_DETAIL");
            try {
                mSell = (Compra) getIntent().getExtras().getSerializable("buy");
            }catch (Exception e){
                Log.d("===========>", e.getMessage());
            }

            if( getIntent().getExtras().containsKey("complex_configuration") )
                complexConfiguration = getIntent().getExtras().getParcelable("complex_configuration");
        }

        // The user counts as signed in when a non-empty registration email is stored.
        // clearSessionData writes "" on sign-out, so this check reads false on the next launch.
        String email = ApplicationData.getRegistrationEmail(getApplicationContext());
        boolean signedIn = email != null && !email.isEmpty();

        if (getIntent().hasExtra("mostrar_msg_compras")) {
            mMostrarMsgCompra = getIntent().getBooleanExtra("mostrar_msg_compras", false);
        }

        final RelativeLayout loginBox = (RelativeLayout) findViewById(R.id.LoginBox);
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        mBtnSkipLogin = (LinearLayout) findViewById(R.id.btn_skip_login);
        mView = findViewById(R.id.view_content);
        mProgressBar = findViewById(R.id.progress_bar);
        mSignOutAndDisconnect = findViewById(R.id.sign_out_and_disconnect);
        mTvText = (TextView) findViewById(R.id.tv_text);
        mBtnSignOutGoogle = (CustomButton) findViewById(R.id.btn_sign_out);
        mTvSkip = (TextView) findViewById(R.id.link_signup);
        mTvSkip.setText(R.string.skip_login);
        mViewError = findViewById(R.id.error_view);

        // The SDK is initialized with the Facebook request code before the callback manager and
        // the LoginButton are set up, so they can be used with it.
        FacebookSdk.sdkInitialize(getApplicationContext(), FACEBOOK_SING_IN);
        callbackManagerFacebook = CallbackManager.Factory.create();

        loginManagerButtonFacebook = (LoginButton) findViewById(R.id.login_facebook);
        // Asks for the email and public profile permissions. WEB_VIEW_ONLY forces the Facebook
        // login into a web view rather than any installed app.
        loginManagerButtonFacebook.setReadPermissions(Arrays.asList(EMAIL, USER_PROFILE));
        loginManagerButtonFacebook.setAuthType(AUTH_TYPE);
        loginManagerButtonFacebook.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

        // The visible Facebook button is a custom button. onClickFacebookButton forwards its click
        // to the LoginButton above, which holds the registered callback and permissions.
        singInButtonFacebook = (CustomMaterialButton) findViewById(R.id.login_button_facebook);
        singOutButtonFacebook = (CustomButton) findViewById(R.id.logout_button_facebook);
        frameLayoutSignInFacebook = (FrameLayout) findViewById(R.id.FrameLayoutSigIn);

        if (mMostrarMsgCompra) {
            mTvText.setText(getResources().getString(R.string.msg_login_compra));
        }

        // The login box stays hidden until the logo's translate animation ends. It then fades in,
        // and if the user is already signed in, switchVistas(true) swaps in the sign-out controls
        // for the stored provider.
        loginBox.setVisibility(View.GONE);
        final Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loginBox.setVisibility(View.VISIBLE);
                final Animation fadeIn = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade);
                loginBox.startAnimation(fadeIn);
                // signedIn was captured when onCreate ran, so the view shown reflects the stored
                // email at creation time, not at the moment the animation ends.
                if (signedIn)
                    switchVistas(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logo.startAnimation(translate);
        // With a pending purchase, skipping resumes the purchase. Otherwise it stores 1 through
        // setVisitasDesdeLogin and starts MainActivity with NEW_TASK and CLEAR_TASK, so Back does
        // not return to this screen.
        mBtnSkipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( buy_detail != null )
                    startBuyDetails();
                else{
                    ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 1);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PLUS_LOGIN))
                .requestScopes(new Scope(Scopes.PLUS_ME))
                .requestEmail()
                .build();


        // On success the callback shows progress and fetches the Graph profile. Cancel and error
        // both restore the signed-out view, but only cancel reports a login-failure event.
        loginManagerButtonFacebook.registerCallback(callbackManagerFacebook, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                showProgress(true);
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                mCinexoCorpActivity.eventLoginFailure(LOGIN_FACEBOOK);
                switchVistas(false);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                switchVistas(false);
            }
        });

        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The custom Google button starts the sign-in intent. Its result comes back through
        // onActivityResult with RC_SIGN_IN.
        signInButtonGoogle = (CustomMaterialButton) findViewById(R.id.sign_in_button);
        signInButtonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // Both sign-out buttons show progress first. Each provider's asynchronous callback then
        // clears the session data, hides progress and switches back to the signed-out view.
        mBtnSignOutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true);
                signOutGoogle();
            }
        });
        singOutButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                singOutFacebook();
            }
        });

        // The cast succeeds only if the manifest's application class is CinexoCorpActivity;
        // otherwise it throws ClassCastException here.
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();

        CinexoCorpMessagingService.clearNotification(this);
    }

    /**
     * Acts only for the custom Facebook sign-in button. performClick on the LoginButton starts the
     * SDK login with the permissions and behavior set in onCreate.
     */
    public void onClickFacebookButton(View view) {
        if ( view == singInButtonFacebook) {
            loginManagerButtonFacebook.performClick();
        }
    }

    /**
     * Issues an asynchronous Graph "me" request, using the new token, for id, name, email, large
     * picture and first and last name. On success the parsed fields go to userDataLoginFacebook. A
     * JSON error goes to its failure branch, and a response error shows a failure and continues to
     * startMain.
     */
    private void handleFacebookAccessToken(LoginResult loginResult) {
        Log.d(TAG, "handleFacebookAccessToken:" + loginResult);
        Bundle params = new Bundle();
        params.putString("fields", "id, name , email , picture.type(large), first_name, last_name");
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d(TAG, "onCompleted:" + response.getJSONObject());
                        if (response.getError() == null) {
                            try {
                                // The picture URL and name are required, so a missing one throws
                                // JSONException and leads to the failure path. Email may be
                                // absent, for example when that permission is declined, and first
                                // and last names fall back to "" through optString.
                                Uri imgPerfil = Uri.parse(object.getJSONObject("picture").getJSONObject("data").getString("url"));
                                String name = object.getString("name");
                                String email = object.has("email") ? object.getString("email") : null;
                                String userName = object.optString("first_name");
                                String userLastName = object.optString("last_name");
                                // The Facebook login event is reported as soon as the profile
                                // parses, before it is known whether the user is a client.
                                mCinexoCorpActivity.eventLogin(LOGIN_FACEBOOK);
                                userDataLoginFacebook(true, email, name, userName, userLastName, imgPerfil);
                            } catch (JSONException e) {
                                userDataLoginFacebook(false, null, null, null,null, null);
                                e.printStackTrace();
                            }
                        } else {
                            showProgress(false);
                            mCinexoCorpActivity.eventLoginFailure(LOGIN_FACEBOOK);
                            Toast.makeText(getApplicationContext(), "Fallo al autenticar", Toast.LENGTH_LONG).show();
                            switchVistas(false);
                            // A Graph error still stores 1 as the visits value and sends the user
                            // onward through startMain, rather than leaving them on this screen.
                            ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 1);
                            startMain();
                        }
                    }
                }
        );
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * When status is false, shows the failure and moves on through startMain. When true, stores
     * the names and avatar; if no email came back it opens DialogClientEmailRegister, otherwise it
     * records the email and Facebook as the provider and starts the client check, whose answer
     * arrives in onResponse.
     */
    private void userDataLoginFacebook(boolean status, String email, String userDisplayName, String userName, String userLastName,  Uri imgPerfil) {

        if (status) {
            Log.d(TAG, userDisplayName + ": Session Init");

            ApplicationData.setUserDisplayName(getApplicationContext(), userDisplayName);
            ApplicationData.setUserName(getApplicationContext(), userName);
            ApplicationData.setUserLastName(getApplicationContext(), userLastName);
            String avatarUrl = null;
            // The avatar is stored as " " when the URL string is "null" or empty, and as the
            // literal "null" when there is no Uri at all. For example,
            // Uri.parse("null").toString() returns "null", so " " is stored.
            if (imgPerfil != null) {
                avatarUrl = imgPerfil.toString();
                if (avatarUrl.equals("null") || (avatarUrl == null) || (avatarUrl.isEmpty()))
                    ApplicationData.setAvatarUrl(getApplicationContext(), " ");
                else
                    ApplicationData.setAvatarUrl(getApplicationContext(), avatarUrl);
            } else {
                ApplicationData.setAvatarUrl(getApplicationContext(), "null");
            }

            // onClickSaveClientEmail calls back into this method with the stored registration
            // email. If that value is still empty, the dialog opens again.
            if(email == null || email.isEmpty()) {
                new DialogClientEmailRegister(this, this).show();
            } else {
                ApplicationData.setRegistrationEmail(getApplicationContext(), email);
                ApplicationData.setUserEmail(getApplicationContext(), email);
                ApplicationData.setLoginWith(getApplicationContext(), LOGIN_FACEBOOK);

                String emailParam = ApplicationData.getUserEmail(getApplicationContext());

                Gson gson = new Gson();
                // The complex id defaults to 0 when no current complex JSON is stored; otherwise
                // it comes from the parsed Complejo. isEmpty is called on the stored value, so
                // getComplejoActual must not return null.
                String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
                long complejoChain = 0;
                if (!complejoJson.isEmpty()) {
                    Complejo complejo = gson.fromJson(complejoJson, Complejo.class);
                    complejoChain = complejo.getIdUltracine();
                }

                // This activity is passed as the IRespuestaAsincrona listener, so the client check
                // reports back through onResponse. Progress keeps spinning until then.
                if (InternetUtils.connected(getApplicationContext())) {
                    SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                    syncUtils.isClient(this, emailParam, complejoChain);
                } else {
                    showProgress(false);
                    Snackbar.make(mView, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            showProgress(false);
            mCinexoCorpActivity.eventLoginFailure(LOGIN_FACEBOOK);
            Toast.makeText(getApplicationContext(), "Fallo al autenticar", Toast.LENGTH_LONG).show();
            switchVistas(false);
            ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 1);
            startMain();
        }
    }

    /**
     * Follows the same path as the Facebook flow: store the profile, mark Google as the provider,
     * then start the client check. Given and family names fall back to the display name when they
     * are null or the literal "null". For example, an account with display name D and no family
     * name stores D as its last name.
     */
    private void handleSignInGoogleResult(GoogleSignInResult result) {
        Log.e("Login =====>", result.getStatus().toString());
        Log.e(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String userDisplayName = acct.getDisplayName();
            String email = acct.getEmail();

            // If the email or the display name is null, the method returns without storing
            // anything. Progress was already hidden in onActivityResult, so the login form simply
            // remains.
            if (acct == null || email == null || userDisplayName == null)
                return;
            Log.d(TAG, userDisplayName + ": " + email);
            ApplicationData.setRegistrationEmail(getApplicationContext(), email);
            ApplicationData.setUserEmail(getApplicationContext(), email);
            ApplicationData.setUserDisplayName(getApplicationContext(), userDisplayName);

            String userName = acct.getGivenName();
            if (userName == null || userName.equals("null"))
                userName = userDisplayName;

            ApplicationData.setUserName(getApplicationContext(), userName);
            String userLastName = acct.getFamilyName();
            if (userLastName == null || userLastName.equals("null"))
                userLastName = userDisplayName;

            ApplicationData.setUserLastName(getApplicationContext(), userLastName);

            Uri imgAvatar = acct.getPhotoUrl();
            String avatarUrl = null;
            if (imgAvatar != null) {
                avatarUrl = imgAvatar.toString();
                if (avatarUrl.equals("null") || (avatarUrl == null) || (avatarUrl.isEmpty()))
                    ApplicationData.setAvatarUrl(getApplicationContext(), " ");
                else
                    ApplicationData.setAvatarUrl(getApplicationContext(), avatarUrl);
            } else {
                ApplicationData.setAvatarUrl(getApplicationContext(), "null");
            }

            // Recording Google as the provider is what makes switchVistas show the Google sign-out
            // button next time.
            ApplicationData.setLoginWith(getApplicationContext(), LOGIN_GOOGLE);

            String emailParam = ApplicationData.getUserEmail(getApplicationContext());

            Gson gson = new Gson();
            String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
            long complejoChain = 0;
            if (!complejoJson.isEmpty()) {
                Complejo complejo = gson.fromJson(complejoJson, Complejo.class);
                complejoChain = complejo.getIdUltracine();
            }

            if (InternetUtils.connected(getApplicationContext())) {
                SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                syncUtils.isClient(this, emailParam, complejoChain);
            } else {
                showProgress(false);
                Snackbar.make(mView, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }

            // The Google login event is reported whether or not the client check could be started.
            mCinexoCorpActivity.eventLogin(LOGIN_GOOGLE);

        } else {
            // A failed sign-in reports the failure, restores the sign-in view, stores 1 as the
            // visits value and continues through startMain.
            showProgress(false);
            mCinexoCorpActivity.eventLoginFailure(LOGIN_GOOGLE);
            Toast.makeText(getApplicationContext(), "Fallo al autenticar", Toast.LENGTH_LONG).show();
            switchVistas(false);
            ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 1);
            startMain();
        }

    }

    /**
     * The Google sign-out button is disabled while the sign-in activity runs. The result arrives
     * in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        mBtnSignOutGoogle.setEnabled(false);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
        mGoogleApiClient.connect();
    }

    /**
     * Revokes the app's Facebook permissions with a Graph DELETE on /me/permissions, using the
     * current token, before logging out locally.
     */
    private void singOutFacebook() {
        Bundle params = new Bundle();
        params.putString("fields", "id, name , email , picture.type(large), first_name, last_name");
        GraphRequest request =  new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions",
                params, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LoginManager.getInstance().logOut();
                loginManagerButtonFacebook.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
                AccessToken.setCurrentAccessToken(null);
                Profile.setCurrentProfile(null);
                FacebookSdk.sdkInitialize(getApplicationContext(), FACEBOOK_SING_IN);
                callbackManagerFacebook = CallbackManager.Factory.create();
                // Session data is cleared before switchVistas(false), so the stored email is
                // already empty when the signed-out view appears.
                clearSessionData();
                showProgress(false);
                Log.d(TAG, "Signed out Facebook");
                switchVistas(false);
            }
        });
        request.setParameters(params);
        // The DELETE runs in the background. Once it completes, its callback logs out, clears the
        // current token and profile, and then resets the SDK and the stored session.
        request.executeAsync();
    }

    /**
     * Signs out through GoogleSignInApi. The callback clears only the email, avatar and display
     * name; the stored names and the provider value remain.
     */
    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        clearSessionData();
                        showProgress(false);
                        Log.d(TAG, "Signed out");
                        switchVistas(false);
                    }
                });
    }

    /**
     * Dispatches on the request code. Google results are parsed here, while Facebook results are
     * passed to the callback manager, which calls the FacebookCallback registered in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Progress is hidden before the result is parsed. handleSignInGoogleResult then
            // decides whether to continue or to fall back.
            showProgress(false);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInGoogleResult(result);
        }
        if (requestCode == FACEBOOK_SING_IN) {
            callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);
        }
        // A new dialog is created on every activity result. startMain shows it and onResponse
        // dismisses it on the notification path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor espere");
    }

    /**
     * When status is true, the stored provider's sign-out button is shown and the sign-in controls
     * and intro text are hidden, and the skip link switches to the logout text. Any other case,
     * including a provider value that matches neither constant, hides the sign-out container and
     * shows the sign-in controls. getLoginWith must return non-null, since equals is called on it.
     */
    private void switchVistas(boolean status) {
        String loginWith = ApplicationData.getLoginWith(getApplicationContext());
        if (status && loginWith.equals(LOGIN_FACEBOOK)) {
            mSignOutAndDisconnect.setVisibility(View.VISIBLE);
            singOutButtonFacebook.setVisibility(View.VISIBLE);
            mBtnSignOutGoogle.setVisibility(View.GONE);
            mTvText.setVisibility(View.GONE);
            frameLayoutSignInFacebook.setVisibility(View.GONE);
            signInButtonGoogle.setVisibility(View.GONE);
            mTvSkip.setText(R.string.skip_logout);
        } else if (status && loginWith.equals(LOGIN_GOOGLE)) {
            mSignOutAndDisconnect.setVisibility(View.VISIBLE);
            mBtnSignOutGoogle.setVisibility(View.VISIBLE);
            singOutButtonFacebook.setVisibility(View.GONE);
            mTvText.setVisibility(View.GONE);
            frameLayoutSignInFacebook.setVisibility(View.GONE);
            signInButtonGoogle.setVisibility(View.GONE);
            mTvSkip.setText(R.string.skip_logout);
        } else {
            mSignOutAndDisconnect.setVisibility(View.GONE);
            mTvText.setVisibility(View.VISIBLE);
            signInButtonGoogle.setVisibility(View.VISIBLE);
            frameLayoutSignInFacebook.setVisibility(View.VISIBLE);
            mTvSkip.setText(R.string.skip_login);
        }
    }

    /**
     * Resets only the email, avatar and display name. The empty email is what onCreate reads as
     * "signed out".
     */
    private void clearSessionData() {
        ApplicationData.setRegistrationEmail(getApplicationContext(), "");
        ApplicationData.setAvatarUrl(getApplicationContext(), "");
        ApplicationData.setUserDisplayName(getApplicationContext(), "");
    }

    /**
     * With a notification target and a connection, PELICULA_ACTIVITY and VENTA_ACTIVITY show the
     * dialog and start both syncs, and navigation then waits for onResponse.
     * CUPONES_PROMOCIONES_ACTIVITY opens at once, and any other value does nothing. Offline, the
     * user gets a toast and MainActivity. Without a target, a pending purchase resumes; otherwise
     * MainActivity opens.
     */
    private void startMain() {
        if (firebaseActivity != null) {
            if (InternetUtils.connected(getApplicationContext())) {
                SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                switch (firebaseActivity) {
                    case "PELICULA_ACTIVITY":
                        progressDialog.show();
                        syncUtils.syncPeliculas(this);
                        syncUtils.syncFunciones(this);
                        break;
                    case "VENTA_ACTIVITY":
                        progressDialog.show();
                        syncUtils.syncPeliculas(this);
                        syncUtils.syncFunciones(this);
                        break;
                    case "CUPONES_PROMOCIONES_ACTIVITY":
                        Intent intent = new Intent(getApplicationContext(), CuponesPromocionesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else {
                 Toast.makeText(getApplicationContext(), "No es posible actualizar la informacion.", Toast.LENGTH_SHORT).show();
                 Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 startActivity(intent);
            }
        } else {
            if( buy_detail != null )
                startBuyDetails();
            else{
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a Cliente from the stored profile plus DNI and phone, using complex id 0 when none is
     * stored, and sends it through setClient with this activity as the listener. The
     * loyalty-required flag is cleared as soon as the request is sent, before any answer arrives.
     */
    private void saveClient() {
        Gson gson = new Gson();
        long fid = 0;
        String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
        if (!complejoJson.isEmpty()) {
            Complejo complejo = gson.fromJson(complejoJson, Complejo.class);
            fid = complejo.getIdUltracine();
        }

        String email = ApplicationData.getUserEmail(getApplicationContext());
        String name = ApplicationData.getUserName(getApplicationContext());
        String lastName = ApplicationData.getUserLastName(getApplicationContext());
        String avatar  = ApplicationData.getAvatarUrl(getApplicationContext());
        long dni = ApplicationData.getUserDni(getApplicationContext());
        String phone = ApplicationData.getUserPhone(getApplicationContext());
        Cliente cliente = new Cliente(fid, email, name, lastName, avatar, dni, phone);

        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.setClient(this, cliente);
            ApplicationData.setRequiresLoyalty(getApplicationContext(), false);
        } else {
            // Offline, only a snackbar is shown, and the user stays on the current view with
            // nothing sent.
            Snackbar.make(mView, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the extras that BuyDetailActivity reads from the Compra, and marks this screen as
     * the origin with CUPONES_BUY_DETAIL. If mSell or complexConfiguration is null, nothing
     * happens and the user stays here.
     */
    private void startBuyDetails(){
        if( mSell != null && complexConfiguration != null){
            Intent intent = new Intent(this, BuyDetailActivity.class);
            Bundle params = new Bundle();
            params.putSerializable("buy", mSell);
            params.putInt("cant_entradas", mSell.cantidadTotalEntradas() );
            params.putStringArrayList("cant_entradas_array", mSell.getArrayCantidadTarifas());
            params.putStringArrayList("tarifas",             mSell.getArrayTarifas());
            params.putString("butacas_elegidas",             mSell.getArrayButacas() );
            params.putString("total_monto_entradas",         String.valueOf(mSell.getTotal()) );
            params.putString("id_funcion",                   String.valueOf(mSell.getCodigoFuncion()));
            params.putString("email_comprador",              mSell.getEmail());
            params.putString("titulo_pagar",                 mSell.getTituloPelicula());
            params.putString("fecha_pagar",                  mSell.getFechaHora());
            params.putInt("cod_pelicula",                    mSell.getCodigoPelicula());
            params.putString("complejo_id",                  String.valueOf(mSell.getIdComplejo()));
            // The candy items are passed as the list's toString output, not as a structured extra.
            params.putString("key_items_candy",              mSell.getListItemsCandy().toString());
            params.putString("total_candy",                  String.valueOf(mSell.getTotalCandy()));
            params.putStringArrayList("promociones_ARRAY",   mSell.getArrayPromociones());
            params.putStringArrayList("promociones",         mSell.getJsonPromociones());
            params.putStringArrayList("cupones",         mSell.getJsonCoupones());
            params.putDouble("descuento",                    mSell.getDescuentoTotal());
            intent.putExtra("CUPONES_BUY_DETAIL", "LoginActivity");
            intent.putExtra("complex_configuration", complexConfiguration);
            intent.putExtras(params);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Opens client registration with NEW_TASK and CLEAR_TASK, so this login screen leaves the back
     * stack.
     */
    private void startRegisterClient() {
        Intent intent = new Intent(getApplicationContext(), RegistrationClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Connection failures are only logged; the sign-in button stays usable.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set immediately and again when the fade ends, so each view settles in
            // the requested state after its alpha animation.
            mView.setVisibility(show ? View.GONE : View.VISIBLE);
            mView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handles three client-status keys, each with a success and a failure outcome. CLIENTE_EXISTE
     * and CLIENTE_UPDATE mark the client flag and either continue or show the error view.
     * KEY_CLIENT_NO_EXIST on failure opens registration; on success it opens DialogClientRegister
     * if loyalty is required, otherwise it continues. msg must be non-null.
     */
    @Override
    public void onResponse(boolean response, String msg) {


        if ( !response && msg.equals("CLIENTE_EXISTE")) {
            showProgress(false);
            ApplicationData.setIsClient(getApplicationContext(), false);
            mostrarViewError(true);
        }
        if ( response && msg.equals("CLIENTE_EXISTE")) {
            showProgress(false);
            ApplicationData.setIsClient(getApplicationContext(), true);
            startMain();
        }
        if ( !response && msg.equals("KEY_CLIENT_NO_EXIST")) {
            showProgress(false);
            ApplicationData.setIsClient(getApplicationContext(), false);
            mostrarViewError(true);
            startRegisterClient();
        }
        if (response && msg.equals("KEY_CLIENT_NO_EXIST")) {
            showProgress(false);
            if (ApplicationData.getRequiresLoyalty(getApplicationContext())) {
                ApplicationData.setIsClient(getApplicationContext(), true);
                new DialogClientRegister(this, this).show();
            } else {
                startMain();
            }
        }
        if ( !response && msg.equals("CLIENTE_UPDATE")) {
            showProgress(false);
            ApplicationData.setIsClient(getApplicationContext(), false);
            mostrarViewError(true);
        }
        if (response && msg.equals("CLIENTE_UPDATE")) {
            showProgress(false);
            ApplicationData.setIsClient(getApplicationContext(), true);
            startMain();
        }

        // Runs for every response. For example, with PELICULA_ACTIVITY, a CLIENTE_EXISTE success
        // calls startMain, which starts both syncs. Later PELICULAS and FUNCIONES successes set
        // the flags, and whichever arrives second opens the movie screen.
        if (firebaseActivity != null) {
            if ( response && msg.equals("PELICULAS") )
                syncPeliculas = true;

            if ( response && msg.equals("FUNCIONES") )
                syncFunciones = true;

            switch (firebaseActivity) {
                case "PELICULA_ACTIVITY":
                    if (syncPeliculas && syncFunciones) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), PeliculaActivity.class);
                        // The notification's movie id is stored as a string and parsed here. A
                        // non-numeric or null value throws from Integer.parseInt.
                        intent.putExtra("cod_pelicula", Integer.parseInt(ApplicationData.getPeliculaIdMessaging(getApplicationContext())));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
                case "VENTA_ACTIVITY":
                    if (syncPeliculas && syncFunciones) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), VentaActivity.class );
                        intent.putExtra("cod_pelicula", Integer.parseInt(ApplicationData.getPeliculaIdMessaging(getApplicationContext())));
                        intent.putExtra("cod_funcion", Integer.parseInt(ApplicationData.getFuncionIdMessaging(getApplicationContext())));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Swaps the error view and the login content. Nothing happens when the layout has no error
     * view.
     */
    private void mostrarViewError(boolean mostrar) {
        if (mViewError != null) {
            if (mostrar) {
                mViewError.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
            } else {
                mViewError.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        if (matcher.find())
            return true;
        return false;
    }

    /**
     * Supplies the activity stored in onCreate to callers of the async listener interface.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Re-reads the stored profile and re-enters the Facebook save path with status true. A stored
     * avatar of " " or "null" parses back to the same string, so it is stored unchanged.
     */
    @Override
    public void onClickSaveClientEmail() {
        String emailParam = ApplicationData.getRegistrationEmail(getApplicationContext());
        String userDisplayName = ApplicationData.getUserDisplayName(getApplicationContext());
        String userName = ApplicationData.getUserName(getApplicationContext());
        String userLastName = ApplicationData.getUserLastName(getApplicationContext());
        String imgPerfil = ApplicationData.getAvatarUrl(getApplicationContext());
        Uri uriAvatar = Uri.parse(imgPerfil);
        userDataLoginFacebook(true, emailParam, userDisplayName, userName, userLastName, uriAvatar);
    }

    /**
     * Cancelling the email dialog takes the same path as a failed login: toast, sign-in view,
     * visits value 1, then startMain.
     */
    @Override
    public void onClickCancelClientEmail() {
        Toast.makeText(getApplicationContext(), "Fallo al autenticar", Toast.LENGTH_LONG).show();
        switchVistas(false);
        ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 1);
        startMain();
    }

    /**
     * Save from DialogClientRegister sends the client record; its result arrives in onResponse.
     */
    @Override
    public void onClickSave() {
        saveClient();
    }

    /**
     * Choosing later continues without saving the client record.
     */
    @Override
    public void onClickLater() {
        startMain();
    }

    /**
     * Cancelling behaves exactly like choosing later.
     */
    @Override
    public void onClickCancel() {
        startMain();
    }

}
