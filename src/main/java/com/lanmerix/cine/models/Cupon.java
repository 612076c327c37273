/*
 * Coupon record that Gson fills from JSON keys named by @SerializedName. It holds the code,
 * redemption state, quantity, validity dates, film and showing ids, discount amount with its unit,
 * client id, film format and a maximum cap. The fields checked, enabled, type and discount carry
 * no @Expose or @SerializedName, so a Gson built to require @Expose never reads or writes them;
 * they hold screen state set through setters. The getCoupon* methods turn the raw tipo,
 * unidad_descuento and formato_pelicula strings into enums, returning null for values they do not
 * list.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cupon implements Serializable {

    public enum Type { ENTRADA, VENTA }
    public enum Unity {PORCENTAJE_TARIFA, PORCENTAJE_VENTA, MONEDA_TARIFA, MONEDA_VENTA }
    public enum Format { TYPE_2D, TYPE_3D, TYPE_4D }

    @Expose
    @SerializedName("id") private long id;
    @Expose
    @SerializedName("codigo") private long codigo;
    @Expose
    @SerializedName("canjeado") private int canjeado;
    @Expose
    @SerializedName("cantidad") private int cantidad;
    @Expose
    @SerializedName("motivo") private String motivo;
    @Expose
    @SerializedName("fecha_desde") private String fecha_desde;
    @Expose
    @SerializedName("fecha_hasta") private String fecha_hasta;
    @Expose
    @SerializedName("id_pelicula") private int id_pelicula;
    @Expose
    @SerializedName("tipo") private String tipo;
    @Expose
    @SerializedName("id_funcion") private int id_funcion;
    @Expose
    @SerializedName("descuento") private float descuento;
    @Expose
    @SerializedName("unidad_descuento") private String unidad_descuento;
    @Expose
    @SerializedName("id_cliente") private long id_cliente;
    @Expose
    @SerializedName("formato_pelicula") private String formato_pelicula;
    @Expose
    @SerializedName("tope_maximo") private Double tope_maximo;

    /**
     * Not filled from JSON; stays null until setDiscount is called.
     */
    private Double discount;

    private boolean checked;
    private boolean enabled;

    /**
     * Plain int with no enum behind it; defaults to 0 when the no-arg or boolean constructor is
     * used.
     */
    private int type;

    public Cupon() { }

    public Cupon(boolean enabled) { this.enabled = enabled; }

    public Cupon(int type) { this.type = type; }

    /**
     * Leaves id, tipo, descuento, unidad_descuento, id_cliente, formato_pelicula and tope_maximo
     * at their defaults (0 or null), so getCouponType and getCouponFormat throw on such an object
     * until tipo and formato_pelicula are set.
     */
    public Cupon(long codigo, int canjeado, int cantidad, String motivo, String fecha_desde, String fecha_hasta, int id_pelicula, int id_funcion) {
        this.codigo = codigo;
        this.canjeado = canjeado;
        this.cantidad = cantidad;
        this.motivo = motivo;
        this.fecha_hasta = fecha_hasta;
        this.fecha_desde = fecha_desde;
        this.id_pelicula = id_pelicula;
        this.id_funcion = id_funcion;
    }

    /**
     * Takes the code as text and parses it to a long. A non-numeric or null code throws
     * NumberFormatException before the remaining fields are assigned. cantidad, id_pelicula and
     * id_funcion stay 0.
     */
    public Cupon(long id, String codigo, int canjeado, String motivo, String fecha_desde, String fecha_hasta, String tipo, float descuento, String unidad_descuento, long id_cliente, double topeMaximo) {
        this.id = id;
        this.codigo = Long.valueOf(codigo);
        this.canjeado = canjeado;
        this.motivo = motivo;
        this.fecha_desde = fecha_desde;
        this.fecha_hasta = fecha_hasta;
        this.tipo = tipo;
        this.descuento = descuento;
        this.unidad_descuento = unidad_descuento;
        this.id_cliente = id_cliente;
        this.tope_maximo = topeMaximo;
    }

    public long getCodigo() {
        return codigo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public String getMotivo() {
        return motivo;
    }

    public String getFechaHasta() {
        return fecha_hasta;
    }

    public String getFechaDesde() {
        return fecha_desde;
    }

    public int getFuncionId() {
        return id_funcion;
    }

    public int getPeliculaId() {
        return id_pelicula;
    }

    public long getId() {
        return id;
    }

    /**
     * Only the value 1 means redeemed; 0, 2 or any other value reads as not redeemed.
     */
    public boolean isCanjeado() {
        return canjeado == 1;
    }

    /**
     * A date counts only if it is non-null, non-empty and free of the all-zero placeholder. For
     * example "0000-00-00 00:00:00" gives false, while "2000-01-01" gives true. The null check
     * runs first, so the later calls cannot hit a null string.
     */
    public boolean tieneFechaDesde(){
        return getFechaDesde() != null && !getFechaDesde().contains("0000-00-00") && !getFechaDesde().isEmpty();
    }

    public boolean tieneFechaHasta(){
        return getFechaHasta() != null && !getFechaHasta().contains("0000-00-00") && !getFechaHasta().isEmpty();
    }

    /**
     * Compares the whole strings, so two values with the same day but different time parts are not
     * equal.
     */
    public boolean desdeYHastaIguales(){
        return tieneFechaDesde() && tieneFechaHasta() && getFechaDesde().equals(getFechaHasta());
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public float getDescuento() {
        return descuento;
    }

    public void setDescuento(float descuento) {
        this.descuento = descuento;
    }

    public String getUnidad_descuento() {
        return unidad_descuento;
    }

    public void setUnidad_descuento(String unidad_descuento) {
        this.unidad_descuento = unidad_descuento;
    }

    public String getFormatoPelicula() {
        return formato_pelicula;
    }

    public void setFormatoPelicula(String formato_pelicula) {
        this.formato_pelicula = formato_pelicula;
    }

    public long getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(long id_cliente) {
        this.id_cliente = id_cliente;
    }



    public Type getCouponType() {
        // Matching is case-sensitive: "Entrada" falls through to null. A null tipo makes the
        // switch throw NullPointerException.
        switch (tipo){
            case "entrada": return Type.ENTRADA;
            case "venta": return Type.VENTA;
        }

        return null;
    }
    public Unity getCouponUnity(){
        // Same rules as getCouponType: exact lower-case strings only, null for anything else, and
        // a null field throws.
        switch (unidad_descuento){
            case "porcentaje_tarifa": return Unity.PORCENTAJE_TARIFA;
            case "porcentaje_venta": return Unity.PORCENTAJE_VENTA;
            case "moneda_tarifa": return Unity.MONEDA_TARIFA;
            case "moneda_venta": return Unity.MONEDA_VENTA;
        }

        return null;
    }
    public Format getCouponFormat(){
        // Upper-casing first lets "3d" map to TYPE_3D. A null formato_pelicula throws
        // NullPointerException here.
        switch (formato_pelicula.toUpperCase()){
            case "2D": return Format.TYPE_2D;
            case "3D": return Format.TYPE_3D;
            case "4D": return Format.TYPE_4D;
        }

        return null;
    }

    /**
     * Boxed Double, so it is null when the JSON omits the key. Unboxing that null into a double
     * throws.
     */
    public Double getTopeMaximo() {
        return tope_maximo;
    }

    public void setTopeMaximo(Double tope_maximo) {
        this.tope_maximo = tope_maximo;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public void setCanjeado(int canjeado) {
        this.canjeado = canjeado;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public void setFecha_desde(String fecha_desde) {
        this.fecha_desde = fecha_desde;
    }

    public void setFecha_hasta(String fecha_hasta) {
        this.fecha_hasta = fecha_hasta;
    }

    public void setId_funcion(int id_funcion) {
        this.id_funcion = id_funcion;
    }

    public void setId_pelicula(int id_pelicula) {
        this.id_pelicula = id_pelicula;
    }
}
