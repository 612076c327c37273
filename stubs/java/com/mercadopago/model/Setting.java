// Stand-in for the MercadoPago SDK (not served by the registry): the rules that apply to the cards
// whose first six digits (bin) match a pattern.
package com.mercadopago.model;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

public class Setting implements Serializable {

    private final String binPattern;
    private final String binExclusionPattern;
    private final CardNumber cardNumber;
    private final SecurityCode securityCode;

    public Setting(String binPattern, String binExclusionPattern, CardNumber cardNumber, SecurityCode securityCode) {
        this.binPattern = binPattern;
        this.binExclusionPattern = binExclusionPattern;
        this.cardNumber = cardNumber;
        this.securityCode = securityCode;
    }

    public CardNumber getCardNumber() {
        return cardNumber;
    }

    public SecurityCode getSecurityCode() {
        return securityCode;
    }

    boolean matches(String bin) {
        if (bin == null || !Pattern.compile(binPattern).matcher(bin).find()) {
            return false;
        }
        return binExclusionPattern == null || !Pattern.compile(binExclusionPattern).matcher(bin).find();
    }

    /** The first setting whose pattern takes the bin, or null. */
    static Setting forBin(List<Setting> settings, String bin) {
        if (settings != null) {
            for (Setting setting : settings) {
                if (setting.matches(bin)) {
                    return setting;
                }
            }
        }
        return null;
    }
}
