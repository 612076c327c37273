/*
 * Callback that delivers a flag, an info code string and a Cupon.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Cupon;

public interface ICouponResponse {
    void onResponseCoupon(boolean b, String infoCode, Cupon cupon);
}
