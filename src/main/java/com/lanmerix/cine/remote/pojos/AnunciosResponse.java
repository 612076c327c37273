/*
 * Gson holder for the "datos" list of ads; the getter also fills in each ad's full image URL
 * before returning the list.
 */
package com.lanmerix.cine.remote.pojos;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Anuncio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AnunciosResponse {
    @Expose
    @SerializedName("datos")
    protected ArrayList<Anuncio> anuncios;

    // ------------------------------ < Getters >
    public ArrayList<Anuncio> getAnuncios(Context context) {
        //Colocar la url a las imagenes
        if (anuncios != null) {
            //Recuperar dominio
            String dominio = ApplicationData.getDominio(context);
            //Agregar las rutas
            for (Anuncio item : anuncios) {
                // Stays empty when the images text is not a JSON array or its first object lacks
                // "url", so the ad gets an empty image URL.
                String ruta = "";
                try {
                    JSONArray jsonArrayImagenes = new JSONArray(item.getImagenes());
                    // Only the first image in the array is used.
                    ruta = jsonArrayImagenes.getJSONObject(0).getString("url");
                    // For example, domain "d" and url "img/a.jpg" give "d/img/a.jpg". The value is
                    // rebuilt from getImagenes on each call, so repeated calls do not stack
                    // prefixes.
                    ruta = dominio + "/"  + ruta ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setUrlImagen(ruta);
            }
        }
        return anuncios;
    }

}
