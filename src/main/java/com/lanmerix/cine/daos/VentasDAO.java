/*
 * Persists sales records and their line items in the ventas table of the local SQLite database and
 * reads them back as Venta objects. A shared instance from getInstance holds the helper, and each
 * operation brackets its work with openDatabase and closeDatabase. Those two methods share a
 * reference counter, so the handle is opened by the first user and closed only after the last one.
 * insertLista writes each sale and hands its items, keyed by the sale's barcode, to ItemVentaDAO
 * on the same handle within one transaction. As a result, sales and their items commit or roll
 * back together. Reads rebuild objects from fixed column positions in SELECT * rows.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VentasDAO {

    /**
     * Name constants are used when filling ContentValues. Index constants are positions in a
     * SELECT * row and must match the table's column order. ID itself is never written on insert.
     */
    public static final String ID = "id";
    public static final int ID_INDEX = 0;

    public static final String ORIGIN = "origin";
    public static final int ORIGIN_INDEX = 1;
    public static final String FORMAT = "format";
    public static final int FORMAT_INDEX = 2;
    public static final String BARCODE = "barcode";
    public static final int BARCODE_INDEX = 3;
    public static final String SALE_DATE = "saleDate";
    public static final int SALE_DATE_INDEX = 4;
    public static final String FORMAT_DATE = "formatDate";
    public static final int FORMAT_DATE_INDEX = 5;
    public static final String FUNCTION_DATE = "functionDate";
    public static final int FUNCTION_DATE_INDEX = 6;
    public static final String SALE_ID = "saleId";
    public static final int SALE_ID_INDEX = 7;
    public static final String FUNCTION_ID = "functionId";
    public static final int FUNCTION_ID_INDEX = 8;
    public static final String MOVIE_NAME = "movieName";
    public static final int MOVIE_NAME_INDEX = 9;
    public static final String MOVIE_CODE = "moviecode";
    public static final int MOVIE_CODE_INDEX = 10;
    public static final String MOVIE_THEATER = "movieTheater";
    public static final int MOVIE_THEATER_INDEX = 11;
    public static final String TOTAL = "total";
    public static final int TOTAL_INDEX = 12;
    public static final String GATEWAY = "gateway";
    public static final int GATEWAY_INDEX = 13;
    public static final String SUBTYPE = "subtype";
    public static final int SUBTYPE_INDEX = 14;
    public static final String BUYER_EMAIL = "buyerEmail";
    public static final int BUYER_EMAIL_INDEX = 15;
    public static final String CLIENT_EMAIL = "clientEmail";
    public static final int CLIENT_EMAIL_INDEX = 16;
    public static final String REFERENCE_ID = "referenceId";
    public static final int REFERENCE_ID_INDEX = 17;
    public static final String MOVIE_IMAGE = "movieImage";
    public static final int MOVIE_IMAGE_INDEX = 18;
    public static final String EXCHANGE = "exchange";
    public static final int EXCHANGE_INDEX = 19;
    public static final String SUBTITLE = "subtitle";
    public static final int SUBTITLE_INDEX = 20;
    public static final String DESCUENTO = "descuento";
    public static final int DESCUENTO_INDEX = 21;

    /**
     * Static helper, assigned by the private constructor, which getInstance calls only once.
     */
    private static DataBaseHelper dbHelper;
    private static VentasDAO ventasDAO;
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase db;
    private Context mContext;


    /**
     * The helper's getWritableDatabase is not called here; the first openDatabase call does that.
     */
    private VentasDAO(Context mContext) {
        dbHelper = new DataBaseHelper(mContext, "cinexocorpdb", null, 40);
        this.mContext = mContext;
    }

    /**
     * Returns the single instance and creates it on the first call with the given Context;
     * Contexts passed on later calls are ignored.
     */
    public static VentasDAO getInstance(Context mContext){
        if (ventasDAO == null){
            ventasDAO = new VentasDAO(mContext);
        }
        return ventasDAO;
    }

    /**
     * Writes every sale and its items in one transaction and returns true. If any step throws, it
     * returns false and nothing from this call is committed. An empty list commits an empty
     * transaction and still returns true.
     */
    public boolean insertLista(List<Venta> ventas){
        this.openDatabase();
        db.beginTransaction();
        try {
            for (Venta venta:ventas) {
                // The barcode is read once because it is stored on the sale row and also passed as
                // the key that links the sale's items.
                String barcode = venta.getBarcode();
                ContentValues registro = new ContentValues();
                registro.put(SALE_ID,venta.getSaleId());
                registro.put(ORIGIN,venta.getOrigin());
                registro.put(FORMAT,venta.getFormat());
                registro.put(BARCODE,barcode);
                registro.put(SALE_DATE,venta.getDate());
                registro.put(FORMAT_DATE,venta.getFormatDate());
                registro.put(FUNCTION_DATE,venta.getFunctionDate());
                registro.put(FUNCTION_ID,venta.getFunctionId());
                registro.put(MOVIE_NAME,venta.getMovieName());
                registro.put(MOVIE_CODE,venta.getMovieId());
                registro.put(MOVIE_THEATER,venta.getMovieTheater());
                registro.put(TOTAL,venta.getTotal());
                registro.put(GATEWAY,venta.getGateway());
                registro.put(SUBTYPE,venta.getSubtype());
                registro.put(BUYER_EMAIL,venta.getBuyerEmail());
                registro.put(CLIENT_EMAIL,venta.getClientEmail());
                registro.put(REFERENCE_ID,venta.getReferenceId());
                registro.put(MOVIE_IMAGE,venta.getMovieImage());
                registro.put(EXCHANGE,venta.getExchange());
                registro.put(SUBTITLE,venta.getSubtitled());
                registro.put(DESCUENTO, venta.getDiscount());
                // The sale row is inserted before its items. ItemVentaDAO then writes the items
                // through this same db handle, so they fall inside the open transaction.
                db.insert("ventas", null, registro);

                // insertamos los ItemVentas
                ItemVentaDAO.insertLista(venta.getItems(), barcode, db);
            }
            // Reached only when the whole loop finishes without an exception; without this mark,
            // endTransaction discards every row written above.
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            // Ends the transaction whether or not it was marked successful, then releases this
            // method's open on the shared counter.
            db.endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Returns all sales ordered by sale date, newest first; an empty table gives an empty list.
     */
    public ArrayList<Venta> getVentas(){
        this.openDatabase();
        ArrayList<Venta> lista = new ArrayList<>();
        // strftime() is passed the format pattern as its first argument and the stored date
        // second.
        String sqlOrderByDate = "SELECT * FROM ventas ORDER BY strftime('%Y-%m-%d %H:%M:%S',"+
                SALE_DATE+") DESC";
        // strftime yields NULL when a stored saleDate is not in a date form SQLite recognizes.
        // SQLite sorts NULL below every value, so such rows come last in this descending order.
        Cursor cursor = db.rawQuery(sqlOrderByDate,null);
        if (cursor.moveToFirst()){
            do {
                Venta venta = new Venta();
                // Fields are read by position; for example, SALE_ID_INDEX 7 reads the eighth
                // column. The id column at position 0 is never copied into the object.
                venta.setSaleId(cursor.getLong(SALE_ID_INDEX));
                venta.setOrigin(cursor.getString(ORIGIN_INDEX));
                venta.setFormat(cursor.getString(FORMAT_INDEX));
                venta.setBarcode(cursor.getString(BARCODE_INDEX));
                venta.setDate(cursor.getString(SALE_DATE_INDEX));
                venta.setFormatDate(cursor.getString(FORMAT_DATE_INDEX));
                venta.setFunctionDate(cursor.getString(FUNCTION_DATE_INDEX));
                venta.setFunctionId(cursor.getLong(FUNCTION_ID_INDEX));
                venta.setMovieName(cursor.getString(MOVIE_NAME_INDEX));
                venta.setMovieId(cursor.getLong(MOVIE_CODE_INDEX));
                venta.setMovieTheater(cursor.getInt(MOVIE_THEATER_INDEX));
                venta.setTotal(cursor.getDouble(TOTAL_INDEX));
                venta.setGateway(cursor.getString(GATEWAY_INDEX));
                venta.setSubtype(cursor.getString(SUBTYPE_INDEX));
                venta.setBuyerEmail(cursor.getString(BUYER_EMAIL_INDEX));
                venta.setClientEmail(cursor.getString(CLIENT_EMAIL_INDEX));
                venta.setReferenceId(cursor.getString(REFERENCE_ID_INDEX));
                venta.setMovieImage(cursor.getString(MOVIE_IMAGE_INDEX));
                venta.setExchange(cursor.getInt(EXCHANGE_INDEX));
                venta.setSubtitled(cursor.getInt(SUBTITLE_INDEX));
                venta.setDiscount(cursor.getDouble(DESCUENTO_INDEX));
                lista.add(venta);
            }while (cursor.moveToNext());
        }
        cursor.close();
        this.closeDatabase();
        return lista;
    }

    /**
     * Fills a Venta from the first row whose saleId matches. When no row matches, a new empty
     * Venta is returned rather than null, so a missing sale shows up as unset fields.
     */
    public Venta getVenta(long sale_id){
        this.openDatabase();
        Venta venta = new Venta();
        // The clause is built by concatenation, so sale_id 42 gives saleId='42'.
        String sql = "SELECT * FROM ventas WHERE "+SALE_ID+"='"+sale_id+"'";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()){
            venta.setSaleId(cursor.getLong(SALE_ID_INDEX));
            venta.setOrigin(cursor.getString(ORIGIN_INDEX));
            venta.setFormat(cursor.getString(FORMAT_INDEX));
            venta.setBarcode(cursor.getString(BARCODE_INDEX));
            venta.setDate(cursor.getString(SALE_DATE_INDEX));
            venta.setFormatDate(cursor.getString(FORMAT_DATE_INDEX));
            venta.setFunctionDate(cursor.getString(FUNCTION_DATE_INDEX));
            venta.setFunctionId(cursor.getLong(FUNCTION_ID_INDEX));
            venta.setMovieName(cursor.getString(MOVIE_NAME_INDEX));
            venta.setMovieId(cursor.getLong(MOVIE_CODE_INDEX));
            venta.setMovieTheater(cursor.getInt(MOVIE_THEATER_INDEX));
            venta.setTotal(cursor.getDouble(TOTAL_INDEX));
            venta.setGateway(cursor.getString(GATEWAY_INDEX));
            venta.setSubtype(cursor.getString(SUBTYPE_INDEX));
            venta.setBuyerEmail(cursor.getString(BUYER_EMAIL_INDEX));
            venta.setClientEmail(cursor.getString(CLIENT_EMAIL_INDEX));
            venta.setReferenceId(cursor.getString(REFERENCE_ID_INDEX));
            venta.setMovieImage(cursor.getString(MOVIE_IMAGE_INDEX));
            venta.setExchange(cursor.getInt(EXCHANGE_INDEX));
            venta.setSubtitled(cursor.getInt(SUBTITLE_INDEX));
            venta.setDiscount(cursor.getDouble(DESCUENTO_INDEX));
        }
        cursor.close();
        this.closeDatabase();
        return venta;
    }

    /**
     * The where clause "1" matches every row, so the result is the count of all sales removed.
     * Item rows written by ItemVentaDAO are left in place by this call.
     */
    public int allDelete(){
        this.openDatabase();
        int rows = db.delete("ventas", "1",null);
        this.closeDatabase();
        return rows;
    }

    /**
     * The counter step from 0 to 1 is the only point where a new handle is fetched; later callers
     * share it. The method is synchronized so the count check and the db assignment happen as one
     * step.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            db = VentasDAO.dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes the shared handle only when the last outstanding open is released. A close without a
     * matching open drives the counter below zero.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
