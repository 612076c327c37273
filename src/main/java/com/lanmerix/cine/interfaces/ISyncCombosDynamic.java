/*
 * Callback that receives a boolean flag with a CombosDynamicResponse body through
 * onResponseProduct.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CombosDynamicResponse;

public interface ISyncCombosDynamic {
    void onResponseProduct(boolean b, CombosDynamicResponse body);
}
