/*
 * Callback with separate methods for a Throwable and for a PaymentMethodPse result.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.PaymentMethodPse;

public interface ISyncBankPSE {
    void failureResponseBank(Throwable t);
    
    void successResponseBank(PaymentMethodPse pms);
}
