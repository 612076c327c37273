/*
 * Keeps the funciones (showings) table and answers schedule queries on it: the days a film still
 * has showings, a film's showings on one day, and a day's showings from a given time of day, with
 * the late-night ones between 00:00 and 06:00. SQLite strftime turns fecha and hora into
 * zero-padded text for day and time comparisons. Whether a showing has begun is decided in Java
 * against real_start_in_millis, which is computed at insert time. The reference-counted handle
 * lets getFechasPelicula run another query while its own cursor is open.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Funcion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FuncionesDAO {

	public static final String ID_WEB="id_web";
	public static final String CODIGO_PELICULA="codigo_pelicula";
	public static final String CODIGO_SALA="codigo_sala";
	public static final String FECHA_STRING="fecha_string";
	public static final String FECHA="fecha";
	public static final String HORA="hora";
	public static final String NUMERO_FUNCION="numero_funcion";
	public static final String SUBTITULADA="subtitulada";	
	public static final String START="start";	
	public static final String REAL_START="real_start";	
	public static final String REAL_START_IN_MILLIS="real_start_in_millis";
	
	/**
	 * These are zero-based positions in a SELECT * row, read by every mapping loop below. They
	 * must follow the table's actual column order.
	 */
	public static final int ID_WEB_INDEX=0;
	public static final int CODIGO_PELICULA_INDEX=1;
	public static final int CODIGO_SALA_INDEX=2;
	public static final int FECHA_STRING_INDEX=3;
	public static final int FECHA_INDEX=4;
	public static final int HORA_INDEX=5;
	public static final int NUMERO_FUNCION_INDEX=6;
	public static final int SUBTITULADA_INDEX=7;
	public static final int START_INDEX=8;
	public static final int REAL_START_INDEX=9;
	public static final int REAL_START_IN_MILLIS_INDEX=10;

    /**
     * Stored only to reach PeliculasDAO when showings need their Pelicula attached.
     */
    private Context mContext;
    /**
     * Counts open calls not yet closed. Nested calls from within this class raise it above 1,
     * which keeps the handle open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static FuncionesDAO funcionesDAO=null;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    
    private FuncionesDAO(Context ctx){
		dbHelper = new DataBaseHelper(ctx, "cinexocorpdb", null, 40);
		this.mContext = ctx;
    }
    
	/**
	 * The first call creates the instance and keeps the context it was given. Later calls return
	 * it unchanged.
	 */
	public static FuncionesDAO getInstance(Context context){
		if (funcionesDAO==null){
			funcionesDAO = new FuncionesDAO(context);
		}
		return funcionesDAO;
	}

    /**
     * Inserts all showings in one transaction. An exception, a null list included, is printed, the
     * batch rolls back and false is returned. An empty list returns true.
     */
    public boolean insertLista(List<Funcion> lista){
    	
    	openDatabase(); //make sure there is an open database or create a new one
    	db.beginTransaction();
    	try {
    		   	 
  	        for (Funcion funcion : lista) {
	  	        	
				ContentValues values = new ContentValues();
				values.put(ID_WEB,funcion.getIdWeb());
				values.put(CODIGO_PELICULA,funcion.getCodigoPelicula());				
				values.put(CODIGO_SALA,funcion.getCodigoSala());
				values.put(FECHA_STRING,funcion.getFechaString());
				values.put(FECHA,funcion.getFecha());
				values.put(HORA,funcion.getHora());
				values.put(NUMERO_FUNCION,funcion.getNumeroFuncion());
				values.put(SUBTITULADA,funcion.getSubtitulada());
				values.put(START,funcion.getStart());
				values.put(REAL_START,funcion.getRealStart());
				
				//set Real Start in millis
				funcion.setRealStartInMillis(funcion.calculateRealStartInMillis());
				// The start time is written back onto the caller's Funcion before it is stored, so
				// the objects in lista change too. Storing it as a number lets the reads compare
				// it with the clock without parsing.
				values.put(REAL_START_IN_MILLIS, funcion.getRealStartInMillis()); //in millis				
				
        	  	db.insert("funciones", null, values);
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
     * Maps every row to a Funcion, including the stored millisecond start time. An empty table
     * gives an empty list.
     */
    public ArrayList<Funcion> getFunciones(){
    	openDatabase();
    	ArrayList<Funcion> funciones = new ArrayList<Funcion>();		
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM funciones", null);
		
    	if (cursor.moveToFirst()) {
            do {
            	Funcion funcion = new Funcion();
            	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
            	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
            	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
             	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
            	funcion.setFecha(cursor.getString(FECHA_INDEX));
            	funcion.setHora(cursor.getString(HORA_INDEX));
            	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
            	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
           		funcion.setStart(cursor.getString(START_INDEX));
           		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
           		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));            	
            	funciones.add(funcion);
            }while (cursor.moveToNext());                             
        } 
    	
    	cursor.close();
    	closeDatabase();
    	return funciones;
    }
    
    /**
     * Returns each day on which the film has a showing, once per day, as year-month-day text.
     * There is no ORDER BY, so the order of days is left to SQLite. A fecha that strftime cannot
     * parse comes back as null.
     */
    public ArrayList<String> getFechasFuncionesPelicula(int codigoPelicula){
    	openDatabase();
    	ArrayList<String> fechasFunciones = new ArrayList<String>();
    	String sql = "SELECT DISTINCT strftime('%Y-%m-%d',fecha) FROM funciones WHERE codigo_pelicula=" + codigoPelicula;
    	    	
    	Cursor cursor = db.rawQuery(sql, null);
		
    	if (cursor.moveToFirst()) {
            do {
              	 fechasFunciones.add(cursor.getString(0));                	
            }while (cursor.moveToNext());                             
        }
	    
    	cursor.close();
    	closeDatabase();
    	return fechasFunciones;
    }
    
    public ArrayList<String> getFechasPelicula(String hoy, int codigoPelicula){
    	openDatabase();
    	ArrayList<String> fechasPelicula = new ArrayList<String>();
    	// Both sides become year-month-day text, which sorts in calendar order, so >= keeps today
    	// and later days. hoy is bound as a parameter, while codigoPelicula is concatenated as an
    	// unquoted number.
    	String sql = "SELECT DISTINCT strftime('%Y-%m-%d',fecha) FROM " +
    				 "funciones WHERE strftime('%Y-%m-%d',fecha)" + 
    				 ">=strftime('%Y-%m-%d',?)" +
    				 " AND codigo_pelicula=" + codigoPelicula +
    				 " ORDER BY real_start ASC";
    	    	
    	Cursor cursor = db.rawQuery(sql, new String[]{hoy});
		
    	if (cursor.moveToFirst()) {
            do {
            	String fechaPelicula = cursor.getString(0);
				// Drops a day whose showings have all begun. This nested call opens and closes the
				// database too, but the counter only goes from 1 to 2 and back. The handle behind
				// the outer cursor therefore stays open.
				int cantidadFuncionesParaMostrar = getCantidadFuncionesAMotrarPorFecha(fechaPelicula, codigoPelicula);
				if (cantidadFuncionesParaMostrar > 0){
	              	 fechasPelicula.add(fechaPelicula);
				}
            }while (cursor.moveToNext());                             
        }
	    
    	cursor.close();
    	closeDatabase();
    	return fechasPelicula;
    }
    
    /**
     * Returns the film's showings on the given day, ordered by real_start, keeping only those not
     * yet started. On an earlier day every showing is excluded. On a later day all are kept.
     */
    public ArrayList<Funcion> getFuncionesAMotrarPorFecha(String fecha, int codigoPelicula){
    	openDatabase();
    	ArrayList<Funcion> funciones = new ArrayList<Funcion>();
    	
    	//Comparar hora sistema con hora de funcion para no tener en cuenta las pasadas para el caso de hoy
    	String sql = "SELECT * FROM funciones " +
    				 "WHERE strftime('%Y-%m-%d',fecha)" +
    				 "=strftime('%Y-%m-%d',?)" +
    				 " AND codigo_pelicula=" + codigoPelicula +
    				 " ORDER BY real_start ASC";
    	
    	Cursor cursor = db.rawQuery(sql, new String[]{fecha});
		
    	// The clock is read once, so every row is judged against the same instant.
    	Calendar horaSistema = Calendar.getInstance();
    	
    	if (cursor.moveToFirst()) {
            do {           	
            	Funcion funcion = new Funcion();
            	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
            	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
            	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
             	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
            	funcion.setFecha(cursor.getString(FECHA_INDEX));
            	funcion.setHora(cursor.getString(HORA_INDEX));
            	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
            	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
           		funcion.setStart(cursor.getString(START_INDEX));
           		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
           		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));

           		// A showing that starts at the current millisecond still counts as upcoming. With
           		// the clock at 1000, a start of 1000 is kept and 999 is dropped.
           		long realStartInMillis = funcion.getRealStartInMillis();
           		
           		//Solo agregamos las funciones que aun no comenzaron
           		if (horaSistema.getTimeInMillis()<=realStartInMillis){
           			funciones.add(funcion);
           		}
            }while (cursor.moveToNext());                             
        }
	    
    	cursor.close();
    	closeDatabase();
    	return funciones;
    }
    
    /**
     * First it collects that day's showings at or after horaMomento that have not yet begun, in
     * hora order, each with its Pelicula loaded. Unless getOnePelicula is true, it then appends
     * that day's showings between 00:00 and 06:00 with no clock check. The result is therefore
     * sorted within each part, not as a whole.
     */
    public ArrayList<Funcion> getFuncionesPorHoraDia(String fecha, String horaMomento, boolean getOnePelicula){
    	openDatabase();
    	ArrayList<Funcion> funciones = new ArrayList<Funcion>();
    	
    	//Comparar hora sistema con hora de funcion para no tener en cuenta las pasadas para el caso de hoy
    	String sql = " SELECT * FROM funciones" +
    				 " WHERE strftime('%H:%M',hora) >= strftime('%H:%M', ?)" +
    				 " AND strftime('%Y-%m-%d',fecha)=strftime('%Y-%m-%d',?)" +
    				 " ORDER BY hora ASC";
    	
    	// Fetched once and reused for every row in both queries below.
    	PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(mContext);
    	
    	// The arguments follow the order of the ? marks: horaMomento fills the time test, fecha
    	// the day test. "HH:MM" text compares in time order, so "21:30" passes for horaMomento
    	// "20:00".
    	Cursor cursor = db.rawQuery(sql, new String[]{horaMomento, fecha});		
    	
    	Calendar horaSistema = Calendar.getInstance();
    	
    	if (cursor.moveToFirst()) {
            do {           	
            	Funcion funcion = new Funcion();
            	int codigoPelicula = cursor.getInt(CODIGO_PELICULA_INDEX);
            	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
            	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
            	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
             	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
            	funcion.setFecha(cursor.getString(FECHA_INDEX));
            	funcion.setHora(cursor.getString(HORA_INDEX));
            	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
            	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
           		funcion.setStart(cursor.getString(START_INDEX));
           		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
           		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));
           		
           		// Runs one PeliculasDAO lookup per row, so the Funcion carries its film.
           		funcion.setPelicula(peliculasDAO.getPelicula(codigoPelicula));
           		
           		long realStartInMillis = funcion.getRealStartInMillis();
           		
           		//Solo agregamos las funciones que aun no comenzaron
           		if (horaSistema.getTimeInMillis()<=realStartInMillis){
           			funciones.add(funcion);
           		}
            }while (cursor.moveToNext());                             
        }
    	
    	//Traer las funciones de las horas trasnoche
    	if (!getOnePelicula){
        	// BETWEEN includes both ends, so showings at exactly 00:00 and 06:00 are included.
        	sql = " SELECT * FROM funciones WHERE strftime('%Y-%m-%d',fecha)=strftime('%Y-%m-%d',?) " +
       			  "AND strftime('%H:%M',hora) BETWEEN strftime('%H:%M','00:00') AND strftime('%H:%M','06:00') " +
       			  "ORDER BY hora ASC";	
       					
       		// The first cursor is closed before the variable is reused. The close at the end of
       		// the method then handles whichever cursor is current.
       		cursor.close();
       		cursor = db.rawQuery(sql, new String[]{fecha});		
       		
       		if (cursor.moveToFirst()) {
                do {           	
                	Funcion funcion = new Funcion();
                	int codigoPelicula = cursor.getInt(CODIGO_PELICULA_INDEX);
                	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
                	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
                	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
                 	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
                	funcion.setFecha(cursor.getString(FECHA_INDEX));
                	funcion.setHora(cursor.getString(HORA_INDEX));
                	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
                	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
               		funcion.setStart(cursor.getString(START_INDEX));
               		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
               		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));
               		
               		funcion.setPelicula(peliculasDAO.getPelicula(codigoPelicula));
       				
               		//Todas las funciones trasnoche se agregan sin importar horas.
               		funciones.add(funcion);
                }while (cursor.moveToNext());
            } 
    	}

    	// Depending on getOnePelicula, this closes the late-night cursor or the first one.
    	cursor.close();
    	closeDatabase();
    	return funciones;
    }
    
    /**
     * Returns the day's showings from horaMomento up to 06:00 inclusive, each with its Pelicula,
     * in hora order. No clock check is made. For horaMomento "01:00" it returns showings at 01:00
     * to 06:00. For a time after 06:00 it returns none.
     */
    public ArrayList<Funcion> getFuncionesPorHoraTrasnoche(String fecha, String horaMomento){
    	openDatabase();
    	ArrayList<Funcion> funciones = new ArrayList<Funcion>();
    	
    	String sql = " SELECT * FROM funciones" +
    				 " WHERE strftime('%Y-%m-%d',fecha)=strftime('%Y-%m-%d',?)" +
    				 " AND strftime('%H:%M',hora) >= strftime('%H:%M', ?)" +
    				 " AND strftime('%H:%M',hora) BETWEEN strftime('%H:%M','00:00') AND strftime('%H:%M','06:00')" +
    				 " ORDER BY hora ASC";
    	
    	PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(mContext);
    	
    	// fecha goes to the first ? and horaMomento to the second, matching their order in the
    	// WHERE clause.
    	Cursor cursor = db.rawQuery(sql, new String[]{fecha, horaMomento});		
    	
    	if (cursor.moveToFirst()) {
            do {           	
            	Funcion funcion = new Funcion();
            	int codigoPelicula = cursor.getInt(CODIGO_PELICULA_INDEX);
            	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
            	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
            	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
             	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
            	funcion.setFecha(cursor.getString(FECHA_INDEX));
            	funcion.setHora(cursor.getString(HORA_INDEX));
            	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
            	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
           		funcion.setStart(cursor.getString(START_INDEX));
           		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
           		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));
           		
           		funcion.setPelicula(peliculasDAO.getPelicula(codigoPelicula));

           		funciones.add(funcion);
            }while (cursor.moveToNext());                             
        }
	    
    	cursor.close();
    	closeDatabase();
    	return funciones;
    }
    
    /**
     * Runs the same query and the same not-yet-started test as getFuncionesAMotrarPorFecha but
     * only counts rows. Both must stay in step, or getFechasPelicula could list a day whose
     * showing list is empty.
     */
    public int getCantidadFuncionesAMotrarPorFecha(String fecha, int codigoPelicula){
    	openDatabase();
    	int cantidadFunciones=0;
    	//Comparar hora sistema con hora de funcion para no tener en cuenta las pasadas para el caso de hoy
    	
    	String sql = "SELECT * FROM funciones " +
    				 "WHERE strftime('%Y-%m-%d',fecha)" +
    				 "=strftime('%Y-%m-%d',?)" +
    				 " AND codigo_pelicula=" + codigoPelicula +
    				 " ORDER BY real_start ASC";			
    	    	
    	Cursor cursor = db.rawQuery(sql, new String[]{fecha});
		
    	Calendar horaSistema = Calendar.getInstance();

    	if (cursor.moveToFirst()) {
            do {
            	
           		// Only the stored start time is read. No Funcion is built just for counting.
           		long realStartInMillis = cursor.getLong(REAL_START_IN_MILLIS_INDEX); //In Millis
           		
           		//Solo contamos las funciones que aun no comenzaron
           		if (horaSistema.getTimeInMillis()<=realStartInMillis){
           			cantidadFunciones++;
           		}
            }while (cursor.moveToNext());                             
        }
	    
    	cursor.close();
    	closeDatabase();
    	return cantidadFunciones;
    }
    
    /**
     * Looks up a showing by id_web, written as a quoted literal. With no match, the result is a
     * new Funcion whose fields were never set, not null.
     */
    public Funcion getFuncion(int idWeb){
    	openDatabase();    	
    	Funcion funcion = new Funcion();		
    	Cursor cursor = db.rawQuery("SELECT * FROM funciones WHERE id_web=" + "'" + idWeb +"'" , null);
		if (cursor.moveToFirst()) {
           	funcion.setIdWeb(cursor.getInt(ID_WEB_INDEX));
        	funcion.setCodigoPelicula(cursor.getInt(CODIGO_PELICULA_INDEX));
        	funcion.setCodigoSala(cursor.getInt(CODIGO_SALA_INDEX));
         	funcion.setFechaString(cursor.getString(FECHA_STRING_INDEX));
        	funcion.setFecha(cursor.getString(FECHA_INDEX));
        	funcion.setHora(cursor.getString(HORA_INDEX));
        	funcion.setNumeroFuncion(cursor.getInt(NUMERO_FUNCION_INDEX));            	
        	funcion.setSubtitulada(cursor.getString(SUBTITULADA_INDEX));
       		funcion.setStart(cursor.getString(START_INDEX));
       		funcion.setRealStart(cursor.getString(REAL_START_INDEX));
       		funcion.setRealStartInMillis(cursor.getLong(REAL_START_IN_MILLIS_INDEX));
        }	
    	cursor.close();
    	closeDatabase();
    	return funcion;
    }
    
    /**
     * The where clause "1" removes every showing and returns how many rows went.
     */
    public int allDelete(){
    	openDatabase();
    	int count = db.delete("funciones", "1" ,null);
    	closeDatabase();
    	return count;
    }
        
    /**
     * Synchronized with closeDatabase. Only the first caller fetches a writable handle, and that
     * handle is kept in db for all methods.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }
    
    /**
     * Only the call that brings the count to zero closes db. A later openDatabase then fetches a
     * fresh handle.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {            
            db.close();
        }
    }
}
