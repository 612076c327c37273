/*
 * Request body for reserving a purchase, assembled through setters and written under the
 * snake_case keys given by @SerializedName. The top level holds customer and payer emails, the
 * complex and function codes, the payment gateway and process type. It also holds nested sections:
 * tickets, candy orders, raw coupon JSON objects, amounts, drive-in details and delivery details.
 * Candy orders nest four levels deep, from Candy to ItemCandy to ProductCandy to PreferenceCandy,
 * each held as a list inside its parent. Every class here implements Serializable, and the outer
 * class exposes setters only.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReservarCompraRequest implements Serializable {

    @SerializedName("UUID")
    private String UUID;
    @SerializedName("customer_email")
    private String customerEmail;
    @SerializedName("payer_email")
    private String payerEmail;
    @SerializedName("origin")
    private String origin;
    /**
     * complexCode and functionCode are primitives, so they are sent as 0 when never set.
     */
    @SerializedName("complex_code")
    private long complexCode;
    @SerializedName("function_code")
    private long functionCode;
    /**
     * Serialized under the singular key "ticket" even though it holds a list of Ticket entries.
     */
    @SerializedName("ticket")
    private ArrayList<Ticket> tickets;
    @SerializedName("candy")
    private ArrayList<Candy> candies;
    /**
     * Coupons are kept as JsonObject, so whatever structure the caller builds is sent verbatim
     * without a typed model.
     */
    @SerializedName("coupons")
    private ArrayList<JsonObject> coupons;
    @SerializedName("amount")
    private Amount amount;
    @SerializedName("gateway")
    private String gateway;
    @SerializedName("process_type")
    private String processType;
    /**
     * The drive-in and delivery sections stay null unless set, and Gson by default omits null
     * fields, so they are left out of the JSON when not set.
     */
    @SerializedName("autocine")
    private Autocine autocine;
    /**
     * Primitive, so it is always written to the JSON, as false unless setCashOnDelivery(true) is
     * called.
     */
    @SerializedName("cash_on_delivery")
    private boolean cashOnDelivery;
    @SerializedName("delivery")
    private Delivery delivery;

    public ReservarCompraRequest() {
        this.cashOnDelivery = false;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setComplexCode(long complexCode) {
        this.complexCode = complexCode;
    }

    public void setFunctionCode(long functionCode) {
        // Maps -1 to 0 and keeps every other value, so setFunctionCode(-1) sends "function_code":
        // 0 while setFunctionCode(42) sends 42; other negative values pass through unchanged.
        if (functionCode == -1)
            this.functionCode = 0;
        else
            this.functionCode = functionCode;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        this.tickets = tickets;
    }

    public void setCandies(ArrayList<Candy> items) {
        this.candies = items;
    }

    public void setCoupons(ArrayList<JsonObject> coupons) {
        this.coupons = coupons;
    }

    public void setAutocine(Autocine autocine) {
        this.autocine = autocine;
    }

    public void setCashOnDelivery(boolean cashOnDelivery) {
        this.cashOnDelivery = cashOnDelivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    /**
     * One seat in the order: the selected seat string, a tariff code, a discount amount and an
     * optional promotion passed as raw JSON.
     */
    public static class Ticket implements Serializable {
        @SerializedName("selected_seat")
        private String selectedSeat;
        /**
         * Kept as JsonObject so the promotion's structure is forwarded untouched; it stays null
         * when no promotion is set.
         */
        @SerializedName("promotion")
        private JsonObject promotion;
        @SerializedName("discount")
        private double discount;
        @SerializedName("tariff_code")
        private long tariffCode;

        public Ticket() {

        }

        public void setTariffCode(long tariffCode) {
            this.tariffCode = tariffCode;
        }

        public void setSelectedSeat(String selectedSeat) {
            this.selectedSeat = selectedSeat;
        }

        public void setPromotion(JsonObject promotion) {
            this.promotion = promotion;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }

    /**
     * Leaf of the candy tree, attached to a ProductCandy through setPreferencesCandy.
     */
    public static class PreferenceCandy implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("quantity")
        private int quantity;
        @SerializedName("product_id")
        private long productId;
        @SerializedName("increment")
        private double increment;

        public PreferenceCandy() {
            // increment starts at 0, so a preference built without setIncrement serializes its
            // increment as 0.
            this.increment = 0;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setIncrement(double increment) {
            this.increment = increment;
        }
    }

    /**
     * A product inside an ItemCandy; its id goes out under the key "code" rather than "id". Its
     * preferences list stays null until setPreferencesCandy is called.
     */
    public static class ProductCandy implements Serializable {
        @SerializedName("code")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("preferences")
        private ArrayList<PreferenceCandy> preferenceCandies;
        @SerializedName("price")
        private double price;
        @SerializedName("quantity")
        private int quantity;

        public ProductCandy() {
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPreferencesCandy(ArrayList<PreferenceCandy> preferenceCandies) {
            this.preferenceCandies = preferenceCandies;
        }
    }

    /**
     * A candy line item: a type string, a code, name, quantity and price, and the ProductCandy
     * list it contains. Like ProductCandy, its id field is written as "code".
     */
    public static class ItemCandy implements Serializable {
        @SerializedName("type")
        private String type;
        @SerializedName("products")
        private ArrayList<ProductCandy> products;
        @SerializedName("code")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("quantity")
        private int quantity;
        @SerializedName("price")
        private double price;

        public void setId(long id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProducts(ArrayList<ProductCandy> products) {
            this.products = products;
        }
    }

    /**
     * Groups candy items under one business unit code; getCompanyId is the only getter in this
     * file.
     */
    public static class Candy implements Serializable {
        @SerializedName("business_unit_code")
        private long companyId;
        @SerializedName("items")
        private ArrayList<ItemCandy> items;
        @SerializedName("total")
        private double total;

        public Candy() {
            // Starts at 0, so a Candy with no company set sends "business_unit_code": 0.
            this.companyId = 0;
        }

        public long getCompanyId() {
            return companyId;
        }

        public void setCompanyId(long companyId) {
            this.companyId = companyId;
        }

        /**
         * Adds to the running total instead of replacing it, so repeating a call for the same item
         * counts it twice. Starting from 0, sumPrice(10.0) then sumPrice(5.5) leaves total at
         * 15.5, and there is no setter to reset it.
         */
        public void sumPrice(double total) {
            this.total = this.total + total;
        }

        public void setItems(ArrayList<ItemCandy> items) {
            this.items = items;
        }
    }

    /**
     * Price breakdown of the order: candy and ticket subtotals, the overall total and a sale
     * discount, each set on its own. The class neither computes the total from the other values
     * nor checks it against them.
     */
    public static class Amount implements Serializable {
        @SerializedName("candy")
        private double candy;
        @SerializedName("ticket")
        private double ticket;
        @SerializedName("total")
        private double total;
        /**
         * Serialized as "sale_discount"; the Java name is saleDiscouns, matching its setter.
         */
        @SerializedName("sale_discount")
        private double saleDiscouns;

        public Amount() {
        }

        public void setTicket(double ticket) {
            this.ticket = ticket;
        }


        public void setCandy(double candy) {
            this.candy = candy;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setSaleDiscouns(double saleDiscouns) {
            this.saleDiscouns = saleDiscouns;
        }
    }

    /**
     * Vehicle details for the drive-in section, held as plain strings; patent goes out under the
     * key "patent".
     */
    public static class Car implements Serializable {
        @SerializedName("brand")
        private String brand;
        @SerializedName("color")
        private String color;
        @SerializedName("patent")
        private String patent;
        @SerializedName("location")
        private String location;

        public Car() {
        }

        public void setPatent(String patent) {
            this.patent = patent;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Drive-in section: a location, the Car, a list of companions sent as "mates", and the
     * responsible person's document and full name.
     */
    public static class Autocine implements Serializable {
        @SerializedName("location")
        private String location;
        @SerializedName("car")
        private Car car;
        @SerializedName("mates")
        private ArrayList<String> companion;
        /**
         * dniResponsible is written under "document" and nameResponsible under "full_name", so
         * these JSON keys differ from the Java names.
         */
        @SerializedName("document")
        private String dniResponsible;
        @SerializedName("full_name")
        private String nameResponsible;

        public Autocine() {
        }

        public void setNameResponsible(String nameResponsible) {
            this.nameResponsible = nameResponsible;
        }

        public void setDniResponsible(String dniResponsible) {
            this.dniResponsible = dniResponsible;
        }

        public void setCompanion(ArrayList<String> companion) {
            this.companion = companion;
        }

        public void setCar(Car car) {
            this.car = car;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Delivery section: day, hour and date kept as strings in whatever format the caller supplies,
     * a recipient name, address text, a structured AddressDetails, a comment and a phone.
     */
    public static class Delivery implements Serializable {
        @SerializedName("day")
        private String day;
        @SerializedName("hour")
        private String hour;
        @SerializedName("full_name")
        private String fullName;
        @SerializedName("address")
        private String address;
        /**
         * Structured address sent alongside the free-text address; the two are set independently
         * and neither is derived from the other.
         */
        @SerializedName("address_detail")
        private AddressDetails addressDetails;
        @SerializedName("date")
        private String date;
        @SerializedName("comment")
        private String comment;
        @SerializedName("phone")
        private String phone;

        public Delivery() {
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setAddressDetails(AddressDetails addressDetails) {
            this.addressDetails = addressDetails;
        }
    }

    /**
     * Address broken into administrative areas, country, locality, postal code and free-text
     * address; latitude and longitude are strings, so the caller decides their formatting.
     */
    public static class AddressDetails implements Serializable {
        @SerializedName("administrative_area")
        private String administrativeArea;
        @SerializedName("country")
        private String country;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("locality")
        private String locality;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("postal_code")
        private String postalCode;
        @SerializedName("sub_administrative_area")
        private String subAdministrativeArea;
        @SerializedName("address")
        private String address;

        public AddressDetails() {
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAdministrativeArea(String administrativeArea) {
            this.administrativeArea = administrativeArea;
        }

        public void setSubAdministrativeArea(String subAdministrativeArea) {
            this.subAdministrativeArea = subAdministrativeArea;
        }

        public void setLocality(String locality) {
            this.locality = locality;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }



}
