/*
 * Declares the local SQLite schema: table names plus CREATE and DROP statements for ten tables.
 * onCreate builds all ten only when the helper was constructed with DATABASE_NAME, creating
 * complejos before the geofence table whose foreign key points at it. onUpgrade, for the same
 * name, drops every table and runs onCreate again, so each version increase discards stored rows.
 * deleteAllDataBase empties the movie, premiere and function tables and leaves the others.
 */
package com.lanmerix.cine.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    // Constantes
    public static final String DATABASE_NAME = "cinexocorpdb";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which here wipes every
     * table; lowering it reaches the default onDowngrade, which throws.
     */
    public static final int NUMBER_VERSION = 40;
    public static final String TABLE_PELICULAS = "peliculas";
    public static final String TABLE_ESTRENOS = "estrenos";
    public static final String TABLE_FUNCIONES = "funciones";
    public static final String TABLE_COMPLEJOS = "complejos";
    public static final String TABLE_VENTAS = "ventas";
    public static final String TABLE_ITEMS_VENTAS = "items_venta";
    public static final String TABLE_ENTRADAS = "entradas";
    public static final String TABLE_NOTIFICACIONES = "notifications";
    public static final String TABLE_NOTIFICACIONES_GEOFENCE = "notifications_geofence";
    public static final String TABLE_PUSH_MESSAGE = "push_message";


    /**
     * No primary key here, so repeated codigo values are accepted; estrenos below has the same
     * columns except codigo_ultracine.
     */
    private final String createPeliculas = "CREATE TABLE " + TABLE_PELICULAS + " (codigo INTEGER, nombre TEXT, duracion INTEGER, genero TEXT, clasificacion TEXT, cartelera INTEGER, trailer TEXT, sinopsis TEXT, tipo TEXT, imagenes TEXT," +
            "codigo_ultracine INTEGER, fecha_estreno TEXT )";

    private final String createEstrenos = "CREATE TABLE " + TABLE_ESTRENOS + " (codigo INTEGER, nombre TEXT, duracion INTEGER, genero TEXT, clasificacion TEXT, cartelera INTEGER, trailer TEXT, sinopsis TEXT, tipo TEXT, imagenes TEXT," +
            "fecha_estreno TEXT)";

    private final String createFunciones = "CREATE TABLE " + TABLE_FUNCIONES + " (id_web INTEGER, codigo_pelicula INTEGER, codigo_sala INTEGER, fecha_string TEXT, fecha TEXT, hora TEXT, numero_funcion INTEGER, " +
            "subtitulada TEXT, start TEXT, real_start DATETIME, real_start_in_millis INTEGER)";

    /**
     * id INTEGER PRIMARY KEY aliases the rowid, so inserts that omit it, as
     * ComplejosDAO.insertLista does, get a new id; ComplejosDAO reads these columns by position in
     * exactly this order.
     */
    private final String createComplejos = "CREATE TABLE " + TABLE_COMPLEJOS + " (id INTEGER PRIMARY KEY NOT NULL, nombre TEXT, referencia TEXT, dominio TEXT, ip TEXT, id_ultracine INTEGER, geofence_notification_radius REAL, geofence_notification_time_refresh INTEGER, " +
            "latitud REAL, longitud REAL, url TEXT )";

    /**
     * AUTOINCREMENT stops SQLite from reusing ids of deleted sales.
     */
    private final String createVentas = "CREATE TABLE " + TABLE_VENTAS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, origin TEXT, format TEXT, barcode TEXT, saleDate TEXT, formatDate TEXT, functionDate TEXT, saleId INTEGER, functionId INTEGER, movieName TEXT, moviecode INTEGER, movieTheater INTEGER," +
            " total REAL, gateway TEXT,subtype TEXT, buyerEmail TEXT, clientEmail TEXT, referenceId TEXT, movieImage TEXT, exchange INTEGER, subtitle INTEGER, descuento REAL)";

    private final String createItemsVenta = "CREATE TABLE " + TABLE_ITEMS_VENTAS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, quantity TEXT, detail TEXT, price REAL, saleId TEXT, FOREIGN KEY(saleId) REFERENCES " + TABLE_VENTAS + "(barcode))";

    private final String createEntradas = "CREATE TABLE " + TABLE_ENTRADAS + " (id INTEGER, venta_id INTEGER, butaca TEXT, serie TEXT, descripcion TEXT, precio REAL)";

    private final String createNotifications = "CREATE TABLE " + TABLE_NOTIFICACIONES + " (id INTEGER PRIMARY KEY NOT NULL, title INTEGER, message TEXT, pelicula_id TEXT, fecha_hora INTEGER, complejo_id INTEGER, complejo_nombre TEXT, image TEXT, video TEXT )";

    /**
     * Its foreign key points at complejos(id); onCreate creates complejos earlier in the same
     * pass.
     */
    private final String createNotificationsGeofence = "CREATE TABLE " + TABLE_NOTIFICACIONES_GEOFENCE + " (id INTEGER PRIMARY KEY NOT NULL, tittle INTEGER, message TEXT, image TEXT, id_complejo INTEGER, FOREIGN KEY(id_complejo) REFERENCES complejos(id))";

    private final String createPushMessage = "CREATE TABLE " + TABLE_PUSH_MESSAGE + " (id INTEGER PRIMARY KEY NOT NULL, type INTEGER, title TEXT, message TEXT, pelicula_id INTEGER, codigo_barra TEXT, fecha_hora INTEGER, complejo_id INTEGER, complejo_nombre TEXT, image TEXT, video TEXT )";

    /**
     * IF EXISTS lets the drops in onUpgrade succeed even when a table was never created.
     */
    private final String dropPeliculas = "DROP TABLE IF EXISTS " + TABLE_PELICULAS;
    private final String dropEstrenos = "DROP TABLE IF EXISTS " + TABLE_ESTRENOS;
    private final String dropFunciones = "DROP TABLE IF EXISTS " + TABLE_FUNCIONES;
    private final String dropComplejos = "DROP TABLE IF EXISTS " + TABLE_COMPLEJOS;
    private final String dropVentas = "DROP TABLE IF EXISTS " + TABLE_VENTAS;
    private final String dropItemsVentas = "DROP TABLE IF EXISTS " + TABLE_ITEMS_VENTAS;
    private final String dropEntradas = "DROP TABLE IF EXISTS " + TABLE_ENTRADAS;
    private final String dropNotificaciones = "DROP TABLE IF EXISTS " + TABLE_NOTIFICACIONES;
    private final String dropNotificacionesGeofence = "DROP TABLE IF EXISTS " + TABLE_NOTIFICACIONES_GEOFENCE;
    private final String dropPushMessage = "DROP TABLE IF EXISTS " + TABLE_PUSH_MESSAGE;

    /**
     * Database name given to the constructor; onCreate and onUpgrade act only when it equals
     * DATABASE_NAME.
     */
    private String mName;

    /**
     * Any other name yields a database with no tables, and a null name makes the String switch in
     * onCreate throw NullPointerException.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mName = name;
    }

    /**
     * Clears rows from peliculas, estrenos and funciones only; sales, complex and notification
     * tables keep their data, and the database is left open.
     */
    public void deleteAllDataBase() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_PELICULAS);
        db.execSQL("delete from " + TABLE_ESTRENOS);
        db.execSQL("delete from " + TABLE_FUNCIONES);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A name other than DATABASE_NAME matches no case, so nothing is created.
        switch (mName) {
            case DATABASE_NAME:
                db.execSQL(createPeliculas);
                db.execSQL(createEstrenos);
                db.execSQL(createFunciones);
                db.execSQL(createComplejos);
                db.execSQL(createVentas);
                db.execSQL(createItemsVenta);
                db.execSQL(createEntradas);
                db.execSQL(createNotifications);
                db.execSQL(createNotificationsGeofence);
                db.execSQL(createPushMessage);
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops run only for a real version increase.
        if (oldVersion < newVersion) {
            switch (mName) {
                case DATABASE_NAME:
                    db.execSQL(dropPeliculas);
                    db.execSQL(dropEstrenos);
                    db.execSQL(dropFunciones);
                    db.execSQL(dropComplejos);
                    db.execSQL(dropVentas);
                    db.execSQL(dropItemsVentas);
                    db.execSQL(dropEntradas);
                    db.execSQL(dropNotificaciones);
                    db.execSQL(dropNotificacionesGeofence);
                    db.execSQL(dropPushMessage);
                    // Recreates the schema after the drops, so after an upgrade every table exists
                    // but holds no rows.
                    onCreate(db);
                    break;
            }
        }
    }
}
