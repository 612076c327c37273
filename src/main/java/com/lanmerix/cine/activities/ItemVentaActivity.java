/*
 * Lists the items of one purchase, received as a Venta parcelable, with its total shown below.
 * onCreate sets the toolbar title from the sale and starts LoadItemsVenta, which reads the items
 * for the sale barcode from the local database. Its onPostExecute stores them and calls setupUI,
 * which orders the items, adds a discount line when there is one, sums the total and binds the
 * list. onStop cancels a running load and onStart restarts a cancelled one.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ItemVentaDAO;
import com.lanmerix.cine.models.ItemVenta;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.ItemVentaAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ItemVentaActivity extends AppCompatActivity
{

    //Contexto
    private Context mContext;
    //Vista padre
    private View mParentLayout;
    //VARIABLES
    private Venta mVenta;
    private String mEmail = null;
    /**
     * Barcode of the sale; the key LoadItemsVenta passes to the DAO.
     */
    private String saleBarcode = null;
    /**
     * Two-decimal format for the total, so 12.5 shows as 12.50, with the decimal separator of the
     * current locale.
     */
    private NumberFormat formatDouble = null;

    //VIEW
    private CustomTextViewBold tvTotalAmount;
    private LinearLayout llAmount;
    /**
     * Null until the load finishes; setupUI replaces null with an empty list.
     */
    private ArrayList<ItemVenta> mItemsVenta;
    private ItemVentaAdapter mAdapter;

    //UI:
    private RecyclerView mRvEntradas;

    /**
     * The load in progress; onStop cancels it while RUNNING and onStart replaces a cancelled one.
     */
    private AsyncTask mCurrentTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views take its styling.
        if (Utils.isDarkTheme(this))
        {
            setTheme(R.style.DarkTheme);
        }
        else
        {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_entradas);

        mParentLayout = findViewById(R.id.entradas_parent_layout);
        mContext = this;
        formatDouble = new DecimalFormat("#0.00");

        String title = "";
        String subtitle = "";

        //Obtener la venta pasada en el intent . . .
        if (getIntent().hasExtra("venta"))
        {
            mVenta = getIntent().getExtras().getParcelable("venta");
        }

        if (mVenta != null)
        {
            saleBarcode = mVenta.getBarcode();
            // A movie or function id of -1 means the sale is not tied to one showing, so a generic
            // title is used, with the date as subtitle only when present.
            if (mVenta.getMovieId() == -1 || mVenta.getFunctionId() == -1)
            {
                title = getString(R.string.text_buy_details);

                if (mVenta.getFunctionDate() != null && !mVenta.getFunctionDate().isEmpty())
                {
                    subtitle = mVenta.getFunctionDate();
                }

            }
            else
            {
                // Otherwise the movie name and the showing date are used.
                title = mVenta.getMovieName();
                subtitle = mVenta.getFunctionDate();
            }
        }
        else
        {
            Intent intent = new Intent(mContext, ComprasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Without a sale there is nothing to show, so the compras screen takes its place.
            startActivity(intent);
            // finish followed by return stops the rest of onCreate, which reads mVenta.
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar_entradas);

        if (toolbar != null)
        {
            toolbar.setTitle(title);
            if (subtitle != null && !subtitle.isEmpty())
            {
                toolbar.setSubtitle(subtitle);
            }

            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // Tints the back arrow white once the action bar exists.
            paintBackArrow();
        }

        LoadItemsVenta task = new LoadItemsVenta();
        mCurrentTask = task.execute();
    }

    /**
     * Any error here, such as a missing drawable, is printed and the default arrow stays.
     */
    protected void paintBackArrow()
    {
        try
        {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            Drawable newUpArrow = upArrow;

            newUpArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(newUpArrow);
        }
        catch (Throwable e)
        {
            System.err.println(e);
        }
    }

    /**
     * Runs once the load finishes; mVenta is not null here because onCreate returns early without
     * it.
     */
    private void setupUI()
    {
        tvTotalAmount =  (CustomTextViewBold) findViewById(R.id.tvTotalAmount);
        llAmount = (LinearLayout) findViewById(R.id.llAmount);

        mRvEntradas = (RecyclerView) findViewById(R.id.rv_entradas);
        mRvEntradas.setItemAnimator(new SlideInUpAnimator());
        mRvEntradas.setHasFixedSize(true);
        mRvEntradas.setNestedScrollingEnabled(false);

        if (null == mItemsVenta)
        {
            mItemsVenta = new ArrayList<>();
        }

        // Ordering happens before the discount line is added, so the discount ends up last, after
        // the commission line.
        orderItemsSale();

        //Colocar lineas de descuento si las hay
        if (mVenta.getDiscount() > 0)
        {
            // The new line is flagged as a discount so getTotalSale subtracts its price instead of
            // adding it.
            ItemVenta item = new ItemVenta();
            item.setTitle(getString(R.string.text_discount));
            item.setDetail(getString(R.string.text_total_discount));

            item.setPrice(mVenta.getDiscount());

            item.setDiscount(true);

            mItemsVenta.add(item);
        }

        //Cargar total de la venta
        tvTotalAmount.setText(getString(R.string.text_total_inicial) + formatDouble.format(getTotalSale()));

        mAdapter = new ItemVentaAdapter(mContext, mItemsVenta);
        mRvEntradas.setAdapter(mAdapter);

        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(mContext, 1, R.drawable.divider);
        mRvEntradas.addItemDecoration(itemDecoration);

        mRvEntradas.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    // Ordena los elementos por precio total y deja la comisión al final
    private void orderItemsSale()
    {
        ItemVenta commission = null;
        for (ItemVenta item : mItemsVenta)
        {
            // The commission line is recognised by its title matching the localised string; only
            // the first match is moved.
            if (item.getTitle().equals(mContext.getString(R.string.title_item_commission)))
            {
                // break follows the removal at once, so the for-each iterator is never advanced
                // after the list changed.
                mItemsVenta.remove(item);
                commission = item;
                break;
            }
        }

        Collections.sort(mItemsVenta, new Comparator<ItemVenta>()
        {
            @Override
            public int compare(ItemVenta item1, ItemVenta item2)
            {
                // Ascending by total price, for example 3.00, 7.50, 10.00.
                return Double.compare(item1.getTotalPrice(), item2.getTotalPrice());
            }
        });
        if (null != commission)
        {
            mItemsVenta.add(commission);
        }
    }

    /**
     * Adds each line's total price and subtracts the price of discount lines, clamping at zero:
     * lines of 10.00 and 5.00 with a 20.00 discount give -5, shown as 0.
     */
    private double getTotalSale()
    {
        double total = 0;
        for (ItemVenta item : mItemsVenta)
        {
            if (item.isDiscount())
            {
                total -= item.getPrice();
            }
            else
            {
                total += item.getTotalPrice();
            }
        }
        return total < 0 ? 0 : total;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Returning true with no items inflated shows an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Only a load that onStop cancelled is started again.
        if (mCurrentTask != null && mCurrentTask.isCancelled())
        {
            mCurrentTask = new LoadItemsVenta().execute();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            // A cancelled task skips onPostExecute, so onStart starts the load again.
            mCurrentTask.cancel(true);
        }
    }

    //---------------------------------------------------------------------------------

    // Tareas

    private class LoadItemsVenta extends AsyncTask<Void, Void, Void>
    {
        /**
         * Stays null if the DAO throws; the catch prints the error, onPostExecute still runs, and
         * setupUI then works with an empty list.
         */
        private ArrayList<ItemVenta> itemsVenta = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                //Obtener información de la base de datos local . . .
                ItemVentaDAO dao = ItemVentaDAO.getInstance(mContext);
                itemsVenta = dao.getItemsVenta(saleBarcode);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            //Obtener elementos de la venta . . .
            mItemsVenta = itemsVenta;
            //Cargar los elementos de la venta . . .
            setupUI();
        }
    }
}
