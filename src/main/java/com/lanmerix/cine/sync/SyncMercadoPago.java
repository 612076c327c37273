/*
 * Wraps one MercadoPagoServices client, built from a context and a public key, to fetch payment
 * methods, identification types, installments and issuers, and to create card tokens. Each public
 * method only delegates to a private one, which starts the request with an anonymous Callback.
 * Results reach the caller later through the given listener instead of a return value. Successes
 * pass true plus the returned list or token, and most failures pass true plus the ApiException to
 * onResponseFailureMP.
 */
package com.lanmerix.cine.sync;

import android.content.Context;

import com.mercadopago.lite.callbacks.Callback;
import com.mercadopago.lite.core.MercadoPagoServices;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.CardToken;
import com.mercadopago.model.IdentificationType;
import com.mercadopago.model.Installment;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;
import com.lanmerix.cine.interfaces.ISyncCreateTokenCard;
import com.lanmerix.cine.interfaces.ISyncGetIdentification;
import com.lanmerix.cine.interfaces.ISyncPaymentDetails;
import com.lanmerix.cine.interfaces.ISyncServiceCardDetails;

import java.math.BigDecimal;
import java.util.List;

public class SyncMercadoPago {

	private Context mContext;
	private MercadoPagoServices mercadoPagoServices;
	private static final String MP_BASE_URL = "/v1/checkout/payments";
	private static final String MP_API_BASE_URL = "https://api.mercadopago.com";

	/**
	 * The client is created once here and reused by every request, so the public key stays fixed
	 * for the life of this object.
	 */
	public SyncMercadoPago(Context context, String publicKey) {
		this.mContext = context;
		mercadoPagoServices = new MercadoPagoServices.Builder()
				.setContext(this.mContext)
				.setPublicKey(publicKey)
				.build();
	}

	public void getPaymentMethodMercadoPagoSync(ISyncServiceCardDetails listener) {
		getPaymentMethodMercadoPago(listener);
	}

	public void getIdentificationTypesMercadoPagoSync(ISyncGetIdentification listener) {
		getIdentificationTypesMercadoPago(listener);
	}

	/**
	 * credId and cardId are forwarded in that order and end up as the issuer and payment method id
	 * arguments of getInstallments.
	 */
	public void getInstallmentsMercadoPagoSync(ISyncPaymentDetails listener, String bin, BigDecimal amount, Long credId, String cardId) {
		getInstallmentsMercadoPago(listener, bin, amount, credId, cardId);
	}

	public void getIssuersMercadoPagoSync(ISyncServiceCardDetails listener, String publicKey, String bin) {
		getIssuersMercadoPago(listener, publicKey, bin);
	}

	public void createTokenMercadoPagoSync(ISyncCreateTokenCard listener, CardToken card) {
		createTokenCardMercadoPago(listener, card);
	}

	/**
	 * Only success reaches the listener, so a caller waiting on onResponsePaymentMethodMP gets no
	 * signal when the request fails.
	 */
	private void getPaymentMethodMercadoPago(final ISyncServiceCardDetails listener) {
		mercadoPagoServices.getPaymentMethods(new Callback<List<PaymentMethod>>() {
			@Override
			public void success(List<PaymentMethod> paymentMethodList) {
				listener.onResponsePaymentMethodMP(true, paymentMethodList);
			}
			@Override
			public void failure(ApiException apiException) {
				// failures are ignored here
			}
		});
	}

	private void getIdentificationTypesMercadoPago(final ISyncGetIdentification listener) {
		mercadoPagoServices.getIdentificationTypes(new Callback<List<IdentificationType>>() {
			@Override
			public void success(List<IdentificationType> identificationTypes) {
				listener.onResponseIdentificationTypeMP(true, identificationTypes);
			}

			// Every failure, whatever its status, is handed to onResponseFailureMP with true and
			// the ApiException.
			@Override
			public void failure(ApiException error) {
				if(error.getStatus() == 404)
					listener.onResponseFailureMP(true, error);
				else
					listener.onResponseFailureMP(true, error);
			}
		});
	}

	private void getInstallmentsMercadoPago(final ISyncPaymentDetails listener,
					String bin, BigDecimal amount, Long issuer, String paymentMethodId) {

		// The Callback's success and failure methods are the only path back to the listener, and
		// the flag is true in both.
		mercadoPagoServices.getInstallments(bin, amount, issuer, paymentMethodId, new Callback<List<Installment>>() {
			@Override
			public void failure(ApiException apiException) {
				listener.onResponseFailureMP(true, apiException);
			}

			@Override
			public void success(List<Installment> installments) {
				listener.onResponseInstallmentMP(true, installments);
			}
		});
	}

	private void getIssuersMercadoPago(final ISyncServiceCardDetails listener, String paymentMethodId, String bin) {
		mercadoPagoServices.getIssuers(paymentMethodId, bin, new Callback<List<Issuer>>() {
			@Override
			public void success(List<Issuer> issuers) {
				listener.onResponseIssuerMP(true, issuers);
			}

			@Override
			public void failure(ApiException apiException) {
				listener.onResponseFailureMP(true, apiException);
			}
		});
	}

	private void createTokenCardMercadoPago(final ISyncCreateTokenCard listener, CardToken card) {
		mercadoPagoServices.createToken(card, new Callback<Token>() {
			@Override
			public void success(Token token) {
				// A success with a null token is reported through the same listener method with
				// false, so callers must check the flag before using the token.
				if (token != null) {
					listener.onResponseTokenMercadoPago(true, token);
				} else {
					listener.onResponseTokenMercadoPago(false, token);
				}
			}

			@Override
			public void failure(ApiException apiException) {
				// Request failures go to a different listener method than the null-token case
				// above.
				listener.onFailureTokenMercadoPago(true, apiException);
			}
		});
	}

}
