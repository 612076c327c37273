/*
 * Holds one sale record that Gson fills from the JSON keys named in @SerializedName, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the fields in one fixed sequence that must match exactly. CREATOR is how Android reaches that
 * constructor. Nested ItemVenta entries travel through ItemVenta's own parceling. The two integer
 * flags are exposed as booleans through isSubtitle and isExchange.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Venta implements Parcelable {

    /**
     * Read as a 0/1 flag by isExchange: only the value 1 counts as true, so a missing key (left at
     * 0) or any other number reads as false.
     */
    @SerializedName("canjeda")
    private int exchange;

    /**
     * Same 0/1 convention as exchange, tested by isSubtitle.
     */
    @SerializedName("subtitulada")
    private int subtitled;

    @SerializedName("origen")
    private String origin;

    @SerializedName("formato")
    private String format;

    @SerializedName("codigo_barras")
    private String barcode;

    /**
     * Stays null until Gson or setDate supplies a value; a parcel round trip keeps null, because
     * Parcel.writeString and readString both carry null.
     */
    @SerializedName("fecha")
    private String date = null;

    @SerializedName("fecha_formato")
    private String formatDate;

    @SerializedName("fecha_funcion")
    private String functionDate;

    @SerializedName("id_venta")
    private long saleId;

    /**
     * Gson builds the object through the public no-argument constructor, which runs these
     * initializers, so -1 is what callers see for functionId and movieId when the JSON lacks the
     * key.
     */
    @SerializedName("id_funcion")
    private long functionId = -1;

    @SerializedName("nombre_pelicula")
    private String movieName;

    @SerializedName("codigo_pelicula")
    private long movieId = -1;

    @SerializedName("sala")
    private int movieTheater;

    @SerializedName("total")
    private double total;

    @SerializedName("descuento")
    private double discount = 0;

    @SerializedName("gateway")
    private String gateway;

    @SerializedName("subtype")
    private String subtype;

    @SerializedName("email_comprador")
    private String buyerEmail;

    @SerializedName("email_cliente")
    private String clientEmail;

    @SerializedName("reference_id")
    private String referenceId;

    @SerializedName("peliculas_imagenes")
    private String movieImage;

    @SerializedName("items")
    private ArrayList<ItemVenta> items;

    public Venta() {
    }

    /**
     * Each read here must match the write at the same position in writeToParcel and have the same
     * type, otherwise every later field is taken from the wrong bytes. exchange and subtitled come
     * after movieImage in this stream, not in declaration order.
     */
    Venta(Parcel in) {
        this.origin = in.readString();
        this.format = in.readString();
        this.barcode = in.readString();
        this.date = in.readString();
        this.formatDate = in.readString();
        this.functionDate = in.readString();
        this.saleId = in.readLong();
        this.functionId = in.readLong();
        this.movieName = in.readString();
        this.movieId = in.readLong();
        this.movieTheater = in.readInt();
        this.total = in.readDouble();
        this.discount = in.readDouble();
        this.gateway = in.readString();
        this.subtype = in.readString();
        this.buyerEmail = in.readString();
        this.clientEmail = in.readString();
        this.referenceId = in.readString();
        this.movieImage = in.readString();
        this.exchange = in.readInt();
        this.subtitled = in.readInt();
        // The list is created first because readTypedList fills an existing list rather than
        // returning a new one.
        this.items = new ArrayList<>();
        in.readTypedList(this.items, ItemVenta.CREATOR);
    }

    /**
     * Writes the fields in exactly the sequence the Parcel constructor reads them, so any new
     * field must go at the same spot in both methods; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(origin);
        dest.writeString(format);
        dest.writeString(barcode);
        dest.writeString(date);
        dest.writeString(formatDate);
        dest.writeString(functionDate);
        dest.writeLong(saleId);
        dest.writeLong(functionId);
        dest.writeString(movieName);
        dest.writeLong(movieId);
        dest.writeInt(movieTheater);
        dest.writeDouble(total);
        dest.writeDouble(discount);
        dest.writeString(gateway);
        dest.writeString(subtype);
        dest.writeString(buyerEmail);
        dest.writeString(clientEmail);
        dest.writeString(referenceId);
        dest.writeString(movieImage);
        dest.writeInt(exchange);
        dest.writeInt(subtitled);
        // Each ItemVenta is written through its own writeToParcel and read back with
        // ItemVenta.CREATOR.
        dest.writeTypedList(items);
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getFunctionDate() {
        return functionDate;
    }

    public void setFunctionDate(String functionDate) {
        this.functionDate = functionDate;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public long getFunctionId() {
        return functionId;
    }

    public void setFunctionId(long functionId) {
        this.functionId = functionId;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public int getMovieTheater() {
        return movieTheater;
    }

    public void setMovieTheater(int movieTheater) {
        this.movieTheater = movieTheater;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getMovieImage() {
        return movieImage;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public int getSubtitled() {
        return subtitled;
    }

    public void setSubtitled(int subtitled) {
        this.subtitled = subtitled;
    }

    /**
     * Returns the stored list itself, so changes the caller makes appear in this sale and in any
     * later parcel.
     */
    public ArrayList<ItemVenta> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemVenta> items) {
        this.items = items;
    }

    public boolean isSubtitle() {
        return subtitled == 1;
    }

    public boolean isExchange() {
        return exchange == 1;
    }


    /**
     * Android looks up this public static CREATOR to rebuild Venta objects, and arrays of them,
     * from a Parcel; it delegates to the package-private Parcel constructor.
     */
    public static final Creator<Venta> CREATOR = new Creator<Venta>() {
        @Override
        public Venta createFromParcel(Parcel in) {
            return new Venta(in);
        }

        @Override
        public Venta[] newArray(int size) {
            return new Venta[size];
        }
    };

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
