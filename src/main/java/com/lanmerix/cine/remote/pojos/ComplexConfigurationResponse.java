/*
 * Turns the "datos" object of a complex-configuration reply into a ComplexConfiguration model.
 * Gson fills the private DataResponse, PaymentGatewayResponse and ScheduleResponse holders.
 * getComplexConfiguration then copies their values into the model types one field at a time.
 * Payment gateways are always converted. The mandatory-field JSON is parsed only when present, and
 * schedules are copied only when the sale type is present and is not local.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.ObligatoryField;
import com.lanmerix.cine.models.PaymentGateway;
import com.lanmerix.cine.models.Schedule;
import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.util.ArrayList;

public class ComplexConfigurationResponse {
    @SerializedName("datos")
    private DataResponse dataResponse;

    /**
     * Raw shape of "datos": most flags arrive as strings and are copied as is, while
     * "campos_obligatorios" is a JSON string that is decoded later.
     */
    class DataResponse {
        @SerializedName("url")
        private String url;
        @SerializedName("online_sale")
        private String onlineSales;
        @SerializedName("only_candy")
        private String onlyCandy;
        @SerializedName("online_candy_sale")
        private String onlineCandySale;
        @SerializedName("sale_mp_custom_checkout")
        private String saleMpCustomCheckout;
        @SerializedName("payment_gateways")
        private ArrayList<PaymentGatewayResponse> paymentGateways;
        @SerializedName("tipo_venta")
        private String typeSell ;
        @SerializedName("horarios")
        private ArrayList<ScheduleResponse> schedule;
        /**
         * Defaults to false when "permite_contrareembolso" is missing.
         */
        @SerializedName("permite_contrareembolso")
        private boolean allowCash;
        /**
         * Holds JSON text that getComplexConfiguration parses into ObligatoryField with its own
         * Gson instance.
         */
        @SerializedName("campos_obligatorios")
        private String obligatoryField;


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getOnlineSales() {
            return onlineSales;
        }

        public void setOnlineSales(String onlineSales) {
            this.onlineSales = onlineSales;
        }

        public String getOnlineCandySale() {
            return onlineCandySale;
        }

        public void setOnlineCandySale(String onlineCandySale) {
            this.onlineCandySale = onlineCandySale;
        }

        public String getSaleMpCustomCheckout() {
            return saleMpCustomCheckout;
        }

        public void setSaleMpCustomCheckout(String saleMpCustomCheckout) {
            this.saleMpCustomCheckout = saleMpCustomCheckout;
        }

        public ArrayList<PaymentGatewayResponse> getPaymentGateways() {
            return paymentGateways;
        }

        public void setPaymentGateways(ArrayList<PaymentGatewayResponse> paymentGateways) {
            this.paymentGateways = paymentGateways;
        }

        public String getOnlyCandy() {
            return onlyCandy;
        }

        public void setOnlyCandy(String onlyCandy) {
            this.onlyCandy = onlyCandy;
        }

        public String getTypeSell() {
            return typeSell;
        }

        public void setTypeSell(String typeSell) {
            this.typeSell = typeSell;
        }

        public ArrayList<ScheduleResponse> getSchedule() {
            return schedule;
        }

        public void setSchedule(ArrayList<ScheduleResponse> schedule) {
            this.schedule = schedule;
        }

        public boolean getAllowCash() {
            return allowCash;
        }

        public void setAllowCash(boolean allowCash) {
            this.allowCash = allowCash;
        }

        public String getObligatoryField() {
            return obligatoryField;
        }

        public void setObligatoryField(String obligatoryField) {
            this.obligatoryField = obligatoryField;
        }
    }



    /**
     * One entry of "payment_gateways", with the keys "API" and "URL" matched in upper case.
     */
    class PaymentGatewayResponse {
        @SerializedName("API")
        private String API;
        @SerializedName("URL")
        private String URL;
        @SerializedName("method")
        private String method;
        @SerializedName("gateway")
        private String gateway;

        public String getAPI() {
            return API;
        }

        public void setAPI(String API) {
            this.API = API;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }
    }


    /**
     * One entry of "horarios": a day name, a date and its list of hour strings.
     */
    class ScheduleResponse {
        @SerializedName("dia")
        private String day;
        @SerializedName("date")
        private String date;
        @SerializedName("horas")
        private ArrayList<String> hours;


        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public ArrayList<String> getHours() {
            return hours;
        }

        public void setHours(ArrayList<String> hours) {
            this.hours = hours;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Requires that "datos" was present, since every step reads dataResponse.
     */
    public ComplexConfiguration getComplexConfiguration() {
        ComplexConfiguration complexConfiguration = new ComplexConfiguration();
        complexConfiguration.setUrl(dataResponse.getUrl());
        complexConfiguration.setOnlineSales(dataResponse.getOnlineSales());
        complexConfiguration.setOnlyCandy(dataResponse.getOnlyCandy());
        complexConfiguration.setOnlineCandySale(dataResponse.getOnlineCandySale());
        complexConfiguration.setSaleMpCustomCheckout(dataResponse.getSaleMpCustomCheckout());
        complexConfiguration.setAllowCash(dataResponse.getAllowCash());
        // Requires a "payment_gateways" array in the reply, because getPaymentGateway loops over
        // it directly.
        complexConfiguration.setPaymentGateways(getPaymentGateway());

        // An empty or missing string leaves the model's obligatory field unset rather than parsing
        // "".
        if (dataResponse.getObligatoryField() != null && !dataResponse.getObligatoryField().isEmpty()) {
            complexConfiguration.setObligatoryField(new Gson().fromJson(dataResponse.getObligatoryField(), ObligatoryField.class));
        }
        if (dataResponse.getTypeSell() != null)  {
            complexConfiguration.setTypeSell(dataResponse.getTypeSell());
        }

        // Schedules are copied only for a non-null sale type that EnumTypeSell does not map to
        // local; otherwise the model's schedules stay unset.
        if (dataResponse.getTypeSell() != null && EnumTypeSell.getEnumTypeSell(dataResponse.getTypeSell()) != EnumTypeSell.local) {
            complexConfiguration.setSchedules(getSchedule());
        }
        return complexConfiguration;
    }

    private ArrayList<PaymentGateway> getPaymentGateway() {
        ArrayList<PaymentGateway> paymentGateways = new ArrayList<>();
        // Copies each gateway field by field and keeps the order of the reply.
        for (PaymentGatewayResponse paymentGatewayResponse : dataResponse.getPaymentGateways()) {
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.setAPI(paymentGatewayResponse.getAPI());
            paymentGateway.setURL(paymentGatewayResponse.getURL());
            paymentGateway.setGateway(paymentGatewayResponse.getGateway());
            paymentGateway.setMethod(paymentGatewayResponse.getMethod());
            paymentGateways.add(paymentGateway);
        }
        return paymentGateways;
    }


    private ArrayList<Schedule> getSchedule() {
        ArrayList<Schedule> schedules = new ArrayList<>();
        // Requires "horarios" to be present; each hours list is passed by reference, not copied.
        for (ScheduleResponse scheduleResponse : dataResponse.getSchedule()) {
            Schedule schedule = new Schedule();
            schedule.setDay(scheduleResponse.getDay());
            schedule.setDate(scheduleResponse.getDate());
            schedule.setHours(scheduleResponse.getHours());
            schedules.add(schedule);
        }
        return schedules;
    }
}
