/*
 * Shows the current complex's coupons and promotions in two swipeable tabs. onCreate reads the
 * push and deep-link flags. It then sends the user to ComplejosActivity when no complex is stored,
 * shows a register panel when Utils.shouldLogIn says so, or otherwise starts LoadData. LoadData
 * reads every movie and showtime from the DAOs in the background, and its onPostExecute calls
 * init, which builds the pager with CuponesFragment and PromocionesFragment sharing the complex
 * and those lists, then restyles the tabs. The push and notification flags make onStop reopen
 * MainActivity when this screen is the task root.
 */
package com.lanmerix.cine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.fragments.CuponesFragment;
import com.lanmerix.cine.fragments.PromocionesFragment;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class CuponesPromocionesActivity extends AppCompatActivity{

    /**
     * Sent as the FIREBASE_ACTIVITY extra to LoginActivity and, after an in-app notification link,
     * to ComplejosActivity.
     */
    public final static String TAG = "CUPONES_PROMOCIONES_ACTIVITY";
    private LinearLayout llCuponesPromociones;
    private LinearLayout llResgiter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CustomTextView tvRegister;
    /**
     * The LoadData run; onStop cancels it while it is running and onStart starts a new one if it
     * was cancelled.
     */
    private AsyncTask mCurrentTask;
    private CinexoCorpActivity mCinexoCorpActivity;

    private Complejo mComplejo = null;
    /**
     * Set from the key_started_by_push extra; onStop and the up button use it to route to
     * MainActivity.
     */
    private boolean startedByPush = false;
    /**
     * Read from the key_ir_a_cupones_tab extra and checked in setupViewPager.
     */
    private boolean mIrACuponesTab = false;

    /**
     * Filled by LoadData off the main thread; not null once its onPostExecute has run.
     */
    private ArrayList<Pelicula> mPeliculas;
    private ArrayList<Funcion> mFunciones;

    /**
     * This is set from the "notificacion" query parameter of a deep link. Boolean.valueOf treats
     * anything but "true", in any case, as false.
     */
    private boolean notificationesInApp = false;
    private TextView tvToolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else
            setTheme(R.style.LightTheme);

        setContentView(R.layout.activity_cupones_promociones);
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        mCinexoCorpActivity.eventMyCoupons();

        // findViews must come first, because the branches below use tvRegister, llResgiter and
        // tabLayout, which it looks up.
        findViews();

        Intent intent = getIntent();

        if (intent.hasExtra("key_started_by_push") && intent.getBooleanExtra("key_started_by_push", false)) {
            startedByPush = true;
        }

        // Only a launch flagged as a deep link carries deep_link_uri; its notificacion query
        // parameter sets notificationesInApp, and a link without it leaves the flag false.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle b = intent.getExtras();
            String url = b.getString("deep_link_uri");

            // buildUpon().build() gives back an equal Uri, which is then queried.
            Uri url2 = Uri.parse(url).buildUpon().build();


            if(url2.getQueryParameter("notificacion") != null) {
                notificationesInApp = Boolean.valueOf(url2.getQueryParameter("notificacion"));
            }
        }

        Gson gson = new Gson();
        // The stored complex JSON picks the branch: when it is empty the user is sent to
        // ComplejosActivity; otherwise it is parsed and the tabs or the register panel are set up.
        String json = ApplicationData.getComplejoActual(getApplicationContext());
        if (!json.isEmpty()) {
            mComplejo = gson.fromJson(json, Complejo.class);

            if (getIntent().hasExtra("key_ir_a_cupones_tab"))
                mIrACuponesTab = getIntent().getBooleanExtra("key_ir_a_cupones_tab", false);

            // When a login is required, only the register panel is shown and no data is loaded, so
            // mCurrentTask stays null and onStart and onStop leave it alone.
            if (Utils.shouldLogIn(getApplicationContext())) {
                tvRegister.setTextColor(AttrsUtils.getContrastColor(this));
                llResgiter.setVisibility(View.VISIBLE);
                llCuponesPromociones.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                mCurrentTask = new LoadData().execute();
            }

            // Opens LoginActivity in a new, cleared task, tagged with TAG as FIREBASE_ACTIVITY.
            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CuponesPromocionesActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("FIREBASE_ACTIVITY", TAG);
                    startActivity(intent);
                }
            });

            CinexoCorpMessagingService.clearNotification(this);
        } else {
            // NEW_TASK with CLEAR_TASK clears the task ComplejosActivity starts in before
            // launching it; the TAG extra is added only after an in-app notification link.
            Intent intent2 = new Intent(getApplicationContext(), ComplejosActivity.class);

            if(notificationesInApp){
                intent2.putExtra("FIREBASE_ACTIVITY", TAG);
            }
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent2);
        }
    }

    /**
     * Sets the toolbar title to the stored complex name, or to the app title when none is stored,
     * because it runs before onCreate checks the complex. setupWithViewPager links tabs and pager
     * while the pager has no adapter, and the tabs are filled from the adapter once setupViewPager
     * sets it.
     */
    private void findViews(){
        Gson gson = new Gson();
        String json = ApplicationData.getComplejoActual(getApplicationContext());
        String theaterTitle = json.isEmpty() ? getResources().getString(R.string.app_title) : gson.fromJson(json,Complejo.class).getNombre();
        Toolbar myToolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        if (myToolbar != null) {
            tvToolbarTitle.setText(theaterTitle);
            setSupportActionBar(myToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }

        llResgiter = findViewById(R.id.llRegister);
        llCuponesPromociones = findViewById(R.id.cupones_promos_container);

        tvRegister = findViewById(R.id.tvRegister);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load cancelled in onStop gets no onPostExecute, so it is started again here.
        if(mCurrentTask != null && mCurrentTask.isCancelled()){
            mCurrentTask = new LoadData().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }

        // Because this runs in onStop, it fires whenever the screen stops while it is the task
        // root and was opened by an in-app notification link or a push, reopening MainActivity in
        // a fresh task.
        if(isTaskRoot() && notificationesInApp){
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivityIntent);
        }

        if(isTaskRoot() && startedByPush){
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivityIntent);
        }
    }

    /*
    * When pushing the back button we let a visible fragment handle it; otherwise, if this activity is the root
    * of its task, we launch the MainActivity in a new, cleared task so the user does not leave the app.
     */
    @Override
    public void onBackPressed() {
        // finish() runs first, so the activity closes even when a visible fragment handles back
        // and the method returns early.
        finish();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Only the first visible fragment that implements OnBackPressedListener is told, and
            // the task-root check is then skipped.
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressedListener) {
                    if (fragment.isVisible()) {
                        ((OnBackPressedListener) fragment).onBackPressed();
                        return;
                    }
                }
            }
        }

        if(isTaskRoot()) {
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivityIntent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A DAO that returns null here is handled in onPostExecute.
            PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(getApplicationContext());
            mPeliculas = peliculasDAO.getPeliculasTodas();

            FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getApplicationContext());
            mFunciones = funcionesDAO.getFunciones();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Null lists become empty so both fragments receive lists.
            if (mPeliculas == null) {
                mPeliculas = new ArrayList<Pelicula>();

            }

            if (mFunciones == null) {
                mFunciones = new ArrayList<Funcion>();
            }

            init();
        }
    }

    /**
     * setupViewPager runs before setCustomFontTabs because the tabs being styled come from the
     * pager's adapter; with two fragments there are two tabs to style.
     */
    private void init() {

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        setCustomFontTabs();

    }

    /**
     * Tints the back arrow white as the up indicator; failures are printed and the default arrow
     * stays.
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

    /**
     * Hacemos la personalizacion del texview que contendra el titulo de cada tab del tabLayout
     */
    public void setCustomFontTabs() {

        // Each tab gets its own TextView in the regular font, in white, with the tab's title; tab
        // 0 is made bold because setupViewPager leaves it selected. getLayoutParams is read only
        // after setCustomView has added the view to the tab, which gives it layout params.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                TextView tv = new TextView(getApplicationContext());
                Typeface font = Typeface.createFromAsset(getAssets(), "Product Sans Regular.ttf");
                tv.setTypeface(font);
                tab.setCustomView(tv);
                tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_white_1000));
                tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setText(tab.getText());

                if (i == 0) {
                    Typeface boldFont = Typeface.createFromAsset(getAssets(), "Product Sans Bold.ttf");
                    tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_white_1000));
                    tv.setTypeface(boldFont);
                }
            }
        }

        // The listener keeps the selected tab bold and the others regular, and moves the pager to
        // the chosen tab; the text stays white in both states. The casts rely on every tab having
        // been given a custom TextView in the loop above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                TextView tvSelected = (TextView) tab.getCustomView();
                tvSelected.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_white_1000));
                Typeface boldFont = Typeface.createFromAsset(getAssets(), "Product Sans Bold.ttf");
                tvSelected.setTypeface(boldFont);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvSelected = (TextView) tab.getCustomView();
                tvSelected.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_white_1000));
                Typeface regularFont = Typeface.createFromAsset(getAssets(), "Product Sans Regular.ttf");
                tvSelected.setTypeface(regularFont);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Fragments are added in order, so index 0 is coupons and index 1 is promotions, and each gets
     * the same complex, movies and showtimes.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        CuponesFragment cuponesFragment = new CuponesFragment();
        cuponesFragment.setData(mComplejo,mPeliculas,mFunciones);
        adapter.addFragment(cuponesFragment, getResources().getString(R.string.tab_cupones));
        PromocionesFragment promocionesFragment = new PromocionesFragment();
        promocionesFragment.setData(mComplejo,mPeliculas,mFunciones);
        adapter.addFragment(promocionesFragment, getResources().getString(R.string.tab_promociones));
        viewPager.setAdapter(adapter);

        // Both branches pick page 0, the coupons tab.
        if(mIrACuponesTab){
            //Set current pager
            if(adapter.getItem(0) != null) {
                viewPager.setCurrentItem(0);
            }
        }else{
            //Set current pager
            if(adapter.getItem(0) != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            // A screen opened by a push starts MainActivity on up instead of going back; with no
            // flags set, MainActivity is started on top of the current task.
            if (startedByPush)
            {
                startActivity(new Intent(this,MainActivity.class));
            }else{
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    static class Adapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept in step by addFragment, so the fragment and the title at a given
         * position belong together.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment added at this position; the pager asks only for positions below
            // getCount.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
