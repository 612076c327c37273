package com.lanmerix.cine.utils;

import java.util.Locale;

public class MathTools {

		public static String format2f(double d){
		String result = String.format(Locale.ENGLISH, "%,.2f", d);
		// Formats with two decimals in English style, then swaps separators, so 1234.5 becomes
		// "1.234,50".
		return invertirComasPuntos(result);
	}

	public static String format1f(double d){
		// Unlike format2f, keeps English separators: 1234.56 gives "1,234.6".
		return String.format(Locale.ENGLISH, "%,.1f", d);
	}

	public static String format0f(double d){
		return String.format(Locale.ENGLISH, "%,.0f", d);
	}

	private static String invertirComasPuntos(String number){

		String numberCorrecto = "";

		// Hay que cambiar los puntos por comas y las comas por puntos
		// Como no hay que cambiar los que se cambiaron, se hace la doble jugada.

		numberCorrecto = number.replaceAll("\\.", "zRR-FFz");
		numberCorrecto = numberCorrecto.replaceAll(",", ".");
		numberCorrecto = numberCorrecto.replaceAll("zRR-FFz", ",");

		return numberCorrecto;
	}
}
