/*
 * Keeps the geofence notification texts for each cinema complex in the notifications_geofence
 * table of the cinexocorpdb database, behind a single instance from getInstance. insertLista
 * stores a batch for one complex in a single transaction. The two readers return either every row
 * or only those of one complex, and allDelete empties the table. Every method pairs openDatabase
 * with closeDatabase, so the shared counter opens the connection once and closes it after the last
 * user.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.NotificacionGeofence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificacionesGeofenceDAO {
    public static final String ID = "id";
    public static final int ID_INDEX = 0;
    public static final String TITTLE = "tittle";
    public static final int TITTLE_INDEX = 1;
    public static final String MESSAGE = "message";
    public static final int MESSAGE_INDEX = 2;
    public static final String IMAGE = "image";
    public static final int IMAGE_INDEX = 3;
    public static final String ID_COMPLEJO = "id_complejo";
    /**
     * Positions match a SELECT * row; the readers rely on id_complejo being the fifth column.
     */
    public static final int ID_COMPLEJO_INDEX = 4;

    private static NotificacionesGeofenceDAO notificacionesGeofenceDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private NotificacionesGeofenceDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 40);
    }

    public static NotificacionesGeofenceDAO getInstance(Context context){
        if(notificacionesGeofenceDAO == null)
            notificacionesGeofenceDAO = new NotificacionesGeofenceDAO(context);

        return notificacionesGeofenceDAO;
    }


    /**
     * Every row is stamped with the idComplejo argument, not with any complex id the objects
     * carry: passing 12 files the whole list under complex 12. An exception rolls the batch back
     * and returns false.
     */
    public boolean insertLista(List<NotificacionGeofence> listaComplejo, int idComplejo){
        openDatabase();
        db.beginTransaction();
        try{
            for (NotificacionGeofence notificacionGeofence:listaComplejo){
                ContentValues cv = new ContentValues();
                cv.put(TITTLE,notificacionGeofence.getTittle());
                cv.put(MESSAGE,notificacionGeofence.getMessage());
                cv.put(IMAGE,notificacionGeofence.getImage());
                cv.put(ID_COMPLEJO, idComplejo);
                db.insert("notifications_geofence", null, cv);
            }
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

    public ArrayList<NotificacionGeofence> getNotificacionesGeofence(){
        openDatabase();
        ArrayList<NotificacionGeofence> lista = new ArrayList<>();
        // Unfiltered, so rows of every complex come back in whatever order SQLite yields, since no
        // ORDER BY is applied.
        Cursor cursor = db.rawQuery("SELECT * FROM notifications_geofence", null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                NotificacionGeofence notificacionGeofence = new NotificacionGeofence();
                notificacionGeofence.setId(cursor.getInt(ID_INDEX));
                notificacionGeofence.setTittle(cursor.getString(TITTLE_INDEX));
                notificacionGeofence.setMessage(cursor.getString(MESSAGE_INDEX));
                notificacionGeofence.setImage(cursor.getString(IMAGE_INDEX));
                notificacionGeofence.setIdComplejo(cursor.getInt(ID_COMPLEJO_INDEX));
                lista.add(notificacionGeofence);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return lista;
    }

    public ArrayList<NotificacionGeofence> getNotificacionesGeofencePorId(int idComplejo){
        openDatabase();
        ArrayList<NotificacionGeofence> lista = new ArrayList<>();
        // Keeps only rows whose id_complejo equals the argument; an id with no rows gives an empty
        // list.
        Cursor cursor = db.rawQuery("SELECT  * FROM notifications_geofence WHERE " + ID_COMPLEJO + "=" + idComplejo, null);
        if (cursor.moveToFirst()) {
            do {
                NotificacionGeofence notificacionGeofence = new NotificacionGeofence();
                notificacionGeofence.setId(cursor.getInt(ID_INDEX));
                notificacionGeofence.setTittle(cursor.getString(TITTLE_INDEX));
                notificacionGeofence.setMessage(cursor.getString(MESSAGE_INDEX));
                notificacionGeofence.setImage(cursor.getString(IMAGE_INDEX));
                notificacionGeofence.setIdComplejo(cursor.getInt(ID_COMPLEJO_INDEX));
                lista.add(notificacionGeofence);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return lista;
    }

    public int allDelete(){
        openDatabase();
        // The "1" clause removes every row and makes delete return the count removed.
        int id = db.delete("notifications_geofence",
                "1",
                null);
        closeDatabase();
        return id;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping callers obtains the writable database; the others reuse
        // db.
        if(mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The last caller to finish closes the connection; earlier ones leave it open for the
        // rest.
        if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
