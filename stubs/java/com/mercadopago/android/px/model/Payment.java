// Stand-in for the MercadoPago SDK (not served by the registry): the app only declares a field of
// this type; payments are made through the cinema's own checkout.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Payment implements Serializable {
}
