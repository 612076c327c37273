/*
 * Persists push notifications in the notifications table of the cinexocorpdb database and reads
 * them back as NotificationMessage objects, through one instance per process returned by
 * getInstance. Every operation opens the connection with openDatabase and releases it with
 * closeDatabase. Their shared counter means only the first open fetches a writable database and
 * only the last close shuts it. Writes run inside a transaction and report success as a boolean,
 * while reads map each SELECT * row by fixed column positions.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.fcm.NotificationMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificacionesDAO {
    public static final String ID = "id";
    public static final int ID_INDEX = 0;
    /**
     * The type is kept in the column named title and is read back as an int.
     */
    public static final String TYPE = "title";
    public static final int TYPE_INDEX = 1;
    public static final String MESSAGE = "message";
    public static final int MESSAGE_INDEX = 2;
    public static final String PELICULA_ID = "pelicula_id";
    public static final int PELICULA_ID_INDEX = 3;
    public static final String CREATED_AT = "fecha_hora";
    /**
     * Holds the moment the row was written, in epoch milliseconds from the device clock.
     */
    public static final int CREATED_AT_INDEX = 4;
    public static final String COMPLEJO_ID = "complejo_id";
    public static final int COMPLEJO_ID_INDEX = 5;
    public static final String COMPLEJO_NOMBRE = "complejo_nombre";
    public static final int COMPLEJO_NOMBRE_INDEX = 6;
    public static final String IMAGE = "image";
    public static final int IMAGE_INDEX = 7;
    public static final String VIDEO = "video";
    public static final int VIDOE_INDEX = 8;

    private static NotificacionesDAO notificacionesDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Counts openDatabase calls not yet balanced by closeDatabase. Each method must call
     * closeDatabase exactly once per openDatabase, or the connection either stays open or closes
     * under another caller.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private NotificacionesDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 40);
    }

    public static NotificacionesDAO getInstance(Context context){
        if(notificacionesDAO == null)
            notificacionesDAO = new NotificacionesDAO(context);

        return notificacionesDAO;
    }

    /**
     * Returns true only after setTransactionSuccessful. An exception is printed and turns into
     * false; the finally block then ends the transaction without committing and releases the
     * connection.
     */
    public boolean insert(NotificationMessage notificationMessage){
        openDatabase();
        db.beginTransaction();
        try{
            ContentValues cv = new ContentValues();
            cv.put(TYPE, notificationMessage.getNotificationType());
            cv.put(MESSAGE, notificationMessage.getNotificationMessage());
            cv.put(PELICULA_ID, notificationMessage.getPeliculaId());
            cv.put(COMPLEJO_ID, notificationMessage.getComplejoId());
            cv.put(COMPLEJO_NOMBRE, notificationMessage.getComplejoNombre());
            cv.put(IMAGE, notificationMessage.getNotificationImage());
            cv.put(VIDEO, notificationMessage.getNotificacionVideo());
            cv.put(CREATED_AT, Calendar.getInstance().getTimeInMillis());
            db.insert("notifications", null, cv);
            db.setTransactionSuccessful();
            // The finally block still runs after this return, so endTransaction commits the row
            // here.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            closeDatabase();
        }
        return false;
    }

    /**
     * Writes the whole list in one transaction, so an exception on any element rolls back the rows
     * already inserted. An empty list commits nothing and still returns true.
     */
    public boolean insertLista(List<NotificationMessage> listaNotificationMessage) {
        openDatabase();
        db.beginTransaction();
        try {
            for (NotificationMessage notificationMessage:listaNotificationMessage){
                ContentValues cv = new ContentValues();
                cv.put(TYPE, notificationMessage.getNotificationType());
                cv.put(MESSAGE, notificationMessage.getNotificationMessage());
                cv.put(PELICULA_ID, notificationMessage.getPeliculaId());
                cv.put(COMPLEJO_ID, notificationMessage.getComplejoId());
                cv.put(COMPLEJO_NOMBRE, notificationMessage.getComplejoNombre());
                cv.put(IMAGE, notificationMessage.getNotificationImage());
                cv.put(VIDEO, notificationMessage.getNotificacionVideo());
                // The timestamp is taken per element, so rows in one batch can be a few
                // milliseconds apart, and that decides their order in getNotificaciones.
                cv.put(CREATED_AT, Calendar.getInstance().getTimeInMillis());
                db.insert("notifications", null, cv);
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

    public ArrayList<NotificationMessage> getNotificaciones(){
        openDatabase();
        ArrayList<NotificationMessage> lista = new ArrayList<>();
        // Sorting on CREATED_AT descending lists the most recently stored notification first.
        Cursor cursor = db.rawQuery("SELECT * FROM notifications ORDER BY "
                +CREATED_AT+" DESC", null);
        // moveToFirst is false on an empty table, which yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                NotificationMessage notificationMessage = new NotificationMessage();
                notificationMessage.setId(cursor.getLong(ID_INDEX));
                notificationMessage.setNotificationType(cursor.getInt(TYPE_INDEX));
                notificationMessage.setNotificationMessage(cursor.getString(MESSAGE_INDEX));
                notificationMessage.setPeliculaId(cursor.getString(PELICULA_ID_INDEX));
                notificationMessage.setCreatedAt(cursor.getLong(CREATED_AT_INDEX));
                notificationMessage.setComplejoId(cursor.getLong(COMPLEJO_ID_INDEX));
                notificationMessage.setComplejoNombre(cursor.getString(COMPLEJO_NOMBRE_INDEX));
                notificationMessage.setNotificationImage(cursor.getString(IMAGE_INDEX));
                notificationMessage.setNotificacionVideo(cursor.getString(VIDOE_INDEX));
                lista.add(notificationMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return lista;
    }

    /**
     * Returns an empty NotificationMessage rather than null when no row has this id, so a miss is
     * not signalled by null.
     */
    public NotificationMessage getNotificacion(long id){
        openDatabase();
        NotificationMessage notificationMessage = new NotificationMessage();
        Cursor cursor = db.rawQuery("SELECT * FROM notifications WHERE " +ID+ "="+id, null);
        if (cursor.moveToFirst()) {
            notificationMessage.setId(cursor.getLong(ID_INDEX));
            notificationMessage.setNotificationType(cursor.getInt(TYPE_INDEX));
            notificationMessage.setNotificationMessage(cursor.getString(MESSAGE_INDEX));
            notificationMessage.setPeliculaId(cursor.getString(PELICULA_ID_INDEX));
            notificationMessage.setCreatedAt(cursor.getLong(CREATED_AT_INDEX));
            notificationMessage.setComplejoId(cursor.getLong(COMPLEJO_ID_INDEX));
            notificationMessage.setComplejoNombre(cursor.getString(COMPLEJO_NOMBRE_INDEX));
            notificationMessage.setNotificationImage(cursor.getString(IMAGE_INDEX));
            notificationMessage.setNotificacionVideo(cursor.getString(VIDOE_INDEX));
        }
        cursor.close();
        closeDatabase();
        return notificationMessage;
    }

    /**
     * Returns the number of rows removed, which is 0 when the id does not exist.
     */
    public int delete(long id){
        openDatabase();
        int retorno = db.delete("notifications",
                ID+"="+id,
                null);
        closeDatabase();
        return retorno;
    }

    public int allDelete(){
        openDatabase();
        // A where clause of "1" matches every row and, unlike a null clause, makes
        // SQLiteDatabase.delete report how many rows were removed.
        int id = db.delete("notifications",
                "1",
                null);
        closeDatabase();
        return id;
    }

    /**
     * Only the step from 0 to 1 fetches the handle; later overlapping callers reuse the one
     * already open.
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
