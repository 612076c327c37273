/*
 * Unit checks, run under Robolectric, of the rules the sale screens rest on: how DateUtils reads
 * and writes date text, when a Pelicula counts as presale, how ConfirmResponse reads a server
 * answer, and a round trip of a Compra through DBFirebaseUtil's presale store. Each test builds
 * its own inputs. The last test also writes ApplicationData values in the Robolectric context
 * before it stores anything. getCompra answers through a callback, so that test polls with
 * Screens.waitUntil before it asserts.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.PreventaFirebase;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.remote.pojos.ConfirmResponse;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The rules the jobs rest on: dates, presale films, the servers' answers, the stored presale. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void datesConvertBothWaysAndUnreadableTextIsNoDate() {
        // The API form is year-month-day with a 24-hour time; the lines below read the same
        // instant back in the short API form, in the day/month/year form and in the notification
        // form with hours and minutes.
        Calendar funcion = DateUtils.stringApiToCalendar("2026-03-05 21:30:00");
        assertEquals("2026-03-05", DateUtils.calendarToStringApiShort(funcion));
        assertEquals("05/03/2026", DateUtils.calendarToString(funcion));
        assertEquals("05/03/2026 21:30", DateUtils.calendarToStringNotificacion(
                DateUtils.stringFuncionCompraToCalendar("05/03/2026 21:30")));
        // calendarToZeroTime keeps the day but drops the time, so the evening function's hour
        // comes back as 0.
        assertEquals(0, DateUtils.calendarToZeroTime(funcion).get(Calendar.HOUR_OF_DAY));
        assertEquals("05/03", DateUtils.stringDefaultToFormatoFechaCortaFuncion("05/03/2026"));
        // Text in the slash form is not the API form, so the parser yields null instead of
        // throwing.
        assertNull(DateUtils.stringApiToCalendar("05/03/2026"));
        // Unreadable sale-date text gives Date(0), not null, so callers still receive a Date.
        assertEquals(new Date(0), DateUtils.stringToDateVenta("mañana"));
    }

    @Test
    public void aFilmIsInPresaleOnlyWhenAllItsDatesAreFromTheComingThursdayOn() {
        // TemporalAdjusters.next is strictly after the given day, so on a Thursday this gives the
        // Thursday a week later and never today.
        LocalDate today = LocalDate.now();
        String thursday = today.with(TemporalAdjusters.next(DayOfWeek.THURSDAY)).toString();
        Pelicula pelicula = new Pelicula();
        // A list that also holds today is not presale: one date before that Thursday is enough to
        // rule it out.
        Pelicula.setPreventa(pelicula, new ArrayList<>(Arrays.asList(today.toString(), thursday)));
        assertFalse(pelicula.isPreventa());
        // With only the Thursday left, every date is on or after it, so the film becomes presale.
        Pelicula.setPreventa(pelicula, new ArrayList<>(Arrays.asList(thursday)));
        assertTrue(pelicula.isPreventa());
    }

    @Test
    public void anAnswerIsSuccessfulOnlyWhenTheServerSaysSo() {
        // Gson reads JSON numbers inside a Map as Double, which is why the id 7 is compared as
        // 7.0.
        ConfirmResponse ok = new ConfirmResponse("{\"exito\":true,\"content\":{\"venta\":{\"id\":7}}}");
        assertTrue(ok.isSuccessful());
        assertEquals(7.0, ok.getContentObject("venta", java.util.Map.class).get("id"));

        // On failure the code type and number sit at the top level of the answer, beside exito,
        // and getInfoResponse exposes them.
        ConfirmResponse error = new ConfirmResponse("{\"exito\":false,\"codType\":\"boleteria\",\"codError\":3}");
        assertFalse(error.isSuccessful());
        assertEquals("boleteria", error.getInfoResponse().getCodType());
        assertEquals(3, error.getInfoResponse().getCodError());

        // A body that is not JSON, such as an HTML error page, must count as a failure and not
        // throw.
        assertFalse(new ConfirmResponse("<html>500</html>").isSuccessful());
    }

    @Test
    public void aPurchaseStoredAsPresaleComesBackTheSame() {
        Complejo complejo = new Complejo();
        complejo.setNombre("Cine Centro");
        // The current complex is stored as its Gson JSON, and the push token set next is the same
        // value later passed to getCompra.
        ApplicationData.setComplejoActual(Screens.context(), new Gson().toJson(complejo));
        ApplicationData.setFcmToken(Screens.context(), "token-1");

        Tarifa general = new Tarifa();
        general.setId(1);
        general.setPrecio(1500);
        SeleccionTarifa entradas = new SeleccionTarifa(general);
        entradas.setCantidad(2);
        Tarifa promo = new Tarifa();
        promo.setId(3);
        promo.setPrecio(1000);
        SeleccionTarifa promocion = new SeleccionTarifa(promo);
        promocion.setCantidad(1);
        Cupon cupon = new Cupon();
        cupon.setDiscount(300.0);
        promocion.getCoupons().add(cupon);
        Butaca butaca = new Butaca();
        butaca.setButaca("B4");

        Compra compra = new Compra();
        compra.setCodigoFuncion(10103);
        // The instant has a nonzero millisecond part, so the date equality asserted below needs
        // the store to keep milliseconds.
        compra.setFecha(new Date(1_800_000_000_123L));
        compra.setTarifasElegidas(new ArrayList<>(java.util.List.of(entradas)));
        compra.setPromoTarifasElegidas(new ArrayList<>(java.util.List.of(promocion)));
        compra.setButacasSeleccionadas(new ArrayList<>(java.util.List.of(butaca)));
        compra.setTotalCandy(2500);
        // The 3700 is fixed here, before storing, from the tariff selections, the coupon and the
        // candy as getTotal combines them; the resumed copy must reproduce exactly this figure.
        assertEquals(3700, compra.getTotal(), 0);

        DBFirebaseUtil presales = new DBFirebaseUtil(Screens.context());
        // The wizard step is stored with the purchase and must come back as the state text
        // BUTACAS.
        presales.updatePreventa(EnumEstadoWizar.BUTACAS.getValor(), compra);
        Compra[] resumed = new Compra[1];
        PreventaFirebase[] stored = new PreventaFirebase[1];
        // The lambda can only write to effectively final locals, so one-slot arrays carry the
        // resumed purchase and the stored record out of the callback.
        presales.getCompra((c, p) -> {
            resumed[0] = c;
            stored[0] = p;
        }, "token-1");
        // Polls until the callback has run; without this wait the asserts would read empty slots.
        Screens.waitUntil(() -> resumed[0] != null);

        assertEquals("BUTACAS", stored[0].getState());
        assertEquals(3700, resumed[0].getTotal(), 0);
        assertEquals(10103, resumed[0].getCodigoFuncion());
        assertEquals(compra.getFecha(), resumed[0].getFecha());
        assertEquals("B4", resumed[0].getButacasSeleccionadas().get(0).getButaca());
        assertEquals(2500, resumed[0].getTotalCandy(), 0);
    }
}
