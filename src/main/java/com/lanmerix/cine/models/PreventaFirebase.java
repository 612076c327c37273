/*
 * Turns a Compra into a flat record for the realtime database and back. parseCompraAPreventa
 * copies plain values and turns each model object into a Gson map through toMap and toMaps, and
 * parsePreventaACompra rebuilds the models from those maps into a new Compra with fromMap and
 * fromMaps. Both directions go through the one GSON instance, so the map keys are the
 * SerializedName names of the model classes, and a value comes back only if its class maps the
 * same field back. Token and state are set only when building from a Compra and are read through
 * their getters.
 */
package com.lanmerix.cine.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The presale of an unfinished purchase, kept in the realtime database at
 * "<complex>/User/<token>": the wizard state the purchase was left in (an EnumEstadoWizar name)
 * and what a resumed purchase needs of its Compra. Every value is a string, number, boolean, list
 * or map; the model objects of the purchase are kept as their Gson maps and the date as epoch
 * milliseconds.
 * <p>
 * The three parallel arrays of Compra (arrayCantidadTarifas, arrayTarifas, arrayPromociones) are
 * not kept: they are derived from the chosen rates, and the resumed purchase builds them again
 * with calcularArraysCantidadYTarifas and calcularArraysCantidadYPromoTarifas, which append.
 */
public class PreventaFirebase {

    /**
     * Transient fields are written too, so the discount and coupon id a validated promotion
     * request keeps only on the client come back with it.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    /**
     * The anonymous TypeToken subclass keeps the generic type at run time, so Gson reads a JSON
     * tree into a Map<String, Object>. Numbers come out as Double, so an id of 7 is stored as 7.0
     * and read back as 7 into a long field.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("email")
    private String email;
    /**
     * Starts at -1 rather than 0; parseCompraAPreventa always overwrites it with the Compra's
     * code.
     */
    @Expose
    @SerializedName("codigoPelicula")
    private int codigoPelicula = -1;
    @Expose
    @SerializedName("codigoFuncion")
    private int codigoFuncion = -1;
    @Expose
    @SerializedName("tituloPelicula")
    private String tituloPelicula;
    @Expose
    @SerializedName("fechaHora")
    private String fechaHora;
    /**
     * Epoch milliseconds as a Long, so null can stand for a Compra with no date, while 0 would be
     * a real instant.
     */
    @Expose
    @SerializedName("fecha")
    private Long fecha;
    @Expose
    @SerializedName("urlTrailerPelicula")
    private String urlTrailerPelicula;
    @Expose
    @SerializedName("imagenesPelicula")
    private String imagenesPelicula;
    @Expose
    @SerializedName("subtitulada")
    private boolean subtitulada;
    @Expose
    @SerializedName("idComplejo")
    private long idComplejo;
    @Expose
    @SerializedName("multipleType")
    private boolean multipleType;
    @Expose
    @SerializedName("candyOnlySell")
    private boolean candyOnlySell;
    @Expose
    @SerializedName("generalTariff")
    private boolean generalTariff;
    /**
     * Filled from Compra.vendeCombos() and written back with setVendeCandy, so the name differs
     * between the two sides.
     */
    @Expose
    @SerializedName("vendeCandy")
    private boolean vendeCandy;
    @Expose
    @SerializedName("totalCandy")
    private double totalCandy;
    @Expose
    @SerializedName("arrayButacas")
    private String arrayButacas;
    /**
     * Each element is a Butaca turned into a Gson map keyed by its serialized names; a null
     * element in the Compra list becomes a null element here.
     */
    @Expose
    @SerializedName("butacasSeleccionadas")
    private ArrayList<Map<String, Object>> butacasSeleccionadas;
    @Expose
    @SerializedName("tiposButacas")
    private ArrayList<Map<String, Object>> tiposButacas;
    @Expose
    @SerializedName("tarifasElegidas")
    private ArrayList<Map<String, Object>> tarifasElegidas;
    @Expose
    @SerializedName("promoTarifasElegidas")
    private ArrayList<Map<String, Object>> promoTarifasElegidas;
    @Expose
    @SerializedName("listItemsCandy")
    private ArrayList<Map<String, Object>> listItemsCandy;
    /**
     * Plain string lists are copied rather than shared, so editing the Compra's list afterwards
     * does not change this object.
     */
    @Expose
    @SerializedName("jsonPromociones")
    private ArrayList<String> jsonPromociones;
    @Expose
    @SerializedName("jsonCoupones")
    private ArrayList<String> jsonCoupones;
    @Expose
    @SerializedName("descuentoTotal")
    private double descuentoTotal;
    @Expose
    @SerializedName("originalTotal")
    private double originalTotal;
    @Expose
    @SerializedName("discountValue")
    private double discountValue;
    /**
     * Delivery's addressDetails has no setter but still comes back, because Gson reads and writes
     * fields directly.
     */
    @Expose
    @SerializedName("delivery")
    private Map<String, Object> delivery;
    @Expose
    @SerializedName("userAllowCash")
    private boolean userAllowCash;
    @Expose
    @SerializedName("autocine")
    private Map<String, Object> autocine;
    /**
     * Holds the enum's name(), so renaming an EnumTypeSell constant breaks reading records already
     * stored under the old name.
     */
    @Expose
    @SerializedName("typeSell")
    private String typeSell;

    public String getToken() {
        return token;
    }

    public String getState() {
        return state;
    }

    /**
     * Fills every field from the Compra, turning the date into milliseconds, the enum into its
     * name and each model object or list into new maps. A null date, enum, object or list stays
     * null. The result holds copies, so the Compra can change afterwards without affecting it.
     */
    public static PreventaFirebase parseCompraAPreventa(String token, String state, Compra compra) {
        PreventaFirebase preventa = new PreventaFirebase();
        preventa.token = token;
        preventa.state = state;

        preventa.email = compra.getEmail();
        preventa.codigoPelicula = compra.getCodigoPelicula();
        preventa.codigoFuncion = compra.getCodigoFuncion();
        preventa.tituloPelicula = compra.getTituloPelicula();
        preventa.fechaHora = compra.getFechaHora();
        preventa.fecha = compra.getFecha() != null ? compra.getFecha().getTime() : null;
        preventa.urlTrailerPelicula = compra.getUrlTrailerPelicula();
        preventa.imagenesPelicula = compra.getImagenesPelicula();
        preventa.subtitulada = compra.isSubtitulada();
        preventa.idComplejo = compra.getIdComplejo();
        preventa.multipleType = compra.isMultipleType();
        preventa.candyOnlySell = compra.isCandyOnlySell();
        preventa.generalTariff = compra.isGeneralTariff();
        preventa.vendeCandy = compra.vendeCombos();
        preventa.totalCandy = compra.getTotalCandy();
        preventa.arrayButacas = compra.getArrayButacas();
        preventa.butacasSeleccionadas = toMaps(compra.getButacasSeleccionadas());
        preventa.tiposButacas = toMaps(compra.getTiposButacas());
        preventa.tarifasElegidas = toMaps(compra.getTarifasElegidas());
        preventa.promoTarifasElegidas = toMaps(compra.getPromoTarifasElegidas());
        preventa.listItemsCandy = toMaps(compra.getListItemsCandy());
        preventa.jsonPromociones = copy(compra.getJsonPromociones());
        preventa.jsonCoupones = copy(compra.getJsonCoupones());
        preventa.descuentoTotal = compra.getDescuentoTotal();
        preventa.originalTotal = compra.getOriginalTotal();
        preventa.discountValue = compra.getDiscountValue();
        preventa.delivery = toMap(compra.getDelivery());
        preventa.userAllowCash = compra.isUserAllowCash();
        preventa.autocine = toMap(compra.getAutocine());
        preventa.typeSell = compra.getTypeSell() != null ? compra.getTypeSell().name() : null;
        return preventa;
    }

    /**
     * A list or object missing from the record (the database keeps no empty lists nor nulls)
     * leaves the value a new Compra starts with.
     */
    public static Compra parsePreventaACompra(PreventaFirebase preventa) {
        Compra compra = new Compra();

        compra.setEmail(preventa.email);
        compra.setCodigoPelicula(preventa.codigoPelicula);
        compra.setCodigoFuncion(preventa.codigoFuncion);
        compra.setTituloPelicula(preventa.tituloPelicula);
        compra.setFechaHora(preventa.fechaHora);
        // A missing date skips the setter, so the new Compra keeps whatever date it starts with.
        if (preventa.fecha != null) {
            compra.setFecha(new Date(preventa.fecha));
        }
        compra.setUrlTrailerPelicula(preventa.urlTrailerPelicula);
        compra.setImagenesPelicula(preventa.imagenesPelicula);
        compra.setSubtitulada(preventa.subtitulada);
        compra.setIdComplejo(preventa.idComplejo);
        compra.setMultipleType(preventa.multipleType);
        compra.setCandyOnlySell(preventa.candyOnlySell);
        compra.setGeneralTariff(preventa.generalTariff);
        compra.setVendeCandy(preventa.vendeCandy);
        compra.setTotalCandy(preventa.totalCandy);
        compra.setArrayButacas(preventa.arrayButacas);
        // Each list is checked here because fromMaps iterates without a null check of its own.
        if (preventa.butacasSeleccionadas != null) {
            compra.setButacasSeleccionadas(fromMaps(preventa.butacasSeleccionadas, Butaca.class));
        }
        if (preventa.tiposButacas != null) {
            compra.setTiposButacas(fromMaps(preventa.tiposButacas, TipoButaca.class));
        }
        if (preventa.tarifasElegidas != null) {
            compra.setTarifasElegidas(fromMaps(preventa.tarifasElegidas, SeleccionTarifa.class));
        }
        if (preventa.promoTarifasElegidas != null) {
            compra.setPromoTarifasElegidas(fromMaps(preventa.promoTarifasElegidas, SeleccionTarifa.class));
        }
        if (preventa.listItemsCandy != null) {
            compra.setListItemsCandy(fromMaps(preventa.listItemsCandy, Item.class));
        }
        if (preventa.jsonPromociones != null) {
            compra.setJsonPromociones(copy(preventa.jsonPromociones));
        }
        if (preventa.jsonCoupones != null) {
            compra.setJsonCoupones(copy(preventa.jsonCoupones));
        }
        compra.setDescuentoTotal(preventa.descuentoTotal);
        compra.setOriginalTotal(preventa.originalTotal);
        compra.setSumDiscountValue(preventa.discountValue);
        // Unlike the lists, delivery and autocine are always set: a missing map yields null from
        // fromMap and replaces whatever the new Compra held.
        compra.setDelivery(fromMap(preventa.delivery, Delivery.class));
        compra.setUserAllowCash(preventa.userAllowCash);
        compra.setAutocine(fromMap(preventa.autocine, Autocine.class));
        // A missing name leaves the new Compra's own typeSell; a present one is looked up through
        // EnumTypeSell.getEnumTypeSell.
        if (preventa.typeSell != null) {
            compra.setTypeSell(EnumTypeSell.getEnumTypeSell(preventa.typeSell));
        }
        return compra;
    }

    /**
     * Serializes to a JSON tree and reads that tree back as a map, with no string step in between.
     * Null fields are left out, since this GSON does not serialize nulls; for example, a Delivery
     * with no phone gives a map without a "phone" key.
     */
    private static Map<String, Object> toMap(Object object) {
        if (object == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(object), MAP_TYPE);
    }

    /**
     * Keeps the list's order and length; a null list gives null rather than an empty list.
     */
    private static ArrayList<Map<String, Object>> toMaps(List<?> objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<Map<String, Object>> maps = new ArrayList<>();
        for (Object object : objects) {
            maps.add(toMap(object));
        }
        return maps;
    }

    /**
     * Rebuilds the object through the same JSON tree round trip. Keys the class does not know are
     * dropped, and fields absent from the map keep the class's defaults, because Gson creates the
     * instance before filling it.
     */
    private static <T> T fromMap(Map<String, Object> map, Class<T> clazz) {
        if (map == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(map), clazz);
    }

    /**
     * Expects a non-null list, which parsePreventaACompra checks before each call; the result is a
     * new list in the same order.
     */
    private static <T> ArrayList<T> fromMaps(List<Map<String, Object>> maps, Class<T> clazz) {
        ArrayList<T> objects = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            objects.add(fromMap(map, clazz));
        }
        return objects;
    }

    /**
     * A shallow copy is enough here, because Strings cannot change.
     */
    private static ArrayList<String> copy(List<String> values) {
        return values != null ? new ArrayList<>(values) : null;
    }
}
