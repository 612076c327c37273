/*
 * Turns a Compra into the request objects a payment backend receives. The reservation request is
 * built from the sale's tickets, seats, promotions, candy items, coupons, and delivery or drive-in
 * data. Two static builders make the request that later processes payment for a returned
 * Reservation. An instance wraps one Context and one Compra, and getReserveRequest is its entry
 * point, calling the private helpers in a fixed order: calculateDiscount fills discountCoupons,
 * getTotalEntradas then consumes it and may set discountCandy, and getTotalCandy reads both.
 * Coupons travel as JSON strings parsed with Gson, and their descuento values are summed into the
 * discount.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.AddressDetails;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.models.candyNew.PreferenceGroup;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.remote.pojos.ProcesarPagoRequest;
import com.lanmerix.cine.remote.pojos.ReservarCompraRequest;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Besides the wrapped Context and Compra, an instance keeps two mutable fields that carry the
 * coupon discount between the amount helpers, so each instance belongs to one sale.
 */
public class CheckoutUtils {

    /**
     * Agrega el separador entre cada elemento del array cupones
     */
    private final String LITERAL_SEPARATOR = ",";

    /**
     * Representa un valor nulo en el JSON de una promoción
     */
    private final String LITERAL_NULL = "''";

    /**
     * Representa la llave descuento en el JSON de un cupon
     */
    private final String DISCOUNT_KEY = "descuento";

    /**
     * Used only to read stored user data through ApplicationData, namely the id used as UUID and
     * the registration email.
     */
    private Context mContext;

    /**
     * Every value placed in the reservation request is read from this sale through its getters.
     */
    private Compra mSell;

    /**
     * Running coupon discount, summed by calculateDiscount and then cut down by getTotalEntradas
     * to the part left over for candy.
     */
    private double discountCoupons = 0;

    /**
     * Set by getTotalEntradas only when the coupon discount exceeds the ticket total, telling
     * getTotalCandy to subtract the leftover.
     */
    private boolean discountCandy = false;


    /**
     * Stores both references as given, and no discount is computed until getReserveRequest runs.
     */
    public CheckoutUtils(Context context, Compra sell) {
        this.mContext = context;
        this.mSell = sell;
    }

    /**
     * Obtiene el UUID para el pago.
     *
     * @return El uuid generado de acuerdo a FCM user id o email
     */
    private String getUuid() {
        // The stored id is preferred, and the sale's email is only a fallback when that id is
        // empty.
        String uuid = ApplicationData.getFcmUserId(mContext);
        if (uuid.isEmpty()) {
            uuid = mSell.getEmail();
        }
        return uuid;
    }

    /**
     * Obtiene las cantidad de tarifas
     *
     * @return Array de la forma {2,1,0,0,4}
     */
    private ArrayList<String> getCantidadEntradas() {
        return mSell.getArrayCantidadTarifas();
    }

    /**
     * Obtiene los ids de las tarifas correspondientes a la compra
     *
     * @return Array de la forma {id1,id2,...,id5}
     */
    public ArrayList<String> getTarifas() {
        return mSell.getArrayTarifas();
    }

    /**
     * Obtiene las promociones de las tarifas
     *
     * @return Devuelve un array de jsons que representan las promociones de las respectivas tarifas
     */
    public ArrayList<String> getPromociones() {
        // Each empty promotion string is replaced by the text null, so the list keeps one entry
        // per tariff position. For example, {"", "{...}"} becomes {"null", "{...}"}.
        ArrayList<String> promociones = new ArrayList<>();
        // When the sale has no promotion list, an empty list is returned instead of null.
        if (mSell.getArrayPromociones() != null) {
            for (String promocion : mSell.getArrayPromociones()) {
                if (promocion.isEmpty()) {
                    promociones.add("null");
                } else {
                    promociones.add(promocion);
                }

            }
        }
        return promociones;
    }

    /**
     * Obtiene el email del usuario registrado, o null si no hay
     */
    private String getEmailCliente() {

        // An empty stored email is turned into null so callers need only a null check to know
        // there is no registered user.
        String emailCliente = ApplicationData.getRegistrationEmail(mContext);

        if (emailCliente == null || emailCliente.isEmpty()) {
            emailCliente = null;
        }
        return emailCliente;

    }


    /**
     * Obtiene el email del cliente registrado o, si no hay, el email de la compra
     */
    private String getEmailPagoSecundario() {
        // Prefers the registered user's email. getEmailPago does the reverse, so the two can
        // differ when both emails exist and are not equal.
        String emailSecundario = getEmailCliente();
        if (emailSecundario != null && !emailSecundario.isEmpty()) {
            return emailSecundario;
        }
        if (mSell.getEmail() != null && !mSell.getEmail().isEmpty()) {
            return mSell.getEmail();
        }
        return null;
    }

    /**
     * Devuelve el email de la compra o, si no hay, el del cliente registrado.
     */
    private String getEmailPago() {

        // Prefers the email typed into the sale, falling back to the registered one. It returns
        // null when neither is present.
        if (mSell.getEmail() != null && !mSell.getEmail().isEmpty()) {
            return mSell.getEmail();
        }

        String emailSecundario = getEmailCliente();

        if (emailSecundario != null && !emailSecundario.isEmpty()) {
            return emailSecundario;
        }

        return null;

    }

    /**
     * Obtiene el total a pagar.
     */
    public double getTotal() {
        // Starts from the ticket total and adds candy only when the candy total is positive.
        double total = mSell.getTotal();

        if (mSell.getTotalCandy() > 0) {
            total = mSell.getTotal() + mSell.getTotalCandy();
        }
        double discount = 0;
        // Each coupon JSON is parsed, and its descuento value is added when present. Coupons
        // without that key add nothing.
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String coupon : mSell.getJsonCoupones()) {
                JsonObject jObject = new Gson().fromJson(coupon, JsonObject.class);
                if (jObject.has(DISCOUNT_KEY)) {
                    discount += jObject.get(DISCOUNT_KEY).getAsDouble();
                }
            }
        }
        // A discount larger than the total is clamped so the result is never negative. For
        // example, tickets 1000 plus candy 500 with coupons of 200 and 100 gives 1200, while
        // coupons summing 1800 give 0.
        if (discount > total) {
            return 0;
        }
        // This is computed independently of discountCoupons, so calling it does not change the
        // amounts built by getReserveRequest.
        return total - discount;
    }

    /**
     * Obtiene los cupones a enviar.
     */
    public String getCupones() {
        // Joins the raw coupon JSON strings with commas. For example, coupons a and b become a,b,
        // once the trailing comma is removed. No coupons yields an empty string.
        String cupones = "";
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String codigo : mSell.getJsonCoupones()) {
                cupones += codigo + LITERAL_SEPARATOR;
            }

            cupones = cutLastCharacter(cupones);
        }
        return cupones;
    }

    /**
     * Retorna el string sin la coma final, si la tiene
     */
    private String cutLastCharacter(String text) {
        // Only a literal comma is stripped, and null or empty input is returned unchanged.
        if (text != null && text.length() > 0 && text.charAt(text.length() - 1) == ',') {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Acumula el descuento de los cupones.
     */
    private void calculateDiscount() {
        // The discount is added onto the current field value, and getTotalEntradas later reduces
        // that field.
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String coupon : mSell.getJsonCoupones()) {
                JsonObject jObject = new Gson().fromJson(coupon, JsonObject.class);
                if (jObject.has(DISCOUNT_KEY)) {
                    discountCoupons += jObject.get(DISCOUNT_KEY).getAsDouble();
                }
            }
        }
    }

    /**
     * Retorna el total entradas , a enviar al microservicio.
     * Si el descuento supera el total de entradas, el resto se aplica al candy.
     *
     * @return total a pagar por las entradas
     */
    private double getTotalEntradas() {
        // Applies the whole coupon discount to tickets first. Any excess is kept in
        // discountCoupons for candy, and discountCandy is set.
        double totalTickets = mSell.getTotal();
        // Uses a strict comparison: a discount equal to the ticket total falls to the else branch,
        // returns 0, and leaves candy undiscounted. For example, with a discount of 1200 on
        // tickets of 1000, the method returns 0 and leaves 200 for candy, while a discount of 300
        // returns 700.
        if (discountCoupons > totalTickets) {
            discountCoupons = discountCoupons - totalTickets;
            discountCandy = true;
            return 0;
        } else {
            totalTickets = totalTickets - discountCoupons;
        }
        return totalTickets;
    }

    /**
     * Retorna el total candy.
     */
    private double getTotalCandy() {
        // Must run after getTotalEntradas, because it reads the flag and leftover that method
        // leaves. Continuing the example, candy 500 with a leftover of 200 gives 300, and a
        // leftover above the candy total is clamped to 0.
        double totalCandy = mSell.getTotalCandy();
        if (discountCandy) {
            totalCandy = Math.max(0, totalCandy - discountCoupons);
        }
        return totalCandy;
    }


    /**
     * Obtiene el request para enviar al microservicio request.
     */
    public ReservarCompraRequest getReserveRequest(EnumPasarelaPago pasarela) {
        // Has to come before the Amount is filled, because getTotalEntradas and getTotalCandy read
        // the discount this accumulates.
        calculateDiscount();
        ReservarCompraRequest request = new ReservarCompraRequest();
        request.setUUID(getUuid());
        request.setComplexCode(mSell.getIdComplejo());
        request.setFunctionCode(mSell.getCodigoFuncion());
        request.setOrigin("android");
        // Only decidir is sent as itself, and any other gateway constant, including mercado_pago,
        // falls through to mercado_pago.
        switch (pasarela) {
            case decidir:
                request.setGateway(EnumPasarelaPago.decidir.name());
                break;
            case mercado_pago:
            default:
                request.setGateway(EnumPasarelaPago.mercado_pago.name());
                break;
        }

        request.setProcessType("reserva");
        request.setCustomerEmail(getEmailPagoSecundario());
        request.setPayerEmail(getEmailPago());
        request.setCashOnDelivery(mSell.isUserAllowCash());

        // Ticket and candy amounts are the discounted values, while total is the sale's original
        // total and saleDiscouns the sale's own discount.
        ReservarCompraRequest.Amount amount = new ReservarCompraRequest.Amount();
        // The order matters: getTotalEntradas must run before getTotalCandy because it decides how
        // much discount carries over.
        amount.setTicket(getTotalEntradas());
        amount.setCandy(getTotalCandy());
        amount.setTotal(mSell.getOriginalTotal());
        amount.setSaleDiscouns(mSell.getDescuentoTotal());

        request.setAmount(amount);

        request.setTickets(getTicketsRequest());
        request.setCandies(getCandiesRequest());
        request.setCoupons(getCouponsRequest());

        // Only delivery and autocine sales add an extra block, and other sale types send neither.
        switch (mSell.getTypeSell()) {
            case delivery:
                request.setDelivery(getDelivery());
                break;
            case autocine:
                request.setAutocine(getAutocineRequest());
                break;
        }

        return request;

    }

    /**
     * Obtiene el request de cupones
     */
    private ArrayList<JsonObject> getCouponsRequest() {
        // Each coupon string is parsed into a JsonObject and sent whole, not just its descuento
        // value.
        ArrayList<JsonObject> cupones = new ArrayList<>();
        if (mSell.getJsonCoupones() != null && mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String coupon : mSell.getJsonCoupones()) {
                JsonObject jObject = new Gson().fromJson(coupon, JsonObject.class);
                cupones.add(jObject);
            }
        }
        return cupones;
    }

    /**
     * Obtiene la lista de pedidos de candy parseada para el microservicio
     */
    private ArrayList<ReservarCompraRequest.Candy> getCandiesRequest() {

        // Builds one Candy entry per company found among the candy items.
        ArrayList<ReservarCompraRequest.Candy> candiesRequest = new ArrayList<>();

        if (mSell.getListItemsCandy() != null) {

            // Company order comes from a HashSet, so it is unspecified.
            for (Long company : getCompaniesId()) {

                ReservarCompraRequest.Candy candy = new ReservarCompraRequest.Candy();
                candy.setCompanyId(company);

                ArrayList<ReservarCompraRequest.ItemCandy> itemsRequests = new ArrayList<>();

                for (Item item : getItemsByCompanyId(company)) {

                    // Items with no selected quantity are skipped, so a company whose items are
                    // all unselected still gets an entry with an empty item list.
                    if (item.getQuantitySelect() > 0) {

                        // The company's price accumulates the total price of each selected item.
                        candy.sumPrice(item.getTotalPrice());

                        ReservarCompraRequest.ItemCandy itemCandy = new ReservarCompraRequest.ItemCandy();
                        itemCandy.setId(item.getId());
                        itemCandy.setName(item.getName());
                        itemCandy.setPrice(item.getPrice());
                        itemCandy.setQuantity(item.getQuantitySelect());
                        itemCandy.setType(item.getType());

                        // An item without products is sent with products set to null instead of an
                        // empty list.
                        if (item.getProducts() != null && !item.getProducts().isEmpty()) {

                            ArrayList<ReservarCompraRequest.ProductCandy> productRequests = new ArrayList<>();

                            for (Product product : item.getProducts()) {
                                ReservarCompraRequest.ProductCandy productCandy = new ReservarCompraRequest.ProductCandy();

                                productCandy.setId(product.getId());
                                productCandy.setPrice(item.getPrice());
                                productCandy.setQuantity(product.getQuantity());
                                productCandy.setName(product.getName());

                                // When a product has preference groups, a list is always set, even
                                // if it ends up empty because nothing was selected.
                                if (product.getPreferencesGroup() != null && !product.getPreferencesGroup().isEmpty()) {
                                    ArrayList<ReservarCompraRequest.PreferenceCandy> preferencesRequest = new ArrayList<>();

                                    for (PreferenceGroup group : product.getPreferencesGroup()) {

                                        if (group.getPreferences() != null && !group.getPreferences().isEmpty()) {

                                            for (Preference preference : group.getPreferences()) {
                                                // Only preferences with a positive selected quantity
                                                // are sent, and groups without preferences are
                                                // skipped.
                                                if (preference.getQuantitySelected() > 0) {
                                                    ReservarCompraRequest.PreferenceCandy preferenceCandy = new ReservarCompraRequest.PreferenceCandy();
                                                    preferenceCandy.setId(preference.getId());
                                                    preferenceCandy.setQuantity(preference.getQuantitySelected());
                                                    preferenceCandy.setProductId(preference.getProductId());
                                                    preferenceCandy.setIncrement(preference.getIncrement());
                                                    preferencesRequest.add(preferenceCandy);
                                                }
                                            }
                                        }
                                    }

                                    productCandy.setPreferencesCandy(preferencesRequest);
                                }

                                productRequests.add(productCandy);

                            }

                            itemCandy.setProducts(productRequests);

                        } else {
                            itemCandy.setProducts(null);
                        }


                        itemsRequests.add(itemCandy);
                    }
                }

                candy.setItems(itemsRequests);
                candiesRequest.add(candy);
            }
        }

        return candiesRequest;

    }

    /**
     * Obtiene los companies id de los pedidos del candy.
     */
    private ArrayList<Long> getCompaniesId() {
        // The HashSet removes duplicate company ids, so each company appears once.
        Set<Long> companiesId = new HashSet<>();
        for (Item item : mSell.getListItemsCandy()) {
            companiesId.add(item.getCompanyId());
        }
        return new ArrayList<>(companiesId);
    }

    /**
     * Filtra los items por el company id
     */
    private ArrayList<Item> getItemsByCompanyId(long id) {
        // Keeps the original item order within one company by scanning the full candy list once
        // per company.
        ArrayList<Item> items = new ArrayList<>();
        for (Item item : mSell.getListItemsCandy()) {
            if (item.getCompanyId() == id) {
                items.add(item);
            }
        }
        return items;
    }


    /**
     * Obtiene los detalles de la direccion para el microservicio
     */
    private ReservarCompraRequest.AddressDetails getAddressDetails(AddressDetails direccionCompleta) {
        // Copies every address field one to one into the request's own address type.
        ReservarCompraRequest.AddressDetails addressDetails = new ReservarCompraRequest.AddressDetails();
        addressDetails.setCountry(direccionCompleta.getCountry());
        addressDetails.setAdministrativeArea(direccionCompleta.getAdministrativeArea());
        addressDetails.setSubAdministrativeArea(direccionCompleta.getSubAdministrativeArea());
        addressDetails.setLocality(direccionCompleta.getLocality());
        addressDetails.setPostalCode(direccionCompleta.getPostalCode());
        addressDetails.setAddress(direccionCompleta.getAddress());
        addressDetails.setLongitude(direccionCompleta.getLongitude());
        addressDetails.setLatitude(direccionCompleta.getLatitude());
        return addressDetails;
    }

    /**
     * Obtiene las tarifas requests que se procesan en el microservicio.
     */
    private ArrayList<ReservarCompraRequest.Ticket> getTicketsRequest() {

        ArrayList<ReservarCompraRequest.Ticket> ticketsRequest = new ArrayList<>();

        // Seats are optional. Without a seat string, tickets are sent with no selected seat.
        boolean hasSeats = false;

        // Shared across regular and promotion tickets, so seats are handed out in order: regular
        // tariffs first, then promotions.
        int contadorButacas = 0;

        String[] butacas = new String[]{};

        if (mSell.getArrayButacas() != null && !mSell.getArrayButacas().isEmpty()) {
            hasSeats = true;
            // The seat string is split on commas. For example, with tariffs of quantity 2 and 1
            // and seats A1,A2,A3, the tickets get A1, A2, then A3.
            butacas = mSell.getArrayButacas().split(",");
        }

        if (mSell.getTarifasElegidas() != null) {
            int position = 0;
            for (SeleccionTarifa seleccionTarifa : mSell.getTarifasElegidas()) {
                if (position <= mSell.getTarifasElegidas().size() - 1) {
                    if (seleccionTarifa.getCantidad() > 0) {
                        // A quantity of 1 and a larger quantity both produce one ticket per unit,
                        // each with its own seat.
                        if (seleccionTarifa.getCantidad() == 1) {
                            ReservarCompraRequest.Ticket ticketRequest = new ReservarCompraRequest.Ticket();
                            ticketRequest.setTariffCode(seleccionTarifa.getTarifa().getId());
                            if (hasSeats) {
                                ticketRequest.setSelectedSeat(butacas[contadorButacas]);
                                contadorButacas++;
                            }
                            ticketsRequest.add(ticketRequest);
                        } else {
                            for (int i = 0; i < seleccionTarifa.getCantidad(); ++i) {
                                ReservarCompraRequest.Ticket ticketRequest = new ReservarCompraRequest.Ticket();
                                ticketRequest.setTariffCode(seleccionTarifa.getTarifa().getId());
                                if (hasSeats) {
                                    ticketRequest.setSelectedSeat(butacas[contadorButacas]);
                                    contadorButacas++;
                                }
                                ticketsRequest.add(ticketRequest);
                            }
                        }
                    }

                    position++;
                }
            }
        }


        if (mSell.getPromoTarifasElegidas() != null) {
            int position = 0;
            int promoCounter = 0;
            for (SeleccionTarifa promoTarifa : mSell.getPromoTarifasElegidas()) {
                if (position <= mSell.getPromoTarifasElegidas().size() - 1) {
                    if (promoTarifa.getCantidad() > 0) {
                        // Empty and null promotions are dropped, so promoCounter indexes only real
                        // promotion JSONs, shared across all promotion tariffs.
                        ArrayList<String> arrayPromotions = deleteEmpty(mSell.getArrayPromociones());
                        // When the quantity equals the tariff's minimum, a single ticket is sent,
                        // taking one seat and one promotion. For example, a minimum of 2 with a
                        // quantity of 2 gives one ticket, while a quantity of 3 gives three.
                        if (promoTarifa.getCantidad() == promoTarifa.getTarifa().getCantidadMinima()) {
                            ReservarCompraRequest.Ticket ticketRequest = new ReservarCompraRequest.Ticket();
                            ticketRequest.setTariffCode(promoTarifa.getTarifa().getId());
                            if (hasSeats) {
                                ticketRequest.setSelectedSeat(butacas[contadorButacas]);
                                contadorButacas++;
                            }
                            JsonObject jObject = new Gson().fromJson(arrayPromotions.get(promoCounter), JsonObject.class);
                            ticketRequest.setPromotion(jObject);
                            ticketsRequest.add(ticketRequest);
                            promoCounter++;
                        } else {
                            // Otherwise each unit becomes its own ticket, consuming one seat and
                            // the next promotion in order.
                            for (int i = 0; i < promoTarifa.getCantidad(); ++i) {
                                ReservarCompraRequest.Ticket ticketRequest = new ReservarCompraRequest.Ticket();
                                ticketRequest.setTariffCode(promoTarifa.getTarifa().getId());
                                if (hasSeats) {
                                    ticketRequest.setSelectedSeat(butacas[contadorButacas]);
                                    contadorButacas++;
                                }
                                JsonObject jObject = new Gson().fromJson(arrayPromotions.get(promoCounter), JsonObject.class);
                                ticketRequest.setPromotion(jObject);
                                ticketsRequest.add(ticketRequest);
                                promoCounter++;
                            }
                        }
                    }
                    position++;
                }
            }
        }

        return ticketsRequest;
    }


    /**
     * Obtiene el objeto delivery para el request del pago
     */
    private ReservarCompraRequest.Delivery getDelivery() {
        ReservarCompraRequest.Delivery deliveryRequest = new ReservarCompraRequest.Delivery();
        // Copies the sale's delivery fields as they are.
        deliveryRequest.setDay(mSell.getDelivery().getDay());
        deliveryRequest.setHour(mSell.getDelivery().getHours());
        deliveryRequest.setFullName(mSell.getDelivery().getFullName());
        deliveryRequest.setAddress(mSell.getDelivery().getAddress());
        deliveryRequest.setPhone(mSell.getDelivery().getPhone());
        deliveryRequest.setDate(mSell.getDelivery().getDate());

        // Address details are only added when the sale has them, and the request field is
        // otherwise left unset.
        if (mSell.getDelivery().getAddressDetails() != null) {
            deliveryRequest.setAddressDetails(getAddressDetails(mSell.getDelivery().getAddressDetails()));
        }

        return deliveryRequest;
    }

    /**
     * Obtiene el objeto autocine para el request del pago
     */
    private ReservarCompraRequest.Autocine getAutocineRequest() {
        ReservarCompraRequest.Autocine autocine = new ReservarCompraRequest.Autocine();

        // Each drive-in field is only set when it is non-null and non-empty, so blank inputs stay
        // unset in the request.
        if (mSell.getAutocine().getNameResponsible() != null && !mSell.getAutocine().getNameResponsible().isEmpty()) {
            autocine.setNameResponsible(mSell.getAutocine().getNameResponsible());
        }

        if (mSell.getAutocine().getDniResponsible() != null && !mSell.getAutocine().getDniResponsible().isEmpty()) {
            autocine.setDniResponsible(mSell.getAutocine().getDniResponsible());
        }

        if (mSell.getAutocine().getLocation() != null && !mSell.getAutocine().getLocation().isEmpty()) {
            autocine.setLocation(mSell.getAutocine().getLocation());
        }

        // Up to three companions are collected in order, skipping blanks, and the list is only
        // attached when at least one exists.
        ArrayList<String> companions = new ArrayList<>();

        if (mSell.getAutocine().getCompanion1() != null && !mSell.getAutocine().getCompanion1().isEmpty()) {
            companions.add(mSell.getAutocine().getCompanion1());
        }

        if (mSell.getAutocine().getCompanion2() != null && !mSell.getAutocine().getCompanion2().isEmpty()) {
            companions.add(mSell.getAutocine().getCompanion2());
        }


        if (mSell.getAutocine().getCompanion3() != null && !mSell.getAutocine().getCompanion3().isEmpty()) {
            companions.add(mSell.getAutocine().getCompanion3());
        }

        if (!companions.isEmpty()) {
            autocine.setCompanion(companions);
        }

        // The car object is always attached, even when none of its fields were filled.
        ReservarCompraRequest.Car car = new ReservarCompraRequest.Car();

        if (mSell.getAutocine().getPatentVehicle() != null && !mSell.getAutocine().getPatentVehicle().isEmpty()) {
            car.setPatent(mSell.getAutocine().getPatentVehicle());
        }

        if (mSell.getAutocine().getLocationVehicle() != null && !mSell.getAutocine().getLocationVehicle().isEmpty()) {
            car.setLocation(mSell.getAutocine().getLocationVehicle());
        }

        if (mSell.getAutocine().getColourVehicle() != null && !mSell.getAutocine().getColourVehicle().isEmpty()) {
            car.setColor(mSell.getAutocine().getColourVehicle());
        }

        if (mSell.getAutocine().getBrandVehicle() != null && !mSell.getAutocine().getBrandVehicle().isEmpty()) {
            car.setBrand(mSell.getAutocine().getBrandVehicle());
        }


        autocine.setCar(car);

        return autocine;
    }


    /**
     * Elimina los valores nulos y vacios del array
     */
    private ArrayList<String> deleteEmpty(ArrayList<String> array) {
        // Keeps the order of non-empty values, so positions shift compared with getPromociones,
        // which keeps blanks as the text null.
        ArrayList<String> cupones = new ArrayList<>();

        for (String cupon : array) {
            if (cupon != null && !cupon.isEmpty()) {
                cupones.add(cupon);
            }
        }

        return cupones;
    }

    /**
     * Obtiene el json para el request del procesar del pago.
     */
    public static ProcesarPagoRequest getProcesarPagoRequest(String token, int cuotas, String issuerMP, String paymentMethodDescription,
                                                             Reservation reservaResponse, String digits, EnumPasarelaPago pasarela,
                                                             String payerEmail, String payerName, String documentNumber) {


        // Builds the payment step for a card gateway from the reservation response: its reference
        // id and observation become the payment's id and description.
        ProcesarPagoRequest procesarPagoRequest = new ProcesarPagoRequest();
        ProcesarPagoRequest.Payment payment = new ProcesarPagoRequest.Payment();

        payment.setReferenceId(reservaResponse.getReferenceId());
        payment.setInstallments(cuotas);
        payment.setDescription(reservaResponse.getObservation());

        // The payer is built only from the caller's arguments, not from the sale.
        ProcesarPagoRequest.Payer payer = new ProcesarPagoRequest.Payer();
        payer.setEmail(payerEmail);
        payer.setName(payerName);
        payer.setNumberIdentification(documentNumber);

        payment.setPayer(payer);

        procesarPagoRequest.setPayment(payment);

        // For decidir, the token becomes the payload id and digits its bin. For mercado_pago, the
        // token, method and issuer are sent with the reservation's payer email rather than the
        // payerEmail argument. Any other gateway constant leaves the payload unset.
        switch (pasarela) {
            case decidir:
                ProcesarPagoRequest.DecidirGateway decidirGateway = new ProcesarPagoRequest.DecidirGateway();
                decidirGateway.setId(token);
                decidirGateway.setBin(digits);
                procesarPagoRequest.setGatewayPayload(decidirGateway);
                break;
            case mercado_pago:
                ProcesarPagoRequest.MercadoPagoGateway mercadoPagoGateway = new ProcesarPagoRequest.MercadoPagoGateway();
                mercadoPagoGateway.setToken(token);
                mercadoPagoGateway.setPaymentMethodId(paymentMethodDescription);
                mercadoPagoGateway.setIssuerId(issuerMP);
                mercadoPagoGateway.setEmail(reservaResponse.getPayerEmail());

                procesarPagoRequest.setGatewayPayload(mercadoPagoGateway);

                break;
        }


        return procesarPagoRequest;
    }

    /**
     * Obtiene el json para el procesar pago del pse
     */
    public static ProcesarPagoRequest getProcesarPagoRequestPse(String paymentType, final Reservation reservaResponse, String mail, String documentType, String documentNumber,
                                                                String entityType, FinancialInstitution selectedBank) {

        // Builds the payment step for the Pse variant, which, unlike the card builder, sets a
        // payment type and sends no installments.
        ProcesarPagoRequest procesarPagoRequest = new ProcesarPagoRequest();
        ProcesarPagoRequest.Payment payment = new ProcesarPagoRequest.Payment();

        payment.setReferenceId(reservaResponse.getReferenceId());
        payment.setDescription(reservaResponse.getObservation());
        payment.setPaymentType(paymentType);

        ProcesarPagoRequest.Payer payer = new ProcesarPagoRequest.Payer();
        payer.setEmail(mail);
        payer.setEntityType(entityType);

        // The document is sent as a nested identification with number and type, rather than the
        // flat identification number used by the card builder.
        ProcesarPagoRequest.Identification identification = new ProcesarPagoRequest.Identification();
        identification.setNumber(documentNumber);
        identification.setType(documentType);
        payer.setIdentification(identification);
        payment.setPayer(payer);
        procesarPagoRequest.setPayment(payment);

        // The gateway payload carries a fixed callback value, the reservation's observation, and
        // the chosen bank's id.
        ProcesarPagoRequest.PseGateway pseGateway = new ProcesarPagoRequest.PseGateway();
        pseGateway.setCallbackUrl("http://www.checkout.example");
        pseGateway.setDescription(reservaResponse.getObservation());
        pseGateway.setFinancialIntitution(selectedBank.getId());

        procesarPagoRequest.setGatewayPayload(pseGateway);

        return procesarPagoRequest;
    }


}
