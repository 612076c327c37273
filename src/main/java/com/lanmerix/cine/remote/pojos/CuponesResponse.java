/*
 * Wraps the "cupones" array of a coupons reply, and also offers a second getter that ignores the
 * reply and returns a fixed, locally built list.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;

import java.util.ArrayList;

public class CuponesResponse {

    @SerializedName("cupones")
    @Expose
    private ArrayList<Cupon> cupones;

    public ArrayList<Cupon> getCupones() {
        return cupones;
    }

    /**
     * Builds a new list of five hard-coded Cupon instances on every call; the deserialized cupones
     * field is neither read nor changed.
     */
    public ArrayList<Cupon> getCuponesTest(){
        Cupon cupon1 = new Cupon(1,1,2,"Motivo algo algo","2017-1-25","2017-1-15",358,8858);
        Cupon cupon2 = new Cupon(2,0,0,"Motivo 2 algo algo","2017-1-25","2017-1-15",358,0);
        Cupon cupon3 = new Cupon(3,1,1,"Motivo 3 algo algo","2017-1-25","2017-1-15",0,8858);
        Cupon cupon4 = new Cupon(3,0,15,"Motivo 4 algo algo","2017-1-25","2017-1-15",0,0);
        Cupon cupon5 = new Cupon(4,0,15,"Motivo 5 algo algo","","2017-1-15",0,0);


        ArrayList<Cupon> cupones = new ArrayList<>();
        cupones.add(cupon1);
        cupones.add(cupon2);
        cupones.add(cupon3);
        cupones.add(cupon4);
        cupones.add(cupon5);

        return cupones;
    }
}
