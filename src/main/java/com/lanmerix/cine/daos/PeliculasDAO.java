/*
 * Caches the movie catalogue in the peliculas table of the cinexocorpdb database and rebuilds
 * Pelicula objects from it, through one instance per process from getInstance. insertLista stores
 * a batch in one transaction, and getPeliculasTodas returns every stored movie. getPeliculas
 * narrows that list to movies for which FuncionesDAO reports showing dates. Two lookups fetch a
 * single movie, one by its own code and one by its codigo_ultracine code. Every method brackets
 * its work with openDatabase and closeDatabase, whose shared counter keeps one connection open
 * while any call is in progress.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PeliculasDAO {
    public static final String CODIGO = "codigo";
    public static final int CODIGO_INDEX = 0;
    public static final String NOMBRE = "nombre";
    public static final int NOMBRE_INDEX = 1;
    public static final String DURACION = "duracion";
    public static final int DURACION_INDEX = 2;
    public static final String GENERO = "genero";
    public static final int GENERO_INDEX = 3;
    public static final String CLASIFICACION = "clasificacion";
    public static final int CLASIFICACION_INDEX = 4;
    public static final String CARTELERA = "cartelera";
    /**
     * Stored as 1 or 0 because SQLite has no boolean type; the readers turn 1 back into true.
     */
    public static final int CARTELERA_INDEX = 5;
    public static final String TRAILER = "trailer";
    public static final int TRAILER_INDEX = 6;
    public static final String SINOPSIS = "sinopsis";
    public static final int SINOPSIS_INDEX = 7;
    public static final String TIPO = "tipo";
    public static final int TIPO_INDEX = 8;
    public static final String IMAGENES = "imagenes";
    public static final int IMAGENES_INDEX = 9;
    public static final String CODIGO_ULTRACINE = "codigo_ultracine";
    public static final int CODIGO_ULTRACINE_INDEX = 10;
    public static final String FECHA_ESTRENO = "fecha_estreno";
    /**
     * The index constants follow the column order of a SELECT * row, so adding or reordering table
     * columns means updating them.
     */
    public static final int FECHA_ESTRENO_INDEX = 11;

    private static PeliculasDAO peliculasDAO;
    private static DataBaseHelper dbHelper;

    /**
     * Kept so getPeliculas can obtain the FuncionesDAO instance with the same context.
     */
    private Context mContext;

    private SQLiteDatabase db;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private PeliculasDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 40);
        mContext = context;
    }

    public static PeliculasDAO getInstance(Context context){
        if(peliculasDAO == null)
            peliculasDAO = new PeliculasDAO(context);

        return peliculasDAO;
    }

    /**
     * Inserts all movies in one transaction. If any put or insert throws, the finally block ends
     * the transaction uncommitted, nothing from the batch remains and false is returned.
     */
    public boolean insertLista(List<Pelicula> listaPeliculas){
        openDatabase();
        db.beginTransaction();
        try{
            for (Pelicula pelicula: listaPeliculas){
                ContentValues cv = new ContentValues();
                cv.put(CODIGO,pelicula.getCodigo());
                cv.put(NOMBRE,pelicula.getNombre());
                cv.put(DURACION,pelicula.getDuracion());
                cv.put(GENERO,pelicula.getGenero());
                cv.put(CLASIFICACION,pelicula.getClasificacion());
                // A movie on the billboard is written as 1, and one that is not as 0.
                cv.put(CARTELERA,pelicula.getCartelera()?1:0);
                cv.put(TRAILER,pelicula.getUrlTrailer());
                cv.put(SINOPSIS,pelicula.getSinopsis());
                cv.put(TIPO,pelicula.getTipo());
                cv.put(IMAGENES,pelicula.getImagenes());
                cv.put(CODIGO_ULTRACINE, pelicula.getCodigoUltraCine());
                cv.put(FECHA_ESTRENO,pelicula.getFechaEstreno());
                db.insert("peliculas", null, cv);
            }
            // Success is marked only after the loop finishes without an exception, so only a
            // complete batch is committed by endTransaction.
            db.setTransactionSuccessful();
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
            closeDatabase();
        }
        return false;
    }

    /**
     * Reads every stored movie, then asks FuncionesDAO for dates by passing fechaSeleccionada and
     * the movie code. A movie is kept only when that list is non-null and non-empty. With N movies
     * this makes N extra lookups while this DAO's connection is open.
     */
    public ArrayList<Pelicula> getPeliculas(String fechaSeleccionada){
        openDatabase();
        ArrayList<Pelicula> lista = new ArrayList<>();
        // SELECT * without ORDER BY, so movies come back in whatever order SQLite yields.
        Cursor cursor = db.rawQuery("SELECT * FROM peliculas", null);
        FuncionesDAO funciones = FuncionesDAO.getInstance(mContext);
        if (cursor.moveToFirst()) {
            do {
                Pelicula pelicula = new Pelicula();
                pelicula.setCodigo(cursor.getInt(CODIGO_INDEX));
                pelicula.setNombre(cursor.getString(NOMBRE_INDEX));
                pelicula.setDuracion(cursor.getInt(DURACION_INDEX));
                pelicula.setGenero(cursor.getString(GENERO_INDEX));
                pelicula.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                // Any stored value other than 1 reads back as false.
                pelicula.setCartelera(cursor.getInt(CARTELERA_INDEX)==1);
                pelicula.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                pelicula.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                pelicula.setTipo(cursor.getString(TIPO_INDEX));
                pelicula.setImagenes(cursor.getString(IMAGENES_INDEX));
                pelicula.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
                // only movies that have showings for the given date
                ArrayList<String> fechas = funciones.getFechasPelicula(fechaSeleccionada,pelicula.getCodigo());
                if(fechas != null && !fechas.isEmpty()){
                    lista.add(pelicula);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed before closeDatabase, so it never outlives the connection it reads
        // from.
        cursor.close();
        closeDatabase();
        return lista;
    }

    /**
     * Same mapping as getPeliculas without the showing-date filter, so movies with no showings are
     * included too.
     */
    public ArrayList<Pelicula> getPeliculasTodas(){
        openDatabase();
        ArrayList<Pelicula> lista = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM peliculas", null);
        if (cursor.moveToFirst()) {
            do {
                Pelicula pelicula = new Pelicula();
                pelicula.setCodigo(cursor.getInt(CODIGO_INDEX));
                pelicula.setNombre(cursor.getString(NOMBRE_INDEX));
                pelicula.setDuracion(cursor.getInt(DURACION_INDEX));
                pelicula.setGenero(cursor.getString(GENERO_INDEX));
                pelicula.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                pelicula.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                pelicula.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                pelicula.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                pelicula.setTipo(cursor.getString(TIPO_INDEX));
                pelicula.setImagenes(cursor.getString(IMAGENES_INDEX));
                pelicula.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
                lista.add(pelicula);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return lista;
    }

    /**
     * Returns null when no row has this codigo; otherwise returns the fields of the first matching
     * row.
     */
    public Pelicula getPelicula(int pCodigo){
        openDatabase();
        Pelicula pelicula = new Pelicula();
        Cursor cursor = db.rawQuery("SELECT * FROM peliculas"+
                " WHERE "+CODIGO+"='"+pCodigo+"'", null);

        // The count check tells an absent movie (null) apart from a found one; moveToFirst then
        // cannot fail on a non-empty cursor.
        if(cursor.getCount()!=0){
            if (cursor.moveToFirst()) {

                pelicula.setCodigo(cursor.getInt(CODIGO_INDEX));
                pelicula.setNombre(cursor.getString(NOMBRE_INDEX));
                pelicula.setDuracion(cursor.getInt(DURACION_INDEX));
                pelicula.setGenero(cursor.getString(GENERO_INDEX));
                pelicula.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                pelicula.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                pelicula.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                pelicula.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                pelicula.setTipo(cursor.getString(TIPO_INDEX));
                pelicula.setImagenes(cursor.getString(IMAGENES_INDEX));
                pelicula.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
            }
        }else
            pelicula = null;
        cursor.close();
        closeDatabase();
        return pelicula;
    }

    /**
     * Looks a movie up by codigo_ultracine instead of codigo: 305 matches the row whose
     * codigo_ultracine is 305, and null is returned when none matches. Unlike the other readers,
     * this one also fills codigoUltraCine.
     */
    public Pelicula getPeliculaUltraId(int pCodigo){
        openDatabase();
        Pelicula pelicula = new Pelicula();
        Cursor cursor = db.rawQuery("SELECT * FROM peliculas"+
                " WHERE "+CODIGO_ULTRACINE+"='"+pCodigo+"'", null);

        if(cursor.getCount()!=0){
            if (cursor.moveToFirst()) {
                pelicula.setCodigo(cursor.getInt(CODIGO_INDEX));
                pelicula.setNombre(cursor.getString(NOMBRE_INDEX));
                pelicula.setDuracion(cursor.getInt(DURACION_INDEX));
                pelicula.setGenero(cursor.getString(GENERO_INDEX));
                pelicula.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                pelicula.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                pelicula.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                pelicula.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                pelicula.setTipo(cursor.getString(TIPO_INDEX));
                pelicula.setImagenes(cursor.getString(IMAGENES_INDEX));
                pelicula.setCodigoUltraCine(cursor.getInt(CODIGO_ULTRACINE_INDEX));
                pelicula.setFechaEstreno(cursor.getString(FECHA_ESTRENO_INDEX));
            }
        }else
            pelicula = null;
        cursor.close();
        closeDatabase();
        return pelicula;
    }

    public int allDelete(){
        openDatabase();
        // The "1" where clause deletes every movie and makes delete return how many rows were
        // removed.
        int id = db.delete("peliculas",
                "1",
                null);
        closeDatabase();
        return id;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first overlapping caller obtains the writable database; later ones share db until
        // the matching closes.
        if(mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // Only the call that brings the counter back to 0 closes the connection.
        if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
