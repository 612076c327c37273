// Stand-in for the MercadoPago SDK (not served by the registry): a card brand the service accepts,
// with its settings per bin, the extra data it needs and the amounts it allows.
package com.mercadopago.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentMethod implements Serializable {

    private final String id;
    private final String name;
    private final String paymentTypeId;
    private final String secureThumbnail;
    private final List<Setting> settings;
    private final List<String> additionalInfoNeeded;
    private final BigDecimal minAllowedAmount;
    private final BigDecimal maxAllowedAmount;

    public PaymentMethod(String id, String name, String paymentTypeId, String secureThumbnail,
                         List<Setting> settings, List<String> additionalInfoNeeded,
                         BigDecimal minAllowedAmount, BigDecimal maxAllowedAmount) {
        this.id = id;
        this.name = name;
        this.paymentTypeId = paymentTypeId;
        this.secureThumbnail = secureThumbnail;
        this.settings = settings;
        this.additionalInfoNeeded = additionalInfoNeeded;
        this.minAllowedAmount = minAllowedAmount;
        this.maxAllowedAmount = maxAllowedAmount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** "credit_card", "debit_card", ... */
    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getSecureThumbnail() {
        return secureThumbnail;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public BigDecimal getMinAllowedAmount() {
        return minAllowedAmount;
    }

    public BigDecimal getMaxAllowedAmount() {
        return maxAllowedAmount;
    }

    /** Whether one of the settings takes the bin (first six digits). */
    public boolean isValidForBin(String bin) {
        return Setting.forBin(settings, bin) != null;
    }

    public boolean isSecurityCodeRequired(String bin) {
        Setting setting = Setting.forBin(settings, bin);
        return setting != null && setting.getSecurityCode() != null
                && setting.getSecurityCode().getLength() != 0 && setting.getSecurityCode().isMandatory();
    }

    public boolean isIdentificationNumberRequired() {
        return additionalInfoNeeded != null && additionalInfoNeeded.contains("cardholder_identification_number");
    }

    public boolean isIdentificationTypeRequired() {
        return additionalInfoNeeded != null && additionalInfoNeeded.contains("cardholder_identification_type");
    }
}
