/*
 * Wraps one Compra and derives payment values from it: a card token from entered card fields, a
 * text description of the purchase, the grand total, and how many candy products were chosen. Both
 * constructors also load the currently selected Complejo from stored JSON. mComplejo stays null
 * when nothing is stored.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.mercadopago.model.CardToken;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.candyNew.Item;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UtilsMP {
	

	private Context mContext;
	private Compra  mSell;
	private Complejo mComplejo;
	private Reservation mReservation;
	public UtilsMP(Context context, Compra sell) {
		mContext = context;
		mSell = sell;

		Gson gson = new Gson();

		String complejoString =  ApplicationData.getComplejoActual(context);
		// getComplejoActual must return a non-null string here. An empty string skips parsing and
		// leaves mComplejo null.
		if(!complejoString.isEmpty()){
			mComplejo = gson.fromJson(complejoString, Complejo.class);
		}
	}

	public UtilsMP(Context context, Compra sell, Reservation reservation) {
		mContext = context;
		mSell = sell;
		mReservation = reservation;

		Gson gson = new Gson();

		String complejoString =  ApplicationData.getComplejoActual(context);
		if(!complejoString.isEmpty()){
			mComplejo = gson.fromJson(complejoString, Complejo.class);
		}
	}


	/**
	 * Month and year go through Integer.parseInt, so blank or non-numeric input throws
	 * NumberFormatException. The other fields are passed as strings.
	 */
	public CardToken getCardToken(String cardNumer, String expirationMonth, String expirationYear, String secutiryCode, String cardHolderName, String identificationType, String identificationNumber) {

		CardToken cardToken = new CardToken(String.valueOf(cardNumer), Integer.parseInt(String.valueOf(expirationMonth)), Integer.parseInt(String.valueOf(expirationYear)), String.valueOf(secutiryCode), String.valueOf(cardHolderName), identificationType, String.valueOf(identificationNumber));

		return cardToken;
	}
	
	/**
	 * Formats the show date as dd-MM-yy in the device time zone. When the candy total is nonzero,
	 * it uses the longer layout that breaks out ticket and candy totals. Otherwise it uses the
	 * short layout.
	 */
	public String getDescriptionItemView() {


		Calendar offsetCal = Calendar.getInstance();
	    offsetCal.setTimeZone(TimeZone.getDefault());
	    
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		sdf.setCalendar(offsetCal);

		// A missing date is set to the current time on the shared Compra itself, so later readers
		// of mSell see that date too.
		if (mSell.getFecha() == null) {
			mSell.setFecha(new Date(Calendar.getInstance().getTimeInMillis()));
		}


		String fechaFuncion  = sdf.format(mSell.getFecha());

		if (mSell.getTotalCandy() != 0.0) {
			return String.format("Fecha Funcion: %s, Cantidad de entradas: %d, Total Entrada: %s, Productos Candy: %d, Total Candy: %s, Total Compra: %s, Pelicula: %s", fechaFuncion, mSell.cantidadTotalEntradas(), MathTools.format2f(mSell.getTotal()), getCantidadcombos(), MathTools.format2f(mSell.getTotalCandy()), MathTools.format2f(getTotal()), mSell.getTituloPelicula());
		} else {
			return String.format("Fecha Funcion: %s, Cantidad de entradas: %d, Total Compra: %s, Pelicula: %s", fechaFuncion, mSell.cantidadTotalEntradas(), MathTools.format2f(getTotal()), mSell.getTituloPelicula());
		}

	}
	
	/**
	 * Candy is added only when its total is positive. For example, tickets 100 and candy 20 give
	 * 120, while candy 0 or below gives just 100.
	 */
	public double getTotal() {
		double total = 0;

		if (mSell.getTotalCandy() > 0) {
			total = mSell.getTotal() + mSell.getTotalCandy();
		} else {
			total = mSell.getTotal();
		}
		return total;
	}
	
	/**
	 * Counts distinct items with a selected quantity, not units. Items with quantities 3, 0 and 2
	 * give 2.
	 */
	public int getCantidadcombos() {

		int cantidad = 0;

		for (Item combo : mSell.getListItemsCandy()) {
			if (combo.getQuantitySelect() > 0) {
				cantidad ++;
			}
		}

		return cantidad;
	}

	private String cutLastCharacter(String value){
		String nValue = value;

		if (value != null && value.length() > 0 && value.charAt(value.length() - 1) == ',') {
			nValue = value.substring(0, value.length() - 1);
		}

		return nValue;
	}
}
