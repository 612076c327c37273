/*
 * Keeps the entradas table, where each row is an Entrada with id, sale id, seat, series,
 * description and price. getInstance hands out one shared instance. Each data method wraps its
 * work in openDatabase and closeDatabase, so a reference counter decides when the shared handle
 * really opens and closes. Reads map columns by position, so the table's column order must match
 * the *_INDEX constants.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Entrada;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EntradasDAO {

	public static final String ID="id";
	public static final String VENTA_ID="venta_id";
	public static final String BUTACA="butaca";
	public static final String SERIE="serie";
	public static final String DESCRIPCION="descripcion";
	public static final String PRECIO="precio";
	
	/**
	 * These are zero-based positions in a SELECT * row. They hold only while the table keeps its
	 * columns in this order.
	 */
	public static final int ID_INDEX=0;
	public static final int VENTA_ID_INDEX=1;
	public static final int BUTACA_INDEX=2;
	public static final int SERIE_INDEX=3;
	public static final int DESCRIPCION_INDEX=4;
	public static final int PRECIO_INDEX=5;
	
    /**
     * Counts openDatabase calls that closeDatabase has not yet matched. The handle opens when the
     * count goes from 0 to 1 and closes when it falls back to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static EntradasDAO entradasDAO=null;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    
    private EntradasDAO(Context ctx){
		dbHelper = new DataBaseHelper(ctx, "cinexocorpdb", null, 40);
    }
    
	/**
	 * The first call builds the instance and stores it. Later calls return that same object and
	 * ignore the context they pass.
	 */
	public static EntradasDAO getInstance(Context context){
		if (entradasDAO==null){
			entradasDAO = new EntradasDAO(context);
		}
		return entradasDAO;
	}

    /**
     * Inserts all entries in one transaction. On success it returns true, and finally ends the
     * transaction and releases the handle before the value reaches the caller. Any exception,
     * including the one a null list throws in the loop, is printed and gives false. The
     * transaction then ends without the success mark, so rows already inserted roll back. An empty
     * list commits nothing and returns true.
     */
    public boolean insertLista(List<Entrada> lista){
    	openDatabase();
    	db.beginTransaction();
    	try {
    		   	 
  	        for (Entrada entrada : lista) {
	  	        	
				ContentValues values = new ContentValues();
				values.put(ID,entrada.getId());
				values.put(VENTA_ID,entrada.getVentaId());				
				values.put(BUTACA,entrada.getButaca());
				values.put(SERIE,entrada.getSerie());
				values.put(DESCRIPCION,entrada.getDescripcion());
				values.put(PRECIO,entrada.getPrecio());
				
        	  	db.insert("entradas", null, values);
  	        } 

            db.setTransactionSuccessful();
            return true;             

        } catch (Exception ex) {       	
        	ex.printStackTrace();
        	return false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }
    
    /**
     * Returns every row as an Entrada. When moveToFirst finds no rows, the list is empty.
     */
    public ArrayList<Entrada> getEntradas(){
    	openDatabase();
    	ArrayList<Entrada> entradas = new ArrayList<Entrada>();		
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM entradas", null);		
    	if (cursor.moveToFirst()) {
            do {
            	Entrada entrada = new Entrada();
            	entrada.setId(cursor.getLong(ID_INDEX));
            	entrada.setVentaId(cursor.getLong(VENTA_ID_INDEX));
             	entrada.setButaca(cursor.getString(BUTACA_INDEX));
            	entrada.setSerie(cursor.getString(SERIE_INDEX));
            	entrada.setDescripcion(cursor.getString(DESCRIPCION_INDEX));
            	entrada.setPrecio(cursor.getDouble(PRECIO_INDEX));         	           	
            	entradas.add(entrada);
            }while (cursor.moveToNext());                             
        }   	
    	
    	cursor.close();
    	closeDatabase();
    	return entradas;
    }
    
    /**
     * Uses the same mapping as getEntradas, limited to one sale. The id goes into the SQL as a
     * quoted literal, so ventaId 42 gives WHERE venta_id='42'.
     */
    public ArrayList<Entrada> getEntradasVenta(long ventaId){
    	openDatabase();
    	ArrayList<Entrada> entradas = new ArrayList<Entrada>();		
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM entradas WHERE venta_id=" + "'" + ventaId +"'" , null);		
    	if (cursor.moveToFirst()) {
            do {
            	Entrada entrada = new Entrada();
            	entrada.setId(cursor.getLong(ID_INDEX));
            	entrada.setVentaId(cursor.getLong(VENTA_ID_INDEX));
             	entrada.setButaca(cursor.getString(BUTACA_INDEX));
            	entrada.setSerie(cursor.getString(SERIE_INDEX));
            	entrada.setDescripcion(cursor.getString(DESCRIPCION_INDEX));
            	entrada.setPrecio(cursor.getDouble(PRECIO_INDEX));         	           	
            	entradas.add(entrada);
            }while (cursor.moveToNext());                             
        }   	
    	
    	cursor.close();
    	closeDatabase();
    	return entradas;
    }
    
    /**
     * count(*) always yields one row, so a sale with no entries returns 0 from the query itself.
     */
    public int getCantidadEntradasVenta(long ventaId){
    	openDatabase();
    	int cantidad=0;
    	Cursor cursor = db.rawQuery("SELECT count(*) FROM entradas WHERE venta_id=" + "'" + ventaId +"'" , null);		
    	if (cursor.moveToFirst()) {
    		cantidad = cursor.getInt(0);
            
        }   	
    	
    	cursor.close();
    	closeDatabase();
    	return cantidad;
    }
    
    /**
     * The where clause "1" matches every row, so the table is emptied and the number of rows
     * removed is returned.
     */
    public int allDelete(){
    	openDatabase();
    	int count = db.delete("entradas", "1" ,null);
    	closeDatabase();
    	return count;
    }
    
    /**
     * Synchronized together with closeDatabase, so the counter step and the matching open or close
     * happen as one step. Nested calls get back the handle that is already open.
     */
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
