/*
 * Holds one purchase in progress: the chosen regular and promotional fares, the picked seats,
 * candy items and totals, plus film, showing and delivery details that screens set and read
 * through accessors. getTotal prices the fare selections and subtracts coupon discounts, each
 * coupon capped at one unit price. agregarButaca admits a seat only while the tickets covering its
 * seat type outnumber the seats already picked of that type, so fares must be chosen before seats.
 * The two calcular methods append index-aligned entries to three string lists (quantity, fare id,
 * promotion JSON) for later use as request data.
 */
package com.lanmerix.cine.models;

import android.util.Log;

import com.google.gson.Gson;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.PromotionRequest;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Compra implements Serializable{

    private String email;
    private String arrayButacas;
    private ArrayList<Butaca> butacasSeleccionadas;
    private ArrayList<SeleccionTarifa> tarifasElegidas;
    private ArrayList<SeleccionTarifa> promoTarifasElegidas;
    private String tituloPelicula;
    private String fechaHora;
    private ArrayList<TipoButaca> tiposButacas;
    private boolean subtitulada;
    /**
     * Both start at -1 until a setter assigns them; the constructor sets codigoPelicula to -1
     * again but leaves codigoFuncion to this initializer.
     */
    private int codigoPelicula = -1;
    private int codigoFuncion = -1;

    /**
     * These three lists are parallel: each fare line or promotion validation appends exactly one
     * entry to all three, so index i in each describes the same line.
     */
    private ArrayList<String> arrayPromociones;
    private ArrayList<String> arrayTarifas;
    private ArrayList<String> arrayCantidadTarifas;

    private String urlTrailerPelicula;
    private String imagenesPelicula;

    private boolean multipleType;
    private boolean candyOnlySell;

    private boolean isGeneralTariff;

    //Lista de items para el candy y variable de control de que si vende
    private ArrayList<Item> listItemsCandy;
    /**
     * Set from outside only; getTotal does not add it, so callers combine it with the ticket total
     * themselves.
     */
    private double totalCandy;
    private boolean vendeCandy;

    private long idComplejo;

    private Date fecha;

    private ArrayList<String> jsonPromociones;
    private ArrayList<String> jsonCoupones;
    private double descuentoTotal;
    private double originalTotal;

    /**
     * Running value changed by the sum, reduce and reset methods below rather than by a plain
     * setter.
     */
    private double discountValue;
    private Delivery delivery;
    private boolean userAllowCash;

    private Autocine autocine;
    private EnumTypeSell typeSell;

    /**
     * Starts every list the purchase logic walks as empty, so loops work before any setter runs.
     * tiposButacas, listItemsCandy, fecha, the film strings and the totals left out here stay null
     * or zero.
     */
    public Compra() {
        tarifasElegidas = new ArrayList<>();
        promoTarifasElegidas = new ArrayList<>();
        codigoPelicula = -1;
        arrayPromociones = new ArrayList<>();
        arrayTarifas = new ArrayList<>();
        arrayCantidadTarifas = new ArrayList<>();
        delivery = null;
        userAllowCash = false;
        autocine = null;
        // A new purchase defaults to the local sale type until setTypeSell changes it.
        typeSell = EnumTypeSell.local;
        vendeCandy = false;
        totalCandy = 0;
        jsonPromociones = new ArrayList<>();
        jsonCoupones = new ArrayList<>();
        descuentoTotal = 0;
        isGeneralTariff = false;
        discountValue = 0;
        butacasSeleccionadas = new ArrayList<>();
    }


    /**
     * Sums price times quantity over both fare lists, skipping entries with no fare, then takes
     * coupon discounts off promotional lines only. Example: regular 100 x 2 = 200; promo 80 x 3 =
     * 240 with coupons of 30 and 120 gives 200 + 240 - 30 - 80 = 330. Promotional entries must
     * return a non-null coupon list.
     */
    public double getTotal() {
        double total = 0;
        if (tarifasElegidas != null && !tarifasElegidas.isEmpty()) {
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                if (seleccionTarifa.getTarifa() != null) {
                    total += seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad();
                }
            }
        }
        if (promoTarifasElegidas != null && !promoTarifasElegidas.isEmpty()) {
            for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
                if (seleccionTarifa.getTarifa() != null) {
                    total += seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad();

                    double value = seleccionTarifa.getTarifa().getPrecio();

                    if (!seleccionTarifa.getCoupons().isEmpty()) {
                        for (Cupon coupon : seleccionTarifa.getCoupons()) {
                            // A discount larger than the unit price is cut to that price, so one
                            // coupon never removes more than one ticket; an equal discount takes
                            // the else branch and removes the same amount.
                            if (coupon.getDiscount() > value) {
                                total -= value;
                            } else {
                                total -= coupon.getDiscount();
                            }
                        }
                    }
                }
            }
        }
        return total;
    }


    /**
     * Returns true only when the seat is added, after marking it selected and setting libre to 0.
     * With a known seat type, a fare of that type must exist and the ticket count for the type
     * must exceed seats already picked: two type-5 tickets with one type-5 seat picked gives 2 >
     * 1, accepted; a third seat gives 2 > 2, rejected. Every fare entry is assumed to have a
     * non-null fare here.
     */
    public boolean agregarButaca(Butaca butaca) {
        boolean aniadida = false;
        TipoButaca tipoButaca = getTipoButaca(butaca.getTipoButacaId());
        if (tipoButaca != null) {
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                if (seleccionTarifa.getTarifa().getTipoButacaId() ==
                        tipoButaca.getId() &&
                        (cantidadTotalPorTipoButaca(seleccionTarifa.
                                getTarifa().getTipoButacaId()) > cantidadButacasSeleccionadasPorTipo(tipoButaca.getId()))) {
                    aniadida = true;
                    butaca.setSeleccionada(true);
                    butaca.setLibre(0);
                    butacasSeleccionadas.add(butaca);
                    break;
                }
            }
            // The count compared is the same sum over both lists, so this second loop only matters
            // when the seat type appears solely in promotional fares.
            if (!aniadida) {
                for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
                    if (seleccionTarifa.getTarifa().getTipoButacaId() ==
                            tipoButaca.getId() &&
                            (cantidadTotalPorTipoButaca(seleccionTarifa.
                                    getTarifa().getTipoButacaId()) > cantidadButacasSeleccionadasPorTipo(tipoButaca.getId()))) {
                        aniadida = true;
                        butaca.setSeleccionada(true);
                        butaca.setLibre(0);
                        butacasSeleccionadas.add(butaca);
                        break;
                    }
                }
            }
        } else {
            // When the seat type is not found in tiposButacas, or that list is null, only the
            // overall limit applies: all picked seats against all tickets in both lists.
            if (butacasSeleccionadas.size() < cantidadTotalEntradas()) {
                aniadida = true;
                butaca.setSeleccionada(true);
                butaca.setLibre(0);
                butacasSeleccionadas.add(butaca);
            }
        }
        return aniadida;
    }

    /**
     * Counts picked seats with the given type id; a null list yields 0.
     */
    public int cantidadButacasSeleccionadasPorTipo(int tipoButacaId) {
        final int[] cantidadButacasSeleccionadas = {0};
        if (butacasSeleccionadas != null) {
            for (Butaca butaca : butacasSeleccionadas) {
                if (butaca.getTipoButacaId() == tipoButacaId) {
                    cantidadButacasSeleccionadas[0]++;
                }
            }
        }
        return cantidadButacasSeleccionadas[0];
    }

    /**
     * Adds the quantities of every fare of this seat type across both lists, which is the per-type
     * seat limit used by agregarButaca.
     */
    public int cantidadTotalPorTipoButaca(int tipoButacaId) {
        final int[] cantidadTipoButaca = {0};
        if (tarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    cantidadTipoButaca[0] += seleccionTarifa.getCantidad();
                }
            }
        }

        if (promoTarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
                if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    cantidadTipoButaca[0] += seleccionTarifa.getCantidad();
                }
            }
        }

        return cantidadTipoButaca[0];
    }

    /**
     * Total tickets in both lists; only quantities are read, so entries without a fare still
     * count.
     */
    public int cantidadTotalEntradas() {
        final int[] cantidadTotalEntradas = {0};
        if (tarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                cantidadTotalEntradas[0] += seleccionTarifa.getCantidad();
            }
        }

        if (promoTarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
                cantidadTotalEntradas[0] += seleccionTarifa.getCantidad();
            }
        }

        return cantidadTotalEntradas[0];
    }

    /**
     * Eliminar una butaca seleccionada de la lista
     * @param butaca objeto butaca
     * @return boolean
     */
    public boolean eliminarButacaSeleccionada(Butaca butaca) {
        // A seat matches by row and column, not by reference, and the flags are reset on the
        // argument.
        if (butacasSeleccionadas != null){
            for (Butaca butacaSeleccionada : butacasSeleccionadas) {
                if (butacaSeleccionada.getFila() == butaca.getFila() && butacaSeleccionada.getColumna() == butaca.getColumna()) {
                    butaca.setSeleccionada(false);
                    butaca.setLibre(1);
                    butacasSeleccionadas.remove(butaca);
                    // Returning right after the removal ends the loop before it can step past a
                    // modified list.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Este método se usara solo en caso de no ser promociones
     */
    public void calcularArraysCantidadYTarifas() {
        // Appends without clearing, so a second call duplicates every entry; the promotion slot is
        // an empty string to keep the three lists aligned.
        for (SeleccionTarifa tarifa : tarifasElegidas) {
            arrayCantidadTarifas.add(String.valueOf(tarifa.getCantidad()));
            arrayTarifas.add(String.valueOf(tarifa.getTarifa().getId()));
            arrayPromociones.add("");
        }
    }

    /**
     * Este método se usara solo en caso de ser promociones
     */
    public void calcularArraysCantidadYPromoTarifas() {
        // A promotional fare with validations adds one entry per validation through
        // promotionToJson; one without validations adds a single entry with quantity "0".
        for (SeleccionTarifa tarifa : promoTarifasElegidas) {
            if (!tarifa.getValidacionesRequestList().isEmpty()){
                promotionToJson(tarifa);
            }else {
                arrayCantidadTarifas.add("0");
                arrayTarifas.add(String.valueOf(tarifa.getTarifa().getId()));
                arrayPromociones.add("");
            }

        }
    }

    /**
     * Copies each validation into a PromotionRequest, serializes it with Gson and appends the
     * fare's minimum quantity, the fare id and that JSON. A fare with two validations therefore
     * yields two entries sharing one fare id.
     */
    private void promotionToJson(SeleccionTarifa tarifa){
        for (ValidacionesRequest json : tarifa.getValidacionesRequestList()){
            PromotionRequest object = new PromotionRequest();
            object.setComplejo_id(json.getComplejo_id());
            object.setNombresCampos(json.getNombresCampos());
            object.setDatosCampos(json.getDatosCampos());
            object.setNombrePartner(json.getNombrePartner());
            object.setIdPartner(json.getIdPartner());
            object.setDescuento(json.getDescuento());
            object.setIdPromocion(json.getIdPromocion());

            String jsonPromotion = new Gson().toJson(object);

            arrayCantidadTarifas.add(String.valueOf(tarifa.getTarifa().getCantidadMinima()));
            arrayTarifas.add(String.valueOf(tarifa.getTarifa().getId()));
            arrayPromociones.add(jsonPromotion);

            // Serializes the same object a second time just for this error-level log line.
            Log.e("Promo ========>", new Gson().toJson(object));
        }
    }

    private String cutLastCharacter(String value){
        if (value == null || value.length() <= 0) {
            return value;
        }

        if (value.charAt(value.length() - 1) == ',') {
            return value.substring(0, value.length() - 1);
        }
        return value;
    }


    /**
     * Getters return the live lists, so changes a caller makes to them alter the counts and totals
     * computed here.
     */
    public ArrayList<SeleccionTarifa> getTarifasElegidas() {
        return tarifasElegidas;
    }

    /**
     * Replacing with null is tolerated by getTotal and the counting methods, but agregarButaca and
     * the calcular methods iterate without a null check.
     */
    public void setTarifasElegidas(ArrayList<SeleccionTarifa> tarifasElegidas) {
        this.tarifasElegidas = tarifasElegidas;
    }

    public ArrayList<SeleccionTarifa> getPromoTarifasElegidas() {
        return promoTarifasElegidas;
    }

    public void setPromoTarifasElegidas(ArrayList<SeleccionTarifa> promoTarifasElegidas) {
        this.promoTarifasElegidas = promoTarifasElegidas;
    }

    public ArrayList<Butaca> getButacasSeleccionadas() {
        return butacasSeleccionadas;
    }

    public void setButacasSeleccionadas(ArrayList<Butaca> butacasSeleccionadas) {
        this.butacasSeleccionadas = butacasSeleccionadas;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public void setCodigoPelicula(int codigoPelicula) {
        this.codigoPelicula = codigoPelicula;
    }

    public String getTituloPelicula() {
        return tituloPelicula;
    }

    public void setTituloPelicula(String tituloPelicula) {
        this.tituloPelicula = tituloPelicula;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public int getCodigoFuncion() {
        return codigoFuncion;
    }

    public void setCodigoFuncion(int codigoFuncion) {
        this.codigoFuncion = codigoFuncion;
    }

    public ArrayList<TipoButaca> getTiposButacas() {
        return tiposButacas;
    }

    public void setTiposButacas(ArrayList<TipoButaca> tiposButacas) {
        this.tiposButacas = tiposButacas;
    }

    /**
     * Returns the first type whose id matches, or null when the list is null or has no match; that
     * null sends agregarButaca to its overall limit.
     */
    private TipoButaca getTipoButaca(int tipoButacaId) {
        TipoButaca tipoButacaSeleccionada = null;
        if (getTiposButacas() != null) {
            for (TipoButaca tipoButaca : getTiposButacas()) {
                if (tipoButaca.getId() == tipoButacaId) {
                    tipoButacaSeleccionada = tipoButaca;
                    break;
                }
            }
        }
        return tipoButacaSeleccionada;
    }

    public boolean isSubtitulada() {
        return subtitulada;
    }

    public void setSubtitulada(boolean subtitulada) {
        this.subtitulada = subtitulada;
    }

    /**
     * Reports the vendeCandy flag under a different name.
     */
    public boolean vendeCombos() {
        return vendeCandy;
    }

    public void setVendeCandy(boolean vendeCandy) {
        this.vendeCandy = vendeCandy;
    }

    public double getTotalCandy() {
        return totalCandy;
    }

    public void setTotalCandy(double totalCandy) {
        this.totalCandy = totalCandy;
    }


    public String getArrayButacas() {
        return arrayButacas;
    }

    public void setArrayButacas(String arrayButacas) {
        this.arrayButacas = arrayButacas;
    }

    public long getIdComplejo() {
        return idComplejo;
    }

    public void setIdComplejo(long idComplejo) {
        this.idComplejo = idComplejo;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public ArrayList<String> getJsonPromociones() {
        return jsonPromociones;
    }

    public void setJsonPromociones(ArrayList<String> jsonPromociones) {
        this.jsonPromociones = jsonPromociones;
    }

    public ArrayList<String> getJsonCoupones() {
        return jsonCoupones;
    }

    public void setJsonCoupones(ArrayList<String> jsonCoupones) {
        this.jsonCoupones = jsonCoupones;
    }

    public double getDescuentoTotal() {
        return descuentoTotal;
    }

    public void setDescuentoTotal(double descuentoTotal) {
        this.descuentoTotal = descuentoTotal;
    }

    public double getOriginalTotal() {
        return originalTotal;
    }

    public void setOriginalTotal(double originalTotal) {
        this.originalTotal = originalTotal;
    }

    public ArrayList<String> getArrayPromociones() {
        return arrayPromociones;
    }

    public void setArrayPromociones(ArrayList<String> arrayPromociones) {
        this.arrayPromociones = arrayPromociones;
    }

    public ArrayList<String> getArrayTarifas() {
        return arrayTarifas;
    }

    public void setArrayTarifas(ArrayList<String> arrayTarifas) {
        this.arrayTarifas = arrayTarifas;
    }

    public ArrayList<String> getArrayCantidadTarifas() {
        return arrayCantidadTarifas;
    }

    public void setArrayCantidadTarifas(ArrayList<String> arrayCantidadTarifas) {
        this.arrayCantidadTarifas = arrayCantidadTarifas;
    }

    public String getUrlTrailerPelicula() {
        return urlTrailerPelicula;
    }

    public void setUrlTrailerPelicula(String urlTrailerPelicula) {
        this.urlTrailerPelicula = urlTrailerPelicula;
    }

    public String getImagenesPelicula() {
        return imagenesPelicula;
    }

    public void setImagenesPelicula(String imagenesPelicula) {
        this.imagenesPelicula = imagenesPelicula;
    }

    public boolean isMultipleType() {
        return multipleType;
    }

    public void setMultipleType(boolean multipleType) {
        this.multipleType = multipleType;
    }

    public boolean isCandyOnlySell() {
        return candyOnlySell;
    }

    public void setCandyOnlySell(boolean candyOnlySell) {
        this.candyOnlySell = candyOnlySell;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    /**
     * Adds to the stored value instead of replacing it; two calls with 10 and 5 leave 15.
     */
    public void setSumDiscountValue(double discountValue) {
        this.discountValue += discountValue;
    }

    /**
     * Subtracts with no lower bound, so the value can go below zero.
     */
    public void setReduceDiscountValue(double discountValue) {
        this.discountValue -= discountValue;
    }

    /**
     * Despite its name this takes no argument and sets the running discount back to zero.
     */
    public void setRestarDiscountValue() {
        this.discountValue = 0;
    }

    public boolean isGeneralTariff() {
        return isGeneralTariff;
    }

    public void setGeneralTariff(boolean generalTariff) {
        isGeneralTariff = generalTariff;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public boolean isUserAllowCash() {
        return userAllowCash;
    }

    public void setUserAllowCash(boolean userAllowCash) {
        this.userAllowCash = userAllowCash;
    }

    /**
     * Creates the list on first access, so callers never get null, even after
     * setListItemsCandy(null).
     */
    public ArrayList<Item> getListItemsCandy() {
        if (listItemsCandy == null) {
            listItemsCandy = new ArrayList<>();
        }
        return listItemsCandy;
    }

    public void setListItemsCandy(ArrayList<Item> listItemsCandy) {
        this.listItemsCandy = listItemsCandy;
    }

    public Autocine getAutocine() {
        return autocine;
    }

    public void setAutocine(Autocine autocine) {
        this.autocine = autocine;
    }

    public EnumTypeSell getTypeSell() {
        return typeSell;
    }

    public void setTypeSell(EnumTypeSell typeSell) {
        this.typeSell = typeSell;
    }
}
