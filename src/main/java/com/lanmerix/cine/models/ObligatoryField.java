/*
 * Per-form settings for five field groups: responsible person, companions, vehicle, affidavit and
 * location. Each group holds an int compared against GROUP_OPTION: 0 hides it, 1 shows it, and 2
 * shows it and makes it obligatory. isVisible* return View.VISIBLE or View.GONE, ready to pass to
 * setVisibility, and isObligatory* test for the obligatory value. The class is Parcelable, and the
 * parcel keeps the five ints in declaration order.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.annotations.SerializedName;

public class ObligatoryField implements Parcelable {

    /**
     * The -1 default survives when the JSON lacks the key, because Gson runs the no-arg
     * constructor first. Since -1 is not above 0, a missing group is hidden.
     */
    @SerializedName("responsable")
    private int responsible = -1;
    @SerializedName("acompaniantes")
    private int companions = -1;
    @SerializedName("vehiculo")
    private int vehicle = -1;
    @SerializedName("declaracion_jurada")
    private int affidavit = -1;
    @SerializedName("ubicacion")
    private int location = -1;

    public ObligatoryField() { }

    /**
     * Must read the five ints in the same order writeToParcel writes them, or the groups swap
     * values.
     */
    protected ObligatoryField(Parcel in) {
        responsible = in.readInt();
        companions = in.readInt();
        vehicle = in.readInt();
        affidavit = in.readInt();
        location = in.readInt();
    }

    public static final Creator<ObligatoryField> CREATOR = new Creator<ObligatoryField>() {
        @Override
        public ObligatoryField createFromParcel(Parcel in) {
            return new ObligatoryField(in);
        }

        @Override
        public ObligatoryField[] newArray(int size) {
            return new ObligatoryField[size];
        }
    };

    public void setResponsible(int responsible) {
        this.responsible = responsible;
    }

    public void setCompanions(int companions) {
        this.companions = companions;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }

    public void setAffidavit(int affidavit) {
        this.affidavit = affidavit;
    }

    public void setLocation(int location) {
        this.location = location;
    }


    public int isVisibleResponsible(){
        // Any value above 0 shows the group, so 1, 2 and any unlisted value such as 5 give
        // VISIBLE. Values -1 and 0 give GONE, which also frees the group's layout space.
        return responsible > GROUP_OPTION.HIDE.getValor() ? View.VISIBLE : View.GONE;
    }

    public int isVisibleCompanions(){
        return companions > GROUP_OPTION.HIDE.getValor() ? View.VISIBLE : View.GONE;
    }

    public int isVisibleVehicle(){
        return vehicle > GROUP_OPTION.HIDE.getValor() ? View.VISIBLE : View.GONE;
    }

    public int isVisibleAffidavit(){
        return affidavit > GROUP_OPTION.HIDE.getValor() ? View.VISIBLE : View.GONE;
    }

    public int isVisibleLocation(){
        return location > GROUP_OPTION.HIDE.getValor() ? View.VISIBLE : View.GONE;
    }

    public boolean isObligatoryResponsible(){
        // Only exactly 2 counts. A group at 1 is visible but optional, and 5 is visible yet not
        // obligatory.
        return responsible == GROUP_OPTION.VISIBLE_OBLIGATORY.getValor();
    }

    public boolean isObligatoryCompanions(){
        return companions == GROUP_OPTION.VISIBLE_OBLIGATORY.getValor();
    }

    public boolean isObligatoryVehicle(){
        return vehicle == GROUP_OPTION.VISIBLE_OBLIGATORY.getValor();
    }

    public boolean isObligatoryAffidavit(){
        return affidavit == GROUP_OPTION.VISIBLE_OBLIGATORY.getValor();
    }

    public boolean isObligatoryLocation(){
        return location == GROUP_OPTION.VISIBLE_OBLIGATORY.getValor();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responsible);
        dest.writeInt(companions);
        dest.writeInt(vehicle);
        dest.writeInt(affidavit);
        dest.writeInt(location);
    }

    /**
     * Package-private, so only code in this package can use these values by name. The int held by
     * each constant is what the groups compare against.
     */
    enum GROUP_OPTION {
        HIDE(0),
        VISIBLE(1),
        VISIBLE_OBLIGATORY(2);

        private final int valor;
        GROUP_OPTION(int valorInicial) { valor = valorInicial; }
        public int getValor() { return valor; }
    }
}
