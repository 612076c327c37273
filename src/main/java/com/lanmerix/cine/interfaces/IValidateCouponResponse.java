/*
 * Has the same shape as ICouponResponse: a flag, an info code string and a Cupon.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Cupon;

public interface IValidateCouponResponse {
    void onValidateResponseCoupon(boolean b, String infoCode, Cupon cupon);
}
