/*
 * Stores and reads the line items of a sale in the items_venta table of the cinexocorpdb database,
 * through one instance per process returned by getInstance. getItemsVenta and allDelete wrap their
 * work in openDatabase and closeDatabase. Those two share a counter, so the connection opens for
 * the first caller and closes when the last one leaves. insertLista instead writes through a
 * database handle the caller already holds.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.ItemVenta;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemVentaDAO {
    /**
     * Each *_INDEX constant is the position of that column in a SELECT * row, so the reads below
     * depend on the table keeping this column order.
     */
    public static final String ID = "id";
    public static final int ID_INDEX = 0;
    public static final String TITLE = "title";
    public static final int TITLE_INDEX = 1;
    public static final String QUANTITY = "quantity";
    public static final int QUANTITY_INDEX = 2;
    public static final String DETAIL = "detail";
    public static final int DETAIL_INDEX = 3;
    public static final String PRICE = "price";
    public static final int PRICE_INDEX = 4;
    public static final String SALE_ID = "saleId";
    public static final int SALE_ID_INDEX = 5;

    private static ItemVentaDAO itemVentaDAO;
    private static DataBaseHelper dbHelper;

    private Context mContext;

    private SQLiteDatabase db;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; db is only valid while this is
     * above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private ItemVentaDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 40);
        mContext = context;
    }

    public static ItemVentaDAO getInstance(Context context){
        if(itemVentaDAO == null)
            itemVentaDAO = new ItemVentaDAO(context);

        return itemVentaDAO;
    }

    /**
     * Does not open, close or start a transaction on db, so the caller owns the handle and decides
     * whether the rows commit together. Every row gets the same idVenta: three items for sale "7"
     * become three rows with saleId set to "7".
     */
    public static void insertLista(List<ItemVenta> listaItemVenta, String idVenta, SQLiteDatabase db){
        ContentValues cv;
        for(ItemVenta itemVenta:listaItemVenta){
            cv = new ContentValues();
            cv.put(TITLE,itemVenta.getTitle());
            cv.put(QUANTITY,itemVenta.getQuantity());
            cv.put(DETAIL,itemVenta.getDetail());
            cv.put(PRICE,itemVenta.getPrice());
            cv.put(SALE_ID,idVenta);
            db.insert("items_venta", null, cv);
        }
    }

    public ArrayList<ItemVenta> getItemsVenta(String pIdVenta){
        openDatabase();
        ArrayList<ItemVenta> lista = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM items_venta WHERE "+
                    SALE_ID+" = ? ", new String[]{String.valueOf(pIdVenta)});
            if (cursor.moveToFirst()) {
                do {
                    ItemVenta itemVenta = new ItemVenta();
                    itemVenta.setTitle(cursor.getString(TITLE_INDEX));
                    itemVenta.setQuantity(cursor.getString(QUANTITY_INDEX));
                    itemVenta.setDetail(cursor.getString(DETAIL_INDEX));
                    itemVenta.setPrice(cursor.getDouble(PRICE_INDEX));
                    lista.add(itemVenta);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even if the query throws, so the open counter stays balanced.
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return lista;
    }

    public int allDelete(){
        openDatabase();
        int id = db.delete("items_venta",
                "1",
                null);
        closeDatabase();
        return id;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
