/*
 * Registers the deep-link routes handed to the deep-link dispatch library's base registry, mapping
 * each URI template to the activity class it opens. The constructor builds a fixed list of
 * twenty-four entries: four routes, each repeated for six scheme-and-host forms (custom scheme,
 * plain and secure web with and without the www prefix, and a www-prefixed custom scheme).
 * Brace-enclosed segments in a template are placeholders that capture the matching value from an
 * incoming link.
 */
package com.lanmerix.cine.utils.deepLink;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.base.Utils;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.VentaActivity;

import java.util.Arrays;
import java.util.Collections;

/**
 * Deep link module registry.
 */
public final class AppDeepLinkModuleRegistry extends BaseRegistry {

  /**
   * All routing data is fixed at construction; adding a route means adding one entry for every
   * scheme-and-host form it should answer to, or links in the forms left out will not match.
   */
  public AppDeepLinkModuleRegistry() {
    // The path-and-query parts are literal copies of the CinexoDeepLink constants, so editing one
    // does not update the other. For example, a link whose query gives pelicula_id 12 and
    // funcion_id 34 fits the ventas template for VentaActivity, capturing movieId 12 and showId
    // 34. Each entry uses the CLASS type and a null method name, so the activity class itself is
    // the target. The list is wrapped as unmodifiable before it reaches the base class.
    super(Collections.unmodifiableList(Arrays.asList(
            new DeepLinkEntry("theater.example://candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("theater.example://ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),
            new DeepLinkEntry("http://theater.example/candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("http://theater.example/ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),
            new DeepLinkEntry("http://www.theater.example/candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("http://www.theater.example/ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),
            new DeepLinkEntry("https://theater.example/candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("https://theater.example/ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),
            new DeepLinkEntry("https://www.theater.example/candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("https://www.theater.example/ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),
            new DeepLinkEntry("www.theater.example://candy_with_location?business_unit={id}&location={location}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("www.theater.example://ventas?pelicula_id={movieId}&funcion_id={showId}", DeepLinkEntry.Type.CLASS, VentaActivity.class, null),

            new DeepLinkEntry("theater.example://cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("theater.example://pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null),
            new DeepLinkEntry("http://theater.example/cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("http://theater.example/pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null),
            new DeepLinkEntry("http://www.theater.example/cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("http://www.theater.example/pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null),
            new DeepLinkEntry("https://theater.example/cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("https://theater.example/pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null),
            new DeepLinkEntry("https://www.theater.example/cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("https://www.theater.example/pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null),
            new DeepLinkEntry("www.theater.example://cupones?notificacion={isShow}", DeepLinkEntry.Type.CLASS, CuponesPromocionesActivity.class, null),
            new DeepLinkEntry("www.theater.example://pelicula?id={id}", DeepLinkEntry.Type.CLASS, PeliculaActivity.class, null)

    )), Utils.readMatchIndexFromStrings(new String[] {
        matchIndex0()}), new String[] {

    });
  }

  /**
   * Supplies the string from which the base class reads its match index; the constructor passes it
   * as the only element of the array given to readMatchIndexFromStrings.
   */
  private static String matchIndex0() {
    return "";
  }
}
