/*
 * Turns the raw reply of the PSE payment method query into a PaymentMethodPse model. The
 * constructor lets ResponseBase parse the text, then maps the whole content object onto the inner
 * PaymentMethodPseResponse. isSuccessful adds a check that this mapping produced something, and
 * getPaymentMethodPse copies the result into app models.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.models.PaymentMethodPse;
import com.lanmerix.cine.remote.pojos.base.ResponseBase;

import java.util.ArrayList;

/**
 * The PSE payment method of a complex (amount limits and the banks to pick from), parsed once from
 * the whole "content" of the reply.
 */
public class PseResponse extends ResponseBase {

    private PaymentMethodPseResponse paymentMethodPseResponse;

    public PseResponse(String content) {
        super(content);
        // getContentObject returns null when there is no content object or it does not match, and
        // isSuccessful then reports failure.
        paymentMethodPseResponse = getContentObject(PaymentMethodPseResponse.class);
    }

    /**
     * A successful reply without a payment method in it is not successful.
     */
    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && paymentMethodPseResponse != null;
    }

    /**
     * Banks keep the order of the reply; a missing list gives an empty one.
     */
    public PaymentMethodPse getPaymentMethodPse() {
        // Reads paymentMethodPseResponse without a null check, so call it only after isSuccessful
        // returned true. Each call builds a new model, so changes to one result never show in the
        // next.
        PaymentMethodPse paymentMethodPse = new PaymentMethodPse();
        paymentMethodPse.setMinAmount(paymentMethodPseResponse.getMinAmount());
        paymentMethodPse.setMaxAmount(paymentMethodPseResponse.getMaxAmount());

        ArrayList<FinancialInstitution> financialInstitutions = new ArrayList<>();
        if (paymentMethodPseResponse.getFinancialInstitutions() != null) {
            // Copies only the id and name of each bank, one to one, in the order of the reply.
            for (FinancialInstitutionResponse response : paymentMethodPseResponse.getFinancialInstitutions()) {
                FinancialInstitution financialInstitution = new FinancialInstitution();
                financialInstitution.setId(response.getId());
                financialInstitution.setName(response.getName());
                financialInstitutions.add(financialInstitution);
            }
        }
        paymentMethodPse.setFinancialInstitutions(financialInstitutions);
        return paymentMethodPse;
    }

    /**
     * Mirrors the content object; a missing minAllowedAmount or maxAllowedAmount key reads as 0.0.
     */
    class PaymentMethodPseResponse {
        @SerializedName("minAllowedAmount")
        private double minAmount;
        @SerializedName("maxAllowedAmount")
        private double maxAmount;
        @SerializedName("financialInstitutions")
        private ArrayList<FinancialInstitutionResponse> financialInstitutions;

        public double getMinAmount() {
            return minAmount;
        }

        public double getMaxAmount() {
            return maxAmount;
        }

        public ArrayList<FinancialInstitutionResponse> getFinancialInstitutions() {
            return financialInstitutions;
        }
    }

    class FinancialInstitutionResponse {
        @SerializedName("id")
        private String id;
        /**
         * The bank's display name comes from the "description" key and is exposed as name.
         */
        @SerializedName("description")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
