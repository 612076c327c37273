/*
 * Stores received push messages in the push_message table of a local SQLite database and reads
 * them back as PushMessage objects, newest first. A single shared instance comes from getInstance,
 * and each public operation brackets its work with openDatabase and closeDatabase. Those two
 * methods share a reference counter, so the handle is fetched on the first open and closed only
 * when the last user releases it. Column name constants are used for writes, while the index
 * constants map positions in SELECT * rows back to fields on read.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.fcm.PushMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageDAO {

    /**
     * Each name constant pairs with an index constant giving its position in a SELECT * row. The
     * indexes must stay in step with the table's column order, or reads map values to the wrong
     * fields.
     */
    public static final String ID = "id";
    public static final int ID_INDEX = 0;
    public static final String TYPE = "type";
    public static final int TYPE_INDEX = 1;
    public static final String TITLE = "title";
    public static final int TITLE_INDEX = 2;
    public static final String MESSAGE = "message";
    public static final int MESSAGE_INDEX = 3;
    public static final String PELICULA_ID = "pelicula_id";
    public static final int PELICULA_ID_INDEX = 4;
    public static final String CODIGO_BARRA = "codigo_barra";
    public static final int CODIGO_BARRA_INDEX = 5;
    public static final String CREATED_AT = "fecha_hora";
    public static final int CREATED_AT_INDEX = 6;
    public static final String COMPLEJO_ID = "complejo_id";
    public static final int COMPLEJO_ID_INDEX = 7;
    public static final String COMPLEJO_NOMBRE = "complejo_nombre";
    public static final int COMPLEJO_NOMBRE_INDEX = 8;

    public static final String IMAGE = "image";
    public static final int IMAGE_INDEX = 9;
    public static final String VIDEO = "video";
    public static final int VIDOE_INDEX = 10;

    private static DataBaseHelper dbHelper;
    private static PushMessageDAO pushMessageDAO;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; db is only meant to be used
     * while this is above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase db;

    private PushMessageDAO(Context mContext) {
        dbHelper = new DataBaseHelper(mContext, "cinexocorpdb", null, 40);
    }

    /**
     * Creates the instance on the first call only; the Context passed on later calls is ignored.
     */
    public static PushMessageDAO getInstance(Context mContext){
        if (pushMessageDAO == null){
            pushMessageDAO = new PushMessageDAO(mContext);
        }
        return pushMessageDAO;
    }

    /**
     * Writes one row inside a transaction and returns true, or false if anything throws. No id is
     * put, which leaves that column to the database.
     */
    public boolean insert(PushMessage pushMessage){
        this.openDatabase();
        db.beginTransaction();
        try{
            ContentValues registro = new ContentValues();
            registro.put(TYPE,pushMessage.getTipo());
            registro.put(TITLE,pushMessage.getTitle());
            registro.put(MESSAGE,pushMessage.getMsg());
            registro.put(PELICULA_ID,pushMessage.getPeliculaId());
            registro.put(CODIGO_BARRA,pushMessage.getCodigoBarras());
            registro.put(COMPLEJO_ID,pushMessage.getComplejoId());
            registro.put(COMPLEJO_NOMBRE,pushMessage.getComplejaName());

            registro.put(IMAGE,pushMessage.getImage());
            registro.put(VIDEO,pushMessage.getYoutube());

            // Creation time is stored as epoch milliseconds, which getPushMessages sorts on
            // descending; for example, a message stored at 2000 ms lists before one stored at 1000
            // ms.
            registro.put(CREATED_AT, Calendar.getInstance().getTimeInMillis());
            db.insert("push_message", null, registro);
            // Without this mark, the endTransaction call in the finally block rolls the insert
            // back.
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            // Runs on both the success and failure paths, so the transaction always ends and the
            // earlier openDatabase is always balanced.
            db.endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Returns every stored message, newest first. An empty table gives an empty list, because
     * moveToFirst returns false and the loop is skipped.
     */
    public ArrayList<PushMessage> getPushMessages(){
        this.openDatabase();
        ArrayList<PushMessage> lista = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM push_message ORDER BY "+CREATED_AT+" DESC",null);
        if (cursor.moveToFirst()){
            do {
                PushMessage pushMessage = new PushMessage();
                pushMessage.setTipo(cursor.getInt(TYPE_INDEX));
                pushMessage.setTitle(cursor.getString(TITLE_INDEX));
                pushMessage.setMsg(cursor.getString(MESSAGE_INDEX));
                pushMessage.setPeliculaId(cursor.getInt(PELICULA_ID_INDEX));
                pushMessage.setCodigoBarras(cursor.getString(CODIGO_BARRA_INDEX));
                pushMessage.setCratedAt(cursor.getLong(CREATED_AT_INDEX));
                pushMessage.setComplejoId(cursor.getLong(COMPLEJO_ID_INDEX));
                pushMessage.setComplejaName(cursor.getString(COMPLEJO_NOMBRE_INDEX));
                pushMessage.setImage(cursor.getString(IMAGE_INDEX));
                pushMessage.setYoutube(cursor.getString(VIDOE_INDEX));
                lista.add(pushMessage);
            }while (cursor.moveToNext());
        }
        cursor.close();
        this.closeDatabase();
        return lista;
    }

    public int delete(long id){
        this.openDatabase();
        // Removes the row whose id matches and returns the number of rows deleted, which is 0 when
        // none matches.
        int rows = db.delete("push_message", "id="+id,null);
        this.closeDatabase();
        return rows;
    }

    public int allDelete(){
        this.openDatabase();
        // The where clause "1" matches every row, and SQLiteDatabase.delete then reports how many
        // rows were removed.
        int rows = db.delete("push_message", "1",null);
        this.closeDatabase();
        return rows;
    }

    /**
     * Only the call that raises the counter from 0 to 1 asks the helper for the writable database;
     * nested callers reuse the same handle.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            db = PushMessageDAO.dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes the handle only when the counter drops back to 0; for example, two opens followed by
     * one close leave it open. Each call must pair with exactly one earlier openDatabase.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
