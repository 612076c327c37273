/*
 * Keeps the estrenos table, where each row is an Estreno with code, name, length, genre, rating,
 * an on-screen flag, trailer URL, synopsis, type, images and premiere date. getInstance returns
 * one shared instance. Every data method pairs openDatabase with closeDatabase, so a reference
 * counter on the shared handle closes it only after the last user is done. Batch inserts run in a
 * single transaction. Reads go by column position, so the table layout must follow the *_INDEX
 * constants.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EstrenosDAO {
	
	/**
	 * These keys name the columns in the ContentValues that insertLista builds. The read methods
	 * use the positions below instead.
	 */
	public static final String CODIGO="codigo";
	public static final String NOMBRE="nombre";
	public static final String DURACION="duracion";
	public static final String GENERO="genero";
	public static final String CLASIFICACION="clasificacion";
	public static final String CARTELERA="cartelera";
	public static final String TRAILER="trailer";
	public static final String SINOPSIS="sinopsis";
	public static final String TIPO="tipo";
	public static final String IMAGENES="imagenes";
	public static final String FECHA_ESTRENO="fecha_estreno";
	
	/**
	 * These are zero-based positions in a SELECT * row. A change in the table's column order would
	 * put values into the wrong setters.
	 */
	public static final int CODIGO_INDEX=0;
	public static final int NOMBRE_INDEX=1;
	public static final int DURACION_INDEX=2;
	public static final int GENERO_INDEX=3;
	public static final int CLASIFICACION_INDEX=4;
	public static final int CARTELERA_INDEX=5;
	public static final int TRAILER_INDEX=6;
	public static final int SINOPSIS_INDEX=7;
	public static final int TIPO_INDEX=8;
	public static final int IMAGENES_INDEX=9;
	public static final int FECHA_ESTRENO_INDEX=10;
	
    /**
     * Holds the number of openDatabase calls still waiting for their closeDatabase. Only the first
     * open and the last close touch the real handle.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static EstrenosDAO estrenosDAO=null;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    
    private EstrenosDAO(Context ctx){
		dbHelper = new DataBaseHelper(ctx, "cinexocorpdb", null, 40);
    }
    
	/**
	 * Builds the instance on the first call only. Any context passed later is ignored.
	 */
	public static EstrenosDAO getInstance(Context context){
		if (estrenosDAO==null){
			estrenosDAO = new EstrenosDAO(context);
		}
		return estrenosDAO;
	}
	
    /**
     * Writes the whole list in one transaction. An exception, a null list included, is printed and
     * gives false, and the batch rolls back because the transaction ends without the success mark.
     * An empty list commits nothing and still returns true.
     */
    public boolean insertLista(List<Estreno> lista){
    	
    	openDatabase(); //make sure there is an open database or create a new one
    	db.beginTransaction();
    	try {
    		   	 
  	        for (Estreno estreno : lista) {
	  	        	
				ContentValues values = new ContentValues();
				values.put(CODIGO,estreno.getCodigo());
				values.put(NOMBRE,estreno.getNombre());
				values.put(DURACION,estreno.getDuracion());
				values.put(GENERO,estreno.getGenero());
				values.put(CLASIFICACION,estreno.getClasificacion());
				// SQLite gets the boolean as 1 or 0. The readers turn it back with ==1, so any
				// value other than 1 reads as false.
				values.put(CARTELERA, estreno.getCartelera()?1:0);
				values.put(TRAILER, estreno.getUrlTrailer());
				values.put(SINOPSIS, estreno.getSinopsis());
				values.put(TIPO, estreno.getTipo());
				values.put(IMAGENES, estreno.getImagenes());	
				values.put(FECHA_ESTRENO, estreno.getFechaEstreno());				
				
        	  	db.insert("estrenos", null, values);
  	        } 

            // If this mark is missing, endTransaction in finally discards every row inserted in
            // the loop.
            db.setTransactionSuccessful();                

        } catch (Exception ex) {       	
        	ex.printStackTrace();
        	return false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        // This line runs only when the loop finished without an exception. The catch branch has
        // already returned false, after finally ran.
        return true;
    }
    
    /**
     * Maps every row to an Estreno. When no row exists, the result is an empty list.
     */
    public ArrayList<Estreno> getEstrenos(){
    	openDatabase();
    	ArrayList<Estreno> estrenos = new ArrayList<Estreno>();		
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM estrenos", null);		
    	if (cursor.moveToFirst()) {
            do {
            	Estreno estreno = new Estreno();
            	estreno.setCodigo(cursor.getInt(CODIGO_INDEX));
            	estreno.setNombre(cursor.getString(NOMBRE_INDEX));
             	estreno.setDuracion(cursor.getInt(DURACION_INDEX));
            	estreno.setGenero(cursor.getString(GENERO_INDEX));
            	estreno.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
            	estreno.setCartelera(cursor.getInt(CARTELERA_INDEX)==1?true:false);
            	estreno.setUrlTrailer(cursor.getString(TRAILER_INDEX));
            	estreno.setSinopsis(cursor.getString(SINOPSIS_INDEX));
            	estreno.setTipo(cursor.getString(TIPO_INDEX));
            	estreno.setImagenes(cursor.getString(IMAGENES_INDEX));
            	estreno.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
            	estrenos.add(estreno);
            }while (cursor.moveToNext());                             
        }   	
    	
    	cursor.close();
    	closeDatabase();
    	return estrenos;
    }
    
    /**
     * Looks up one premiere by code, written into the SQL as a quoted literal, so codigo 7 gives
     * WHERE codigo='7'. Only the first matching row is used. With no match, the method returns a
     * new Estreno whose fields were never set, not null, so callers cannot tell a miss by a null
     * check.
     */
    public Estreno getEstreno(int codigo){
    	openDatabase();
    	
    	Estreno estreno = new Estreno();		
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM estrenos WHERE codigo=" + "'" + codigo +"'" , null);
		if (cursor.moveToFirst()) {
            estreno.setCodigo(cursor.getInt(CODIGO_INDEX));
        	estreno.setNombre(cursor.getString(NOMBRE_INDEX));
         	estreno.setDuracion(cursor.getInt(DURACION_INDEX));
        	estreno.setGenero(cursor.getString(GENERO_INDEX));
        	estreno.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
        	estreno.setCartelera(cursor.getInt(CARTELERA_INDEX)==1?true:false);
        	estreno.setUrlTrailer(cursor.getString(TRAILER_INDEX));
        	estreno.setSinopsis(cursor.getString(SINOPSIS_INDEX));
        	estreno.setTipo(cursor.getString(TIPO_INDEX));
        	estreno.setImagenes(cursor.getString(IMAGENES_INDEX));
        	estreno.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
        }   	
    	
    	cursor.close();
    	closeDatabase();
    	return estreno;
    }
   
    /**
     * The where clause "1" matches every row, so everything is deleted and the number of rows
     * removed comes back.
     */
    public int allDelete(){
    	openDatabase();
    	int count = db.delete("estrenos", "1" ,null);
    	closeDatabase();
    	return count;
    }
    
    /**
     * Synchronized with closeDatabase, so counting and opening cannot interleave between threads.
     * Any call after the first reuses the open handle.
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
