/*
 * Drives the app end to end under Robolectric against the stub server CineServer, to check buying
 * tickets and candy, paying, and resuming a purchase left at the summary. Each test begins with
 * home, which starts the server and walks from the launcher to MainActivity. The private helpers
 * then chain: each takes the activity reached so far and returns the next one. sale reaches the
 * tariff step, summary fills tariffs and seats up to BuyDetailActivity, payer picks a gateway, the
 * pay methods fill the forms, and next returns to MainActivity. Other buyers are simulated by
 * post, which sends raw JSON to the same server, and list rows are found by their visible text
 * through row and texts.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.LoadDataFirebaseActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.PayerActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.activities.ViewPagarActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.fragments.candyPreference.CandyPreferenceFragment;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.FinancialInstitution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.CineServer;

/**
 * Jobs "buy tickets/candy", "pay" and "resume": from the launcher, Cine Centro, the billboard,
 * a function of "El Último Viaje" tomorrow (2D: General $1500, sala 1 of 6 rows by 10 seats).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    /**
     * The signed-in buyer's address; signIn stores it as both the registration and the user email.
     */
    private static final String ANA = "ana.perez@example.com";

    // ---------------------------------------------------------------- buy tickets/candy

    @Test
    public void twoTicketsTwoFreeSeatsAndACandyItemMakeTheSummaryAndItsTotal() throws IOException {
        // sale leaves the screen on the tariff step with no tickets; its intent carries the
        // function code the other buyer reserves in.
        Activity venta = sale(home());

        // Another buyer holds A1 while this one chooses.
        int funcion = venta.getIntent().getIntExtra("cod_funcion", -1);
        // The other client's hold on A1 is sent before the seat grid loads and must succeed, so
        // the grid later treats A1 as taken.
        String reserva = post("/procesar/reservas", "{\"complex_code\":1,\"function_code\":" + funcion
                + ",\"gateway\":\"mercado_pago\",\"payer_email\":\"otro.cliente@example.com\","
                + "\"ticket\":[{\"tariff_code\":1,\"selected_seat\":\"A1\"}]}");
        assertTrue(reserva, reserva.contains("\"exito\":true"));

        // Continuing with no tickets is refused: the no-tickets message shows and the tariff list
        // stays visible.
        venta.findViewById(R.id.btn_comprar).performClick();
        confirmIfAsked();
        assertTrue(Screens.shows(venta, venta.getString(R.string.msg_venta_sin_entradas)));
        assertTrue(venta.findViewById(R.id.rv_tarifas).isShown());

        RecyclerView tarifas = venta.findViewById(R.id.rv_tarifas);
        // Two taps on General's add button at 1500 each give the 2 × 1500 = 3000 asserted next.
        row(tarifas, "General").findViewById(R.id.fabAdd).performClick();
        row(tarifas, "General").findViewById(R.id.fabAdd).performClick();
        assertTrue(Screens.shows(venta, "Total: $3000.00"));
        venta.findViewById(R.id.btn_comprar).performClick();
        confirmIfAsked();

        GridView butacas = venta.findViewById(R.id.gv_butacas);
        // The grid's adapter is set only once the seat step has loaded, hence the wait.
        Screens.waitUntil(() -> butacas.getAdapter() != null);
        // Taps on taken seats must not count: after C4 and A1 the counter still reads 0 of 2.
        seat(butacas, "C4");     // sold at the box office
        seat(butacas, "A1");     // held by the other buyer's reservation
        assertTrue(Screens.shows(venta, "Butacas elegidas: 0 de 2"));
        // Continuing with fewer seats than tickets keeps the seat step and shows the missing-seats
        // message.
        venta.findViewById(R.id.btn_continuar_butacas).performClick();
        Screens.idle();
        assertTrue(Screens.shows(venta, venta.getString(R.string.sale_msg_faltan_butacas)));
        seat(butacas, "A2");
        seat(butacas, "A3");
        // A third seat for two tickets is not taken: the complete-seats message shows and the
        // count stays at 2 of 2.
        seat(butacas, "A4");     // a seat more than the tickets
        assertTrue(Screens.shows(venta, venta.getString(R.string.sale_msg_butacas_completas)));
        assertTrue(Screens.shows(venta, "Butacas elegidas: 2 de 2"));
        venta.findViewById(R.id.btn_continuar_butacas).performClick();

        addCandy(venta, "Agua mineral");
        // One item makes the candy step's total 700, in that step's own number format.
        assertTrue(Screens.shows(venta, "Total: $700,00"));
        venta.findViewById(R.id.btnContinueCandy).performClick();

        Activity detail = Screens.next(venta);
        assertEquals(BuyDetailActivity.class, detail.getClass());
        // settle returns the screen's text; the parts of a purchase row come newline-separated,
        // which is what the contains checks match.
        String summary = Screens.settle(detail);
        assertTrue(summary, summary.contains("General\nEl Último Viaje\nCantidad:2\n$3.000,00"));
        assertTrue(summary, summary.contains("Agua mineral\nCantidad:1\n$700,00"));
        // The summary total is the tickets' 3000 plus the candy's 700.
        assertTrue(summary, summary.contains("Total de la compra: $3.700,00"));
    }

    @Test
    public void aSaleOfCandyOnlyNeedsAProductAndSumsUpTheCandy() {
        Activity main = home();
        // The bottom navigation appears only after MainActivity has started, so the test waits for
        // it before switching to the candy tab; this sale skips film, function and seats.
        Screens.waitUntil(() -> main.findViewById(R.id.navigation_cartelera) != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation_cartelera)).setSelectedItemId(R.id.menu_candy);
        await(main, () -> Screens.shows(main, "Snacks y bebidas"));

        main.findViewById(R.id.btnContinueCandy).performClick();
        Screens.idle();
        // Continuing with no product shows the empty-candy message and stays on the step.
        assertTrue(Screens.shows(main, main.getString(R.string.sale_msg_candy_vacio)));

        addCandy(main, "Agua mineral");
        main.findViewById(R.id.btnContinueCandy).performClick();
        Activity detail = Screens.next(main);
        assertEquals(BuyDetailActivity.class, detail.getClass());
        String summary = Screens.settle(detail);
        assertTrue(summary, summary.contains("Agua mineral\nCantidad:1\n$700,00"));
        assertTrue(summary, summary.contains("Total de la compra: $700,00"));
        // No ticket row appears, so the total is the candy alone.
        assertFalse(summary, summary.contains("General"));
    }

    // ---------------------------------------------------------------- pay

    @Test
    public void seatsTakenBeforeTheReservationSendTheBuyerBackToTheTariffs() throws IOException {
        // summary stops on BuyDetailActivity with B1 and B2 chosen; the purchase carried in its
        // intent gives the function for the other buyer's hold on B2.
        Activity detail = summary(signIn(home()), "B1", "B2");
        int funcion = ((Compra) detail.getIntent().getSerializableExtra("buy")).getCodigoFuncion();
        post("/procesar/reservas", "{\"complex_code\":1,\"function_code\":" + funcion
                + ",\"gateway\":\"decidir\",\"payer_email\":\"otro.cliente@example.com\","
                + "\"ticket\":[{\"tariff_code\":1,\"selected_seat\":\"B2\"}]}");

        detail.findViewById(R.id.btnContinueBuy).performClick();
        ListView gateways = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first gateway in the dialog is taken; because B2 is already held, PayerActivity
        // hands straight on to VentaActivity with the toast asserted below.
        gateways.performItemClick(gateways.getAdapter().getView(0, null, gateways), 0, 0);
        Activity payer = Screens.next(detail);
        Activity venta = Screens.next(payer);
        assertEquals("Lo sentimos, las butacas fueron ocupadas, intentelo nuevamente por favor.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(VentaActivity.class, venta.getClass());
        // Waits for the same text sale uses to recognise the loaded tariff step.
        await(venta, () -> Screens.shows(venta, "Disponibles"));
    }


    @Test
    public void byDefaultEveryChargeIsRejectedAndNothingIsSold() {
        // Each round returns to MainActivity through next and builds a new summary; reusing B1 and
        // B2 every round relies on a rejected charge leaving them unsold.
        Activity main = signIn(home());

        // Three payment paths in turn: a card under the "mercado_pago" key, a card under
        // "decidir", and the viewPSE bank form under "mercado_pago".
        Activity payer = payer(summary(main, "B1", "B2"), "mercado_pago");
        payByMercadoPagoCard(payer);
        assertRejected(payer);

        payer = payer(summary(next(payer), "B1", "B2"), "decidir");
        payByDecidirCard(payer);
        assertRejected(payer);

        payer = payer(summary(next(payer), "B1", "B2"), "mercado_pago");
        payByPse(payer);
        assertRejected(payer);

        Activity compras = purchases(next(payer));
        // Rejected charges record no sale, so the purchases screen shows its empty view.
        Screens.waitUntil(() -> compras.findViewById(R.id.sin_compras_view).isShown());
    }

    @Test
    public void approvedChargesConfirmTheSaleAndItAppearsInThePurchases() {
        Activity main = signIn(home());
        // From this point every charge the stub server receives is approved.
        CineServer.setPaymentsApproved(true);

        Activity payer = payer(summary(main, "B1", "B2"), "mercado_pago");
        payByMercadoPagoCard(payer);
        assertApproved(payer);

        // An approved sale keeps its seats, so each round picks two new ones.
        payer = payer(summary(next(payer), "B3", "B4"), "decidir");
        payByDecidirCard(payer);
        assertApproved(payer);

        payer = payer(summary(next(payer), "B5", "B6"), "mercado_pago");
        payByPse(payer);
        assertApproved(payer);

        Activity compras = purchases(next(payer));
        Screens.waitUntil(() -> Screens.shows(compras, "El Último Viaje"));
        // One purchase per approved round: three rows.
        assertEquals(3, ((RecyclerView) compras.findViewById(R.id.rv_compras)).getAdapter().getItemCount());
    }

    @Test
    public void theWebCheckoutIsSentTheTicketTotalOfTheSummary() {
        // In this complex's flow the tariff step leads straight to candy with no seat grid, and
        // continuing on the summary opens ViewPagarActivity with no gateway dialog.
        Activity venta = sale(signIn(home("Cine Norte")));
        // Set after signIn, this replaces the registration email with one that contains a '+'.
        ApplicationData.setRegistrationEmail(Screens.context(), "ana+cine@example.com");
        // One General ticket at 1500 is the ticket total the query is expected to carry.
        row(venta.findViewById(R.id.rv_tarifas), "General").findViewById(R.id.fabAdd).performClick();
        venta.findViewById(R.id.btn_comprar).performClick();
        confirmIfAsked();
        Screens.waitUntil(() -> Screens.shows(venta, "Snacks y bebidas"));
        venta.findViewById(R.id.btnContinueCandy).performClick();
        Activity detail = Screens.next(venta);
        Screens.waitUntil(() -> Screens.shows(detail, "Total de la compra: $1.500,00"));
        detail.findViewById(R.id.btnContinueBuy).performClick();
        Activity pagar = Screens.next(detail);
        assertEquals(ViewPagarActivity.class, pagar.getClass());
        // The form body the activity built, read through reflection.
        String sent = ReflectionHelpers.getField(pagar, "mQueryString");
        // The ticket total is sent as a double, 1500.0, between '&' separators.
        assertTrue(sent, sent.contains("&totalEntradas=1500.0&"));
        // The form body carries the buyer's email encoded, so its '+' is not read as a space.
        assertTrue(sent, sent.contains("&emailComprador=ana%2Bcine%40example.com&"));
    }

    // ---------------------------------------------------------------- resume

    @Test
    public void aPurchaseLeftAtTheSummaryIsResumedThereWithTheSameLines() {
        Activity main = home();
        // The device's push key, as the app keeps it once registered.
        ApplicationData.setFcmToken(Screens.context(), "device-resume");
        // summary leaves the purchase at BuyDetailActivity; its text is kept to compare with the
        // resumed screen.
        Activity detail = summary(main, "B1", "B2");
        String left = Screens.settle(detail);

        // The cinema's "finish your purchase" push, handed to the service as firebase-messaging does.
        RemoteMessage.Builder message = new RemoteMessage.Builder("cine@fcm.googleapis.com");
        message.addData("title", "Tu compra te espera");
        message.addData("msg", "Terminá tu compra en Cine Centro");
        message.addData("tipo", "8");
        // device_token carries the same value set with setFcmToken above.
        message.addData("device_token", "device-resume");
        // The service is built through Robolectric and handed the message directly; it must post a
        // notification on the channel and id read back on the next statement.
        Robolectric.buildService(CinexoCorpMessagingService.class).create().get().onMessageReceived(message.build());
        Notification notification = shadowOf(Screens.context().getSystemService(NotificationManager.class))
                .getNotification("cinexo Channel", CinexoCorpMessagingService.NOTIFY_ID);
        // A tap on the notification is simulated by starting the intent its contentIntent wraps.
        Activity loader = Screens.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(LoadDataFirebaseActivity.class, loader.getClass());
        Screens.waitUntil(() -> Screens.shows(loader, "El Último Viaje"));
        // Advances the main looper's clock by three seconds, so work the loader posted with a
        // delay runs and it moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity resumed = Screens.next(loader);
        assertEquals(BuyDetailActivity.class, resumed.getClass());
        String shown = Screens.settle(resumed);
        assertTrue(shown, shown.contains("General\nEl Último Viaje\nCantidad:2\n$3.000,00"));
        assertTrue(shown, shown.contains("Total de la compra: $3.000,00"));
        // From the first General row on, both screens must match exactly; any text above it is not
        // compared.
        assertEquals(left.substring(left.indexOf("General")), shown.substring(shown.indexOf("General")));
    }

    // ---------------------------------------------------------------- the way there

    /** Launcher → ComplejosActivity → "Cine Centro" → yes, as the default → MainActivity. */
    private static Activity home() {
        return home("Cine Centro");
    }

    private static Activity home(String complejo) {
        // The server is started before the launch, so the complexes list has data to load.
        Screens.startServer();
        // The launcher hands on to the complexes screen, whose list fills asynchronously, hence
        // the wait for at least one item.
        Activity complejos = Screens.next(Screens.launch());
        RecyclerView list = complejos.findViewById(R.id.complejos_recycler_view);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, complejo).performClick();
        // The confirmation dialog must be showing here; its OK button leads on to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        Activity main = Screens.next(complejos);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** A user signed in with Google, stored as LoginActivity stores it. */
    private static Activity signIn(Activity main) {
        // Nothing on screen is touched: the values go straight into ApplicationData, and the same
        // activity is returned so calls chain.
        Context c = Screens.context();
        ApplicationData.setRegistrationEmail(c, ANA);
        ApplicationData.setUserEmail(c, ANA);
        ApplicationData.setUserDisplayName(c, "Ana Pérez");
        ApplicationData.setUserName(c, "Ana");
        ApplicationData.setUserLastName(c, "Pérez");
        ApplicationData.setLoginWith(c, "login_google");
        return main;
    }

    /** Billboard → "El Último Viaje" → tomorrow's tab → its first function: the tariff step. */
    private static Activity sale(Activity main) {
        // Each wait covers an asynchronous load: first the billboard view, then its adapter with
        // at least one film.
        Screens.waitUntil(() -> main.findViewById(R.id.peliculas_recycler_view) != null);
        RecyclerView films = main.findViewById(R.id.peliculas_recycler_view);
        Screens.waitUntil(() -> films.getAdapter() != null && films.getAdapter().getItemCount() > 0);
        row(films, "El Último Viaje").performClick();
        Activity film = Screens.next(main);
        assertEquals(PeliculaActivity.class, film.getClass());
        Screens.waitUntil(() -> film.findViewById(R.id.cartelera_viewpager) != null);
        ViewPager days = film.findViewById(R.id.cartelera_viewpager);
        // At least two day pages are required, since page 1 is the one used.
        Screens.waitUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        days.setCurrentItem(1);
        Screens.idle();
        // The wait below depends on getItem(1) returning the fragment the pager shows, since only
        // that one gets a view.
        Fragment tomorrow = ((FragmentPagerAdapter) days.getAdapter()).getItem(1);
        Screens.waitUntil(() -> tomorrow.getView() != null);
        RecyclerView functions = tomorrow.getView().findViewById(R.id.rv_funciones);
        Screens.waitUntil(() -> functions.getAdapter() != null && functions.getAdapter().getItemCount() > 0);
        // Position 0 is the day's first function; any notice that appears before VentaActivity
        // opens is accepted by confirmIfAsked.
        row(functions, 0).performClick();
        confirmIfAsked();
        Activity venta = Screens.next(film);
        assertEquals(VentaActivity.class, venta.getClass());
        Screens.waitUntil(() -> Screens.shows(venta, "Disponibles"));
        return venta;
    }

    /** Two General tickets on the given seats, no candy: the summary. */
    private static Activity summary(Activity main, String... seats) {
        Activity venta = sale(main);
        RecyclerView tarifas = venta.findViewById(R.id.rv_tarifas);
        // One General ticket per seat label keeps tickets and seats equal, so the seat step can
        // continue; two labels give two tickets.
        for (String ignored : seats) {
            row(tarifas, "General").findViewById(R.id.fabAdd).performClick();
        }
        venta.findViewById(R.id.btn_comprar).performClick();
        confirmIfAsked();
        GridView butacas = venta.findViewById(R.id.gv_butacas);
        Screens.waitUntil(() -> butacas.getAdapter() != null);
        // Seats are tapped in the order given; a label missing from the grid fails the test inside
        // seat.
        for (String seat : seats) {
            seat(butacas, seat);
        }
        venta.findViewById(R.id.btn_continuar_butacas).performClick();
        Screens.waitUntil(() -> Screens.shows(venta, "Snacks y bebidas"));
        // The candy step is passed with no products added.
        venta.findViewById(R.id.btnContinueCandy).performClick();
        Activity detail = Screens.next(venta);
        assertEquals(BuyDetailActivity.class, detail.getClass());
        // Waits for the total text, which appears once the summary has loaded.
        Screens.waitUntil(() -> Screens.shows(detail, "Total de la compra"));
        return detail;
    }

    /** Continue on the summary, the gateway chosen among the complex's: PayerActivity once reserved. */
    private static Activity payer(Activity detail, String gateway) {
        detail.findViewById(R.id.btnContinueBuy).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView gateways = choose.getListView();
        // Every entry whose text equals the gateway key is clicked; if none matches, no entry is
        // clicked.
        for (int i = 0; i < gateways.getAdapter().getCount(); i++) {
            if (gateway.equals(gateways.getAdapter().getItem(i).toString())) {
                gateways.performItemClick(gateways.getAdapter().getView(i, null, gateways), i, i);
            }
        }
        Activity payer = Screens.next(detail);
        assertEquals(PayerActivity.class, payer.getClass());
        // The card frame's presence marks the payment form as ready.
        Screens.waitUntil(() -> payer.findViewById(R.id.frame_creditCard) != null);
        return payer;
    }

    private static void payByMercadoPagoCard(Activity payer) {
        // This gateway's own view is chosen first; the card, identification and installment steps
        // then follow in the order the form asks for them.
        payer.findViewById(R.id.viewMercadoPago).performClick();
        payer.findViewById(R.id.frame_creditCard).performClick();
        card(payer, "4509953566233704", "123");
        identification(payer, "DNI", "30111222");
        Spinner cuotas = payer.findViewById(R.id.spinner_installments);
        // Installments load after identification; choosing index 1 needs at least two entries.
        Screens.waitUntil(() -> cuotas.getAdapter() != null && cuotas.getAdapter().getCount() > 1);
        cuotas.setSelection(1);
        Screens.idle();
        payer.findViewById(R.id.btn_confirmPayment).performClick();
    }

    private static void payByDecidirCard(Activity payer) {
        // No gateway view is tapped and no installment is chosen here; identification still waits
        // for the installments spinner to appear.
        payer.findViewById(R.id.frame_creditCard).performClick();
        card(payer, "4507990000004905", "123");
        identification(payer, "DNI", "30111222");
        payer.findViewById(R.id.btn_confirmPayment).performClick();
    }

    private static void payByPse(Activity payer) {
        // Bank, document type and number, then the first client type, because pick with null takes
        // the first entry.
        payer.findViewById(R.id.viewPSE).performClick();
        Screens.waitUntil(() -> payer.findViewById(R.id.atvBank) != null);
        AutoCompleteTextView banks = payer.findViewById(R.id.atvBank);
        Screens.waitUntil(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0);
        pick(banks, "BANCOLOMBIA");
        pick(payer.findViewById(R.id.atvTypeIdentification), "DNI");
        ((TextView) payer.findViewById(R.id.etIdentification)).setText("30111222");
        pick((AutoCompleteTextView) ((TextInputLayout) payer.findViewById(R.id.tiClientType)).getEditText(), null);
        // The form's own confirm leads to a second screen whose btn_confirmPayment sends the
        // charge.
        payer.findViewById(R.id.btnConfirmPayment).performClick();
        Screens.waitUntil(() -> payer.findViewById(R.id.btn_confirmPayment) != null);
        payer.findViewById(R.id.btn_confirmPayment).performClick();
    }

    /** The card form: number, expiry typed as 12 then 30, security code and holder; continue. */
    private static void card(Activity payer, String number, String cvv) {
        Screens.waitUntil(() -> payer.findViewById(R.id.et_card_number) != null);
        // Pending work is run before typing and again before confirming.
        Screens.settle(payer);
        ((TextView) payer.findViewById(R.id.et_card_number)).setText(number);
        TextView expire = payer.findViewById(R.id.et_expire);
        // The expiry goes in as two edits, month then year, so the field's text listeners see the
        // month before the year is added, as they would while typing.
        expire.setText("12");
        expire.append("30");
        ((TextView) payer.findViewById(R.id.et_cvv)).setText(cvv);
        ((TextView) payer.findViewById(R.id.et_name)).setText("Ana Perez");
        Screens.settle(payer);
        // Confirms the card step; identification follows.
        payer.findViewById(R.id.btn_confirmPayment).performClick();
    }

    private static void identification(Activity payer, String type, String number) {
        Screens.waitUntil(() -> payer.findViewById(R.id.atvTypeIdentification) != null);
        AutoCompleteTextView types = payer.findViewById(R.id.atvTypeIdentification);
        Screens.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        pick(types, type);
        ((TextView) payer.findViewById(R.id.et_identification)).setText(number);
        // Confirming identification leads to the installments spinner, whose appearance marks the
        // end of this step.
        payer.findViewById(R.id.btn_confirmPayment).performClick();
        Screens.waitUntil(() -> payer.findViewById(R.id.spinner_installments) != null);
    }

    private static void assertRejected(Activity payer) {
        String rejected = payer.getString(R.string.payment_status_rejected);
        String cancelled = payer.getString(R.string.text_confirmation_payment_failure);
        // Both texts must show, the rejected status and the failure confirmation; await describes
        // the screen if they never do.
        await(payer, () -> Screens.shows(payer, rejected) && Screens.shows(payer, cancelled));
        // The approved status must be absent at the same time.
        assertFalse(Screens.shows(payer, payer.getString(R.string.payment_status_aproved)));
    }

    private static void assertApproved(Activity payer) {
        String approved = payer.getString(R.string.payment_status_aproved);
        String confirmed = payer.getString(R.string.text_confirmacion_exitosa);
        await(payer, () -> Screens.shows(payer, approved) && Screens.shows(payer, confirmed));
    }

    /** "Continuar" on the payment result: back to MainActivity. */
    private static Activity next(Activity payer) {
        // llContinue on the result screen returns to MainActivity, where the next round starts.
        payer.findViewById(R.id.llContinue).performClick();
        Activity main = Screens.next(payer);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private static Activity purchases(Activity main) {
        // Opens the purchases screen through its options-menu item.
        shadowOf(main).clickMenuItem(R.id.menu_main_compras);
        Activity compras = Screens.next(main);
        assertEquals(ComprasActivity.class, compras.getClass());
        return compras;
    }

    /** The candy step: add the item, accept its preference screen. */
    private static void addCandy(Activity venta, String name) {
        Screens.waitUntil(() -> venta.findViewById(R.id.rvItemsCandy) != null
                && ((RecyclerView) venta.findViewById(R.id.rvItemsCandy)).getAdapter() != null);
        row(venta.findViewById(R.id.rvItemsCandy), name).findViewById(R.id.btnAdd).performClick();
        // The Aceptar text marks the preference screen as shown; it may sit in the activity or
        // nested inside a fragment, so preference searches both.
        Screens.waitUntil(() -> Screens.shows(venta, "Aceptar"));
        Fragment preference = preference(((FragmentActivity) venta).getSupportFragmentManager());
        // preference returns null when no visible CandyPreferenceFragment exists, so this step
        // needs one on show.
        row(preference.requireView().findViewById(R.id.recyclerView), name).findViewById(R.id.btnAccept).performClick();
        Screens.idle();
    }

    /** The candy preference screen on show, in the activity or inside one of its screens. */
    private static Fragment preference(FragmentManager manager) {
        // Depth first: a visible CandyPreferenceFragment at this level is returned, otherwise each
        // fragment's children are searched before the next sibling.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof CandyPreferenceFragment && f.isVisible()) {
                return f;
            }
            // Child managers are asked only of added fragments, since androidx throws for a
            // fragment that is not attached.
            Fragment inner = f.isAdded() ? preference(f.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Touches the seat of the hall with that label. */
    private static void seat(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are Butaca objects, matched on the exact text of getLabel.
            if (label.equals(((Butaca) grid.getAdapter().getItem(i)).getLabel())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Idles after the tap so the counter and messages update before the next
                // assertion.
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no seat " + label);
    }

    /** Chooses the entry with that text (or the first) from a drop-down field, as a tap on it does. */
    private static void pick(AutoCompleteTextView field, String text) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            Object item = field.getAdapter().getItem(i);
            // Banks are FinancialInstitution items and match on getName; other entries match on
            // toString.
            String shown = item instanceof FinancialInstitution ? ((FinancialInstitution) item).getName() : item.toString();
            // With text null the first entry is taken.
            if (text == null || text.equals(shown)) {
                // A throwaway ListView holding the field's adapter stands in for the drop-down, so
                // a listener that reads the item from its parent at position i finds the same
                // entry.
                ListView dropDown = new ListView(field.getContext());
                dropDown.setAdapter(field.getAdapter());
                // Passing false skips filtering, so the adapter keeps every entry while the
                // listener reads it.
                field.setText(shown, false);
                field.getOnItemClickListener().onItemClick(dropDown, null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Screens.waitUntil, telling what the screen shows when it times out. */
    private static void await(Activity activity, BooleanSupplier condition) {
        try {
            Screens.waitUntil(condition);
        } catch (AssertionError e) {
            // The timeout is rethrown with the screen's description and the latest toast, and the
            // original kept as its cause.
            throw new AssertionError(Screens.describe(activity) + "\ntoast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Accepts the late-show or presale notice when the app shows one. */
    private static void confirmIfAsked() {
        // Idling first lets a dialog posted by the previous click appear; only a showing dialog
        // with a btOk button is accepted, and any other is left alone.
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btOk) != null) {
            dialog.findViewById(R.id.btOk).performClick();
            Screens.idle();
        }
    }

    private static View row(RecyclerView list, int position) {
        // Laying the list out 1080 by 20000 px binds every row that fits in that height, so
        // findViewHolderForAdapterPosition finds a holder; a position beyond it would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Scans positions from 0 and returns the first row whose text contains the given text as a
        // substring.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // Buttons and edit fields are TextViews too; each text ends with a newline, so texts
        // General and $1500 give "General\n$1500\n".
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** What another client sends the server. */
    private static String post(String path, String json) throws IOException {
        // The request goes straight to the stub server's base URL, outside the app, as another
        // client's would.
        HttpURLConnection http = (HttpURLConnection) new URL(CineServer.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Responses of 400 and above are read from the error stream, so their body is returned
        // instead of getInputStream throwing.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
