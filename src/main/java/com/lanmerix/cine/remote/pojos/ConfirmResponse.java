/*
 * Confirmation reply that hands its raw message straight to ResponseBase.
 */
package com.lanmerix.cine.remote.pojos;

import com.lanmerix.cine.remote.pojos.base.ResponseBase;

public class ConfirmResponse extends ResponseBase {

    public ConfirmResponse(String message) {
        super(message);
    }
}
