/*
 * Keeps cinema complex rows in the complejos table behind one shared instance. Each public
 * operation brackets its work with openDatabase and closeDatabase, which count open calls so only
 * the first open obtains the writable database and only the matching last close closes it.
 * insertLista writes a batch in one transaction, and the read methods use SELECT * and map columns
 * by the fixed positions declared here, so those positions must follow the column order of the
 * complejos CREATE TABLE in DataBaseHelper.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Complejo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ComplejosDAO {

    /**
     * Column names with zero-based positions; the positions match the createComplejos order from
     * id (0) to url (10), and both read methods depend on them, so adding or reordering columns
     * there means updating every index here.
     */
    public static final String ID = "id";
    public static final int ID_INDEX = 0;
    public static final String NOMBRE = "nombre";
    public static final int NOMBRE_INDEX = 1;
    public static final String REFERENCIA = "referencia";
    public static final int REFERENCIA_INDEX = 2;
    public static final String DOMINIO = "dominio";
    public static final int DOMINIO_INDEX = 3;
    public static final String IP = "ip";
    public static final int IP_INDEX = 4;
    public static final String ID_ULTRACINE = "id_ultracine";
    public static final int ID_ULTRACINE_INDEX = 5;
    public static final String GEOFENCE_NOTIFICATION_RADIUS = "geofence_notification_radius";
    public static final int GEOFENCE_NOTIFICATION_RADIUS_INDEX = 6;
    public static final String GEOFENCE_NOTIFICATION_TIME_REFRESH = "geofence_notification_time_refresh";
    public static final int GEOFENCE_NOTIFICATION_TIME_REFRESH_INDEX = 7;
    public static final String LATITUD = "latitud";
    public static final int LATITUD_INDEX = 8;
    public static final String LONGITUD = "longitud";
    public static final int LONGITUD_INDEX = 9;
    public static final String URL = "url";
    public static final int URL_INDEX = 10;
    /**
     * Static, but assigned in the constructor, which runs once because of the singleton below.
     */
    private static DataBaseHelper dbHelper;
    /**
     * Created lazily by getInstance with the first context passed; later calls return the same
     * object and ignore their context.
     */
    private static ComplejosDAO complejosDAO = null;
    private SQLiteDatabase db;
    /**
     * Number of callers currently between openDatabase and closeDatabase; db is usable while it is
     * above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private ComplejosDAO(Context context) {
        this.dbHelper = new DataBaseHelper(context, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.NUMBER_VERSION);
    }

    public static ComplejosDAO getInstance(Context context) {
        if (complejosDAO == null) complejosDAO = new ComplejosDAO(context);
        return complejosDAO;
    }

    /**
     * Returns true once the batch commits and false after an exception rolls it back; an empty
     * list commits nothing and returns true.
     */
    public boolean insertLista(List<Complejo> complejos) {
        openDatabase();
        // All inserts run in a single transaction
        db.beginTransaction();
        try {
            for (Complejo complejo : complejos) {
                ContentValues newValues = new ContentValues();
                // id is not put, so SQLite assigns it through the INTEGER PRIMARY KEY column.
                newValues.put(NOMBRE, complejo.getNombre());
                newValues.put(REFERENCIA, complejo.getReferencia());
                newValues.put(DOMINIO, complejo.getDominio());
                newValues.put(IP, complejo.getIp());
                newValues.put(ID_ULTRACINE, complejo.getIdUltracine());
                newValues.put(GEOFENCE_NOTIFICATION_RADIUS, complejo.getGeofenceNotificationRadius());
                newValues.put(GEOFENCE_NOTIFICATION_TIME_REFRESH, complejo.getGeofenceNotificationTimeRefresh());
                newValues.put(LATITUD, complejo.getLatitud());
                newValues.put(LONGITUD, complejo.getLongitud());
                newValues.put(URL, complejo.getUrl());
                // insert reports a failed row by returning -1 instead of throwing, so that row is
                // skipped and the transaction can still commit.
                db.insert(DataBaseHelper.TABLE_COMPLEJOS, null, newValues);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after the return value is chosen: without setTransactionSuccessful the work
            // rolls back, and the open count is released on both paths.
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * An empty table yields an empty list; the cursor is closed before the open count is released.
     */
    public ArrayList<Complejo> getComplejos() {
        openDatabase();
        ArrayList<Complejo> complejos = new ArrayList<>();
        String sql = "SELECT * FROM " + DataBaseHelper.TABLE_COMPLEJOS;
        Cursor result = db.rawQuery(sql, null);
        if (result.moveToFirst()) {
            do {
                Complejo comp = new Complejo();
                comp.setId(result.getLong(ID_INDEX));
                comp.setNombre(result.getString(NOMBRE_INDEX));
                comp.setReferencia(result.getString(REFERENCIA_INDEX));
                comp.setDominio(result.getString(DOMINIO_INDEX));
                comp.setIp(result.getString(IP_INDEX));
                comp.setIdUltracine(result.getLong(ID_ULTRACINE_INDEX));
                comp.setGeofenceNotificationRadius(result.getFloat(GEOFENCE_NOTIFICATION_RADIUS_INDEX));
                comp.setGeofenceNotificationTimeRefresh(result.getLong(GEOFENCE_NOTIFICATION_TIME_REFRESH_INDEX));
                comp.setLatitud(result.getFloat(LATITUD_INDEX));
                comp.setLongitud(result.getFloat(LONGITUD_INDEX));
                comp.setUrl(result.getString(URL_INDEX));
                complejos.add(comp);
            } while (result.moveToNext());
        }
        result.close();
        closeDatabase();
        return complejos;
    }

    /**
     * Only the first matching row is read; with no match the result is a new Complejo with none of
     * its setters called. LIKE treats % and _ in nombre as wildcards and compares ASCII letters
     * ignoring case, so "centro" matches "Centro".
     */
    public Complejo getComplejo(String nombre) {
        openDatabase();
        Complejo complejo = new Complejo();
        String sql = "SELECT * FROM " + DataBaseHelper.TABLE_COMPLEJOS + " WHERE " + NOMBRE + "  LIKE ?";
        // A null nombre is turned into the text "null" by String.valueOf.
        Cursor result = db.rawQuery(sql, new String[]{String.valueOf(nombre)});
        if (result.moveToFirst()) {
            complejo.setId(result.getLong(ID_INDEX));
            complejo.setNombre(result.getString(NOMBRE_INDEX));
            complejo.setReferencia(result.getString(REFERENCIA_INDEX));
            complejo.setDominio(result.getString(DOMINIO_INDEX));
            complejo.setIp(result.getString(IP_INDEX));
            complejo.setIdUltracine(result.getLong(ID_ULTRACINE_INDEX));
            complejo.setGeofenceNotificationRadius(result.getFloat(GEOFENCE_NOTIFICATION_RADIUS_INDEX));
            complejo.setGeofenceNotificationTimeRefresh(result.getLong(GEOFENCE_NOTIFICATION_TIME_REFRESH_INDEX));
            complejo.setLatitud(result.getFloat(LATITUD_INDEX));
            complejo.setLongitud(result.getFloat(LONGITUD_INDEX));
            complejo.setUrl(result.getString(URL_INDEX));
        }
        result.close();
        closeDatabase();
        return complejo;
    }

    public int allDelete() {
        openDatabase();
        // The where clause "1" is true for every row, so all complexes are removed and their count
        // returned.
        int cantidad = db.delete(DataBaseHelper.TABLE_COMPLEJOS, "1", null);
        closeDatabase();
        return cantidad;
    }

    /**
     * Example: insertLista opens with the count going 0 to 1, which opens the database, and its
     * close takes the count back to 0 and closes it; a call made while another holds it open only
     * raises the count and reuses db.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Only the close that brings the count to zero closes the connection, so each openDatabase
     * needs exactly one matching closeDatabase.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();
        }
    }

}
