/*
 * Holds the fares and show data from a fares reply and derives the seat types used to colour the
 * seat map. Gson fills tarifas and datos from their keys. getTiposButacas then walks tarifas to
 * build one TipoButaca per distinct seat-type id, in first-seen order, with a colour resource
 * chosen by that position. DatoFuncion exposes the reply's integer flags as booleans.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.models.TipoButaca;

import java.util.ArrayList;
import java.util.Date;

public class TarifasResponse
{
    @Expose
    @SerializedName("tarifas")
    private ArrayList<Tarifa> tarifas = new ArrayList<>();
    @Expose
    @SerializedName("datos")
    private ArrayList<DatoFuncion> datos = new ArrayList<>();

    public ArrayList<Tarifa> getTarifas()
    {
        return tarifas;
    }

    public ArrayList<DatoFuncion> getDatos()
    {
        return datos;
    }

    /**
     * Returns a new list on each call; null or empty tarifas give an empty list. Each fare is
     * compared against every type collected so far, so a seat-type id already seen is skipped and
     * a type's name comes from the first fare carrying that id.
     */
    public ArrayList<TipoButaca> getTiposButacas()
    {
        ArrayList<TipoButaca> tipos = new ArrayList<>();

        if (tarifas != null && !tarifas.isEmpty())
        {
            int contador = 0;
            for (Tarifa t : tarifas)
            {
                boolean exists = false;
                for (TipoButaca tb : tipos)
                {
                    if (tb.getId() == t.getTipoButacaId())
                    {
                        exists = true;
                    }
                }

                if (!exists)
                {
                    TipoButaca tipo = new TipoButaca();
                    tipo.setId(t.getTipoButacaId());
                    tipo.setNombre(t.getTipoTarifa());

                    // contador only advances for new seat types. The first type gets tarifa_1
                    // through default, the second to fifth get tarifa_2 to tarifa_5, and a sixth
                    // or later type falls back to tarifa_1. For example, fares with ids 7, 7, 3
                    // give id 7 colour 1 and id 3 colour 2.
                    switch (++contador)
                    {
                        case 2:
                            tipo.setColor(R.color.butaca_disponible_tarifa_2);
                            break;
                        case 3:
                            tipo.setColor(R.color.butaca_disponible_tarifa_3);
                            break;
                        case 4:
                            tipo.setColor(R.color.butaca_disponible_tarifa_4);
                            break;
                        case 5:
                            tipo.setColor(R.color.butaca_disponible_tarifa_5);
                            break;
                        default:
                            tipo.setColor(R.color.butaca_disponible_tarifa_1);
                    }

                    tipos.add(tipo);
                }
            }
        }
        return tipos;
    }


    /**
     * One show's data. The is3d, vendeNumeradas and vende_candy integers read as true only when
     * equal to 1, so 0, 2 or a missing key all give false.
     */
    public class DatoFuncion
    {
        @Expose
        @SerializedName("id")
        private long id;
        @Expose
        @SerializedName("fecha")
        private String fechaStr;
        @Expose
        @SerializedName("pelicula")
        private String peliculaNombre;
        @Expose
        @SerializedName("fechaDate")
        private Date fechaDate;
        @Expose
        @SerializedName("is3d")
        private int _3d;
        @Expose
        @SerializedName("vendeNumeradas")
        private int vendeNumeradas;
        @Expose
        @SerializedName("entradasDisponibles")
        private int entradasDisponibles;
        @Expose
        @SerializedName("vende_candy")
        private int vendeCandy;

        public long getId()
        {
            return id;
        }

        public String getFechaStr()
        {
            return fechaStr;
        }

        public String getPeliculaNombre()
        {
            return peliculaNombre;
        }

        public Date getFechaDate()
        {
            return fechaDate;
        }

        public boolean is_3d()
        {
            return _3d == 1;
        }

        public boolean vendeNumeradas()
        {
            return vendeNumeradas == 1;
        }

        public int getEntradasDisponibles()
        {
            return entradasDisponibles;
        }

        public boolean vendeCandy()
        {
            return vendeCandy == 1;
        }

        /**
         * Writes the flag back in the same 1/0 form that vendeCandy reads.
         */
        public void setVendeCandy(boolean b)
        {
            vendeCandy = b ? 1 : 0;
        }
    }
}
