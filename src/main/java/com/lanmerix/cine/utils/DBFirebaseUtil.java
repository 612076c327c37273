/*
 * Keeps one Firebase Realtime Database record per device at the path "<complex name>/User/<FCM
 * token>", holding a pre-sale built from a Compra and the wizard step it reached. Both
 * constructors fix the collection reference and read the token once, and every later call uses
 * those cached values. The create and update methods replace the token's node, delete removes it,
 * terminate sets one flag on it, and getCompra reads it back through a callback. Writes are
 * skipped when the token is null or empty.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.mercadopago.android.px.internal.util.JsonUtil;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.LoadPreventa;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PreventaFirebase;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DBFirebaseUtil{

    public static final String KEY_IS_TERMINATE = "isTerminate";
    private final String collectionUser = "/User";
    private DatabaseReference mDatabase;
    /**
     * This token is both the child key under the collection and the value matched in getCompra.
     */
    private String token;
    private PreventaFirebase preventaFirebase;
    private String nombreComplejo;
    private Context mContext;

    /**
     * If the stored complex string is empty, nombreComplejo stays null, and the concatenation
     * below yields the path "null/User".
     */
    public DBFirebaseUtil(Context context) {
        Gson gson = new Gson();
        String complejo = ApplicationData.getComplejoActual(context);
        if (!complejo.isEmpty()) {
            Complejo complejoActual = gson.fromJson(complejo, Complejo.class);
            nombreComplejo = complejoActual.getNombre();
        }
        String COLLECTION_URL = nombreComplejo + collectionUser;
        token = ApplicationData.getFcmToken(context);
        mDatabase = FirebaseDatabase.getInstance().getReference(COLLECTION_URL);
        mContext = context;

    }

    /**
     * The parameter shadows the field, so the nombreComplejo field stays null in this instance.
     */
    public DBFirebaseUtil(Context context, String nombreComplejo){
        String COLLECTION_URL = nombreComplejo + collectionUser;
        token = ApplicationData.getFcmToken(context);
        mDatabase = FirebaseDatabase.getInstance().getReference(COLLECTION_URL);
        mContext = context;
    }

    public void createPreventa(Compra compra){
        // This flag is set before the token check, so it is stored even when no write follows.
        ApplicationData.setCreateFunctions(mContext, true);
        preventaFirebase = new PreventaFirebase();
        // A new record always starts at the TARIFAS step.
        preventaFirebase = preventaFirebase.parseCompraAPreventa(token, EnumEstadoWizar.TARIFAS.name(), compra);
        Map<String, Object> preventas = convertPreventaToMap(preventaFirebase);
        // setValue replaces the whole node, dropping any field not in the map, including an
        // isTerminate flag set earlier.
        if(token != null && !token.isEmpty())
            mDatabase.child(token).setValue(preventas);
    }

    public void updatePreventa(int estadoWizar, Compra compra){
        String enumEstado = EnumEstadoWizar.getEnumEstadoWizar(estadoWizar);
        if(token != null && !token.isEmpty()) {
            preventaFirebase = new PreventaFirebase();
            preventaFirebase = preventaFirebase.parseCompraAPreventa(token, enumEstado, compra);
            Map<String, Object> preventas = convertPreventaToMap(preventaFirebase);
            // As in createPreventa, this overwrites the whole node, so an earlier isTerminate flag
            // is lost.
            mDatabase.child(token).setValue(preventas);
        }
    }

    public void deletePreventa(){
        if(token != null && !token.isEmpty()) {
            mDatabase.child(token).removeValue();
        }
    }

    /**
     * The token parameter shadows the field. The result arrives later through the listener; with a
     * null or empty token the listener is never called.
     */
    public void getCompra(final LoadPreventa mListener, final String token){
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals yet must record whether a child matched.
        final boolean[] exito = {false};
        if(token != null && !token.isEmpty()) {
            // Downloads every child of the collection, not just this token's node, and filters by
            // the token stored in each record.
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When the collection does not exist, the listener is called with nulls.
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot singlesnapshot : dataSnapshot.getChildren()) {
                            try {
                                // A child that fails to convert, or that has a null token, throws
                                // and is skipped by the catch below.
                                Map<String, Object> map = (Map<String, Object>) singlesnapshot.getValue();
                                Gson gson = new Gson();
                                PreventaFirebase preventaFirebase = gson.fromJson(JsonUtil.getInstance().toJson(map), PreventaFirebase.class);
                                // Each matching child triggers its own callback.
                                if (preventaFirebase != null && preventaFirebase.getToken().equals(token)) {
                                    Log.e("Preventa=======>", JsonUtil.getInstance().toJson(preventaFirebase));
                                    Compra compra = preventaFirebase.parsePreventaACompra(preventaFirebase);
                                    mListener.loadPreventa(compra, preventaFirebase);
                                    exito[0] = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Called with nulls when the collection exists but no child matched.
                        if (!exito[0]) {
                            mListener.loadPreventa(null, null);
                        }
                    } else {
                        mListener.loadPreventa(null, null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read gives the same nulls as a read with no match.
                    Log.e("FailObtener=======>", "onCancelled", databaseError.toException());
                    mListener.loadPreventa(null, null);
                }
            });
        }
    }

    private  Map<String, Object> convertPreventaToMap(PreventaFirebase preventaFirebase){
        // Jackson's TypeReference serves only to build the generic Type that Gson needs.
        Type typeObjectHashMap = new TypeReference< Map < String, Object > >(){}.getType();
        Gson gson = new Gson();
        // In an Object-valued map, Gson turns JSON numbers into Double, so integer fields are
        // written as doubles.
        return (Map <String, Object>) gson.fromJson(JsonUtil.getInstance().toJson(preventaFirebase), typeObjectHashMap);
    }

    public void terminate() {
        if (token == null || token.isEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_IS_TERMINATE, true);
        // updateChildren merges only this key and leaves the rest of the record in place.
        mDatabase.child(token).updateChildren(map);
    }
}
