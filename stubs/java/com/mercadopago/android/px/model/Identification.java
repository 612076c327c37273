// Stand-in for the MercadoPago SDK (not served by the registry): the px name of a payer's identity
// document, the same as com.mercadopago.model.Identification.
package com.mercadopago.android.px.model;

public class Identification extends com.mercadopago.model.Identification {
}
