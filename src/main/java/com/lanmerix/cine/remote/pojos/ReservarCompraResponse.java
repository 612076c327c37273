/*
 * Turns a purchase-reservation JSON reply into a Reservation model for one of several payment
 * gateways. The constructor hands the raw JSON to ResponseBase, settles the gateway, and parses
 * only that gateway's nested object into the matching private field. The gateway is the caller's
 * choice, overridden to cinema when a cinema object is reported. getReserva later switches on the
 * same stored gateway to copy that object's common fields, converted steps and gateway-specific
 * keys into a fresh Reservation. The nested classes are Gson targets whose @SerializedName values
 * name the JSON keys, and the private helpers turn their step and country data into model types.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.CinemaGateway;
import com.lanmerix.cine.models.CountryParameters;
import com.lanmerix.cine.models.DecidirGateway;
import com.lanmerix.cine.models.MercadoPagoGateway;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.Step;
import com.lanmerix.cine.remote.pojos.base.ResponseBase;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.util.ArrayList;

/**
 * The constructor assigns one of the three gateway response fields and leaves the other two null,
 * so they must always be read through the branch chosen by pasarelaPago.
 */
public class ReservarCompraResponse extends ResponseBase
{
    private CinemaResponse cinemaResponse;
    private MercadoPagoResponse mercadoPagoResponse;
    private DecidirResponse decidirResponse;
    /**
     * Decides both which response field the constructor fills and which branch getReserva takes;
     * it can end up different from the value passed in when a cinema object is found.
     */
    private EnumPasarelaPago pasarelaPago;

    /**
     * json goes to ResponseBase first so the content lookups below can run against it.
     * pasarelaPago must be non-null unless the cinema check succeeds, because switching on a null
     * enum throws NullPointerException.
     */
    public ReservarCompraResponse(String json, EnumPasarelaPago pasarelaPago)
    {
        super(json);
        this.pasarelaPago = pasarelaPago;

        // A cinema object overrides the caller's gateway: called with decidir while
        // getContentObjectInJson returns true for the cinema key, the cinema branch is parsed and
        // decidirResponse stays null.
        if (getContentObjectInJson(GATEWAY.cinema.name()))
            this.pasarelaPago = EnumPasarelaPago.cinema;

        switch (this.pasarelaPago)
        {
            // Each case reads the nested object under the key given by the matching GATEWAY
            // constant's name().
            case mercado_pago:
                mercadoPagoResponse = getContentObject(
                        GATEWAY.mercadoPago.name(),
                        MercadoPagoResponse.class
                );
                break;
            case decidir:
                decidirResponse = getContentObject(
                        GATEWAY.decidir.name(),
                        DecidirResponse.class
                );
                break;
            // Every value other than mercado_pago and decidir, cinema included, lands here and
            // parses the cinema object.
            default:
                cinemaResponse = getContentObject(
                        GATEWAY.cinema.name(),
                        CinemaResponse.class
                );
        }
    }

    /**
     * Builds a new Reservation on every call from the field the constructor filled; the branch
     * always matches that choice, since the same pasarelaPago drives both switches. The three
     * branches copy the common fields the same way and differ only in the token and in the gateway
     * object attached.
     */
    public Reservation getReserva()
    {
        Reservation reserva = new Reservation();
        switch (pasarelaPago)
        {
            case mercado_pago:
                reserva.setPasarelaPago(mercadoPagoResponse.getPasarelaPago());
                reserva.setComplejoId(mercadoPagoResponse.getComplejoId());
                reserva.setTransactionAmount(mercadoPagoResponse.getTransactionAmount());
                reserva.setReferenceId(mercadoPagoResponse.getReferenceId());
                reserva.setObservation(mercadoPagoResponse.getObservation());
                reserva.setPayerEmail(mercadoPagoResponse.getPayerEmail());
                // Steps are converted one by one into model Step objects, keeping their order.
                reserva.setSteps(convetToStep(mercadoPagoResponse.getSteps()));
                reserva.setInicialAmount(mercadoPagoResponse.getInicialAmount());
                // The token comes from the JSON hash key.
                reserva.setToken(mercadoPagoResponse.getToken());
                // Mercado Pago gets both the public key and converted country parameters;
                // countryParameters must be present, since the converter reads from it directly.
                MercadoPagoGateway mercadoPagoGateway = new MercadoPagoGateway();
                mercadoPagoGateway.setPublicKey(mercadoPagoResponse.getPublicKey());
                mercadoPagoGateway.setParametrosPais(convetToCountryParameters(
                        mercadoPagoResponse.getParametrosPais()));
                reserva.setMercadoPagoGateway(mercadoPagoGateway);
                break;
            case decidir:
                reserva.setPasarelaPago(decidirResponse.getPasarelaPago());
                reserva.setComplejoId(decidirResponse.getComplejoId());
                reserva.setTransactionAmount(decidirResponse.getTransactionAmount());
                reserva.setReferenceId(decidirResponse.getReferenceId());
                reserva.setObservation(decidirResponse.getObservation());
                reserva.setPayerEmail(decidirResponse.getPayerEmail());
                reserva.setSteps(convetToStep(decidirResponse.getSteps()));
                reserva.setInicialAmount(decidirResponse.getInicialAmount());
                reserva.setToken(decidirResponse.getToken());
                // Decidir carries only the public key; no country parameters are converted for it.
                DecidirGateway decidirGateway = new DecidirGateway();
                decidirGateway.setPublicKey(decidirResponse.getPublicKey());
                reserva.setDecidirGateway(decidirGateway);
                break;
            // Cinema has no hash key, so no token is set here; its gateway object holds only the
            // paymentCode value read as paymentId.
            default:
                reserva.setPasarelaPago(cinemaResponse.getPasarelaPago());
                reserva.setComplejoId(cinemaResponse.getComplejoId());
                reserva.setTransactionAmount(cinemaResponse.getTransactionAmount());
                reserva.setReferenceId(cinemaResponse.getReferenceId());
                reserva.setObservation(cinemaResponse.getObservation());
                reserva.setPayerEmail(cinemaResponse.getPayerEmail());
                reserva.setSteps(convetToStep(cinemaResponse.getSteps()));
                reserva.setInicialAmount(cinemaResponse.getInicialAmount());
                CinemaGateway cinemaGateway = new CinemaGateway();
                cinemaGateway.setPaymentId(cinemaResponse.getPaymentId());
                reserva.setCinemaGateway(cinemaGateway);
                break;
        }

        return reserva;
    }

    /**
     * Copies name, code and current value across and turns the useDecimals string into a boolean
     * through getIsDecimal; code must be non-null or the first getter throws NullPointerException.
     */
    private CountryParameters convetToCountryParameters(CountryParametersResponse code)
    {
        CountryParameters countryParameters = new CountryParameters();
        countryParameters.setCodigo(code.getCodigo());
        countryParameters.setCurrent(code.getCurrent());
        countryParameters.setIsDecimal(getIsDecimal(code.isDecimal()));
        countryParameters.setNombre(code.getNombre());

        return countryParameters;
    }

    /**
     * Returns a new list in the same order as the input, copying api, method, step and url. An
     * empty input gives an empty list, and a null input throws NullPointerException when iteration
     * starts.
     */
    private ArrayList<Step> convetToStep(ArrayList<StepResponse> steps)
    {
        ArrayList<Step> list = new ArrayList<>();

        for (StepResponse step : steps)
        {
            Step s = new Step();
            s.setApi(step.getApi());
            s.setMethod(step.getMethod());
            s.setStep(step.getStep());
            s.setUrl(step.getUrl());
            list.add(s);
        }
        return list;
    }

    /**
     * Only the exact string "1" gives true. "1" maps to true, while null, "0", "true" or " 1" all
     * map to false.
     */
    private boolean getIsDecimal(String isDecimal)
    {
        boolean is = false;

        // The null check runs first, so equals is never called on a null reference.
        if (isDecimal != null && isDecimal.equals("1"))
            is = true;

        return is;
    }


    /**
     * The constant names are the JSON keys of the nested gateway objects, used through name(), so
     * renaming a constant changes the key that is looked up.
     */
    private enum GATEWAY
    {
        mercadoPago,
        decidir,
        cinema
    }

    /**
     * Gson target for the cinema object; unlike the other two gateway types it has a paymentCode
     * and no public key or hash.
     */
    class CinemaResponse
    {
        @SerializedName("transactionAmount")
        private double transactionAmount;
        @SerializedName("referenceId")
        private String referenceId;
        @SerializedName("paymentGateway")
        private String pasarelaPago;
        @SerializedName("complexCode")
        private long complejoId;
        @SerializedName("observation")
        private String observation;
        @SerializedName("steps")
        private ArrayList<StepResponse> steps = new ArrayList<>();
        @SerializedName("payerEmail")
        private String payerEmail;
        @SerializedName("initialAmount")
        private double inicialAmount;
        /**
         * paymentCode is read as a long and becomes the CinemaGateway payment id.
         */
        @SerializedName("paymentCode")
        private long paymentId;

        public double getTransactionAmount()
        {
            return transactionAmount;
        }

        public void setTransactionAmount(double transactionAmount)
        {
            this.transactionAmount = transactionAmount;
        }

        public double getInicialAmount()
        {
            return inicialAmount;
        }

        public void setInicialAmount(double inicialAmount)
        {
            this.inicialAmount = inicialAmount;
        }

        public String getReferenceId()
        {
            return referenceId;
        }

        public void setReferenceId(String referenceId)
        {
            this.referenceId = referenceId;
        }

        public String getPasarelaPago()
        {
            return pasarelaPago;
        }

        public void setPasarelaPago(String pasarelaPago)
        {
            this.pasarelaPago = pasarelaPago;
        }

        public long getComplejoId()
        {
            return complejoId;
        }

        public void setComplejoId(long complejoId)
        {
            this.complejoId = complejoId;
        }

        public String getObservation()
        {
            return observation;
        }

        public void setObservation(String observation)
        {
            this.observation = observation;
        }

        public ArrayList<StepResponse> getSteps()
        {
            return steps;
        }

        public void setSteps(ArrayList<StepResponse> steps)
        {
            this.steps = steps;
        }

        public String getPayerEmail()
        {
            return payerEmail;
        }

        public void setPayerEmail(String payerEmail)
        {
            this.payerEmail = payerEmail;
        }

        public long getPaymentId()
        {
            return paymentId;
        }

        public void setPaymentId(long paymentId)
        {
            this.paymentId = paymentId;
        }
    }

    /**
     * Gson target for the Mercado Pago object, the only gateway type here that also carries
     * countryParameters.
     */
    class MercadoPagoResponse
    {
        @SerializedName("transactionAmount")
        private double transactionAmount;
        @SerializedName("referenceId")
        private String referenceId;
        @SerializedName("paymentGateway")
        private String pasarelaPago;
        @SerializedName("complexCode")
        private long complejoId;
        @SerializedName("observation")
        private String observation;
        @SerializedName("steps")
        private ArrayList<StepResponse> steps = new ArrayList<>();
        @SerializedName("countryParameters")
        private CountryParametersResponse parametrosPais;
        @SerializedName("payerEmail")
        private String payerEmail;
        @SerializedName("initialAmount")
        private double inicialAmount;
        /**
         * envPublicKey and hash map to publicKey and token; getReserva puts the first on the
         * gateway object and the second on the reservation itself.
         */
        @SerializedName("envPublicKey")
        private String publicKey;
        @SerializedName("hash")
        private String token;

        public String getPublicKey()
        {
            return publicKey;
        }

        public void setPublicKey(String publicKey)
        {
            this.publicKey = publicKey;
        }

        public double getTransactionAmount()
        {
            return transactionAmount;
        }

        public void setTransactionAmount(double transactionAmount)
        {
            this.transactionAmount = transactionAmount;
        }

        public String getObservation()
        {
            return observation;
        }

        public void setObservation(String observation)
        {
            this.observation = observation;
        }

        public String getPayerEmail()
        {
            return payerEmail;
        }

        public void setPayerEmail(String payerEmail)
        {
            this.payerEmail = payerEmail;
        }

        public double getInicialAmount()
        {
            return inicialAmount;
        }

        public void setInicialAmount(double inicialAmount)
        {
            this.inicialAmount = inicialAmount;
        }

        public String getReferenceId()
        {
            return referenceId;
        }

        public void setReferenceId(String referenceId)
        {
            this.referenceId = referenceId;
        }

        public String getPasarelaPago()
        {
            return pasarelaPago;
        }

        public void setPasarelaPago(String pasarelaPago)
        {
            this.pasarelaPago = pasarelaPago;
        }

        public long getComplejoId()
        {
            return complejoId;
        }

        public void setComplejoId(long complejoId)
        {
            this.complejoId = complejoId;
        }

        public CountryParametersResponse getParametrosPais()
        {
            return parametrosPais;
        }

        public void setParametrosPais(CountryParametersResponse parametrosPais)
        {
            this.parametrosPais = parametrosPais;
        }

        public ArrayList<StepResponse> getSteps()
        {
            return steps;
        }

        public void setSteps(ArrayList<StepResponse> steps)
        {
            this.steps = steps;
        }

        public String getToken()
        {
            return token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }
    }

    /**
     * Gson target for the Decidir object, with the same keys as MercadoPagoResponse except
     * countryParameters.
     */
    class DecidirResponse
    {
        @SerializedName("transactionAmount")
        private double transactionAmount;
        @SerializedName("referenceId")
        private String referenceId;
        @SerializedName("paymentGateway")
        private String pasarelaPago;
        @SerializedName("complexCode")
        private long complejoId;
        @SerializedName("observation")
        private String observation;
        @SerializedName("steps")
        private ArrayList<StepResponse> steps = new ArrayList<>();
        @SerializedName("payerEmail")
        private String payerEmail;
        @SerializedName("initialAmount")
        private double inicialAmount;
        @SerializedName("envPublicKey")
        private String publicKey;
        @SerializedName("hash")
        private String token;

        public double getTransactionAmount()
        {
            return transactionAmount;
        }

        public void setTransactionAmount(double transactionAmount)
        {
            this.transactionAmount = transactionAmount;
        }

        public double getInicialAmount()
        {
            return inicialAmount;
        }

        public void setInicialAmount(double inicialAmount)
        {
            this.inicialAmount = inicialAmount;
        }

        public String getReferenceId()
        {
            return referenceId;
        }

        public void setReferenceId(String referenceId)
        {
            this.referenceId = referenceId;
        }

        public String getPasarelaPago()
        {
            return pasarelaPago;
        }

        public void setPasarelaPago(String pasarelaPago)
        {
            this.pasarelaPago = pasarelaPago;
        }

        public long getComplejoId()
        {
            return complejoId;
        }

        public void setComplejoId(long complejoId)
        {
            this.complejoId = complejoId;
        }

        public String getObservation()
        {
            return observation;
        }

        public void setObservation(String observation)
        {
            this.observation = observation;
        }

        public ArrayList<StepResponse> getSteps()
        {
            return steps;
        }

        public void setSteps(ArrayList<StepResponse> steps)
        {
            this.steps = steps;
        }

        public String getPayerEmail()
        {
            return payerEmail;
        }

        public void setPayerEmail(String payerEmail)
        {
            this.payerEmail = payerEmail;
        }

        public String getPublicKey()
        {
            return publicKey;
        }

        public void setPublicKey(String publicKey)
        {
            this.publicKey = publicKey;
        }

        public String getToken()
        {
            return token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }
    }

    /**
     * One step entry inside a gateway object's steps array, later copied field for field into a
     * model Step.
     */
    class StepResponse
    {
        @SerializedName("step")
        private String step;
        @SerializedName("api")
        private String api;
        @SerializedName("method")
        private String method;
        /**
         * The URL key is upper case in the JSON while the other step keys are lower case.
         */
        @SerializedName("URL")
        private String url;

        public String getStep()
        {
            return step;
        }

        public void setStep(String step)
        {
            this.step = step;
        }

        public String getApi()
        {
            return api;
        }

        public void setApi(String api)
        {
            this.api = api;
        }

        public String getMethod()
        {
            return method;
        }

        public void setMethod(String method)
        {
            this.method = method;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    /**
     * Country data for the Mercado Pago gateway; areaCode maps to codigo and name maps to nombre.
     */
    class CountryParametersResponse
    {
        @SerializedName("current")
        private String current;
        @SerializedName("areaCode")
        private String codigo;
        /**
         * useDecimals arrives as a string and is turned into a boolean only by getIsDecimal.
         */
        @SerializedName("useDecimals")
        private String isDecimal;
        @SerializedName("name")
        private String nombre;

        public String getNombre()
        {
            return nombre;
        }

        public void setNombre(String nombre)
        {
            this.nombre = nombre;
        }

        public String getCodigo()
        {
            return codigo;
        }

        public void setCodigo(String codigo)
        {
            this.codigo = codigo;
        }

        public String getCurrent()
        {
            return current;
        }

        public void setCurrent(String current)
        {
            this.current = current;
        }

        /**
         * Returns the raw useDecimals string, not a boolean, despite the is prefix.
         */
        public String isDecimal()
        {
            return isDecimal;
        }

        public void setIsDecimal(String isDecimal)
        {
            this.isDecimal = isDecimal;
        }
    }
}
