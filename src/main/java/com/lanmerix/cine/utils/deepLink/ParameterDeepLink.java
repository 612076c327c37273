/*
 * Groups the key names for deep-link parameters into one nested class per link target, each
 * holding only string constants.
 */
package com.lanmerix.cine.utils.deepLink;

/**
 * Consolidación de los parametros que se envian por medio de los enlaces
 * profundos
 */
public class ParameterDeepLink
{

    public static class CandyWithLocation
    {

        public static final String KEY_BUSINESS_UNIT = "business_unit";
        public static final String KEY_LOCATION = "location";
    }

    /**
     * Its business-unit key has the same value as the one in CandyWithLocation.
     */
    public static class Candy
    {

        public static final String KEY_BUSINESS_UNIT = "business_unit";
        public static final String KEY_PRODUCT_ID = "product_id";
    }

    /**
     * Movie and Sale use the same movie-id key value.
     */
    public static class Movie
    {

        public static final String KEY_MOVIE_ID = "PeliculaId";
    }

    public static class Coupon
    {

        public static final String KEY_NOTIFICACTION = "Notificacion";

    }

    public static class Sale
    {

        public static final String KEY_MOVIE_ID = "PeliculaId";
        public static final String KEY_SHOW_ID = "FuncionId";
    }
}
