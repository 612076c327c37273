/*
 * Drives the app's coupon, purchase and profile screens end to end under Robolectric, from the
 * launcher through the complex chooser to the home screen, against the local CineServer started
 * before each test. Each test reaches a screen from the home menu, acts on its views and dialogs,
 * waits on Screens until the background replies are shown, and then checks both the shown text and
 * what the server holds, using plain HTTP calls. The helpers build the signed-in state by writing
 * the user's data into ApplicationData after home opens. They also make a sale through the
 * server's web checkout and decode barcode and QR images back to text with ZXing, so that codes
 * can be compared exactly.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.ItemVentaActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.ProfileActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.FragmentCouponBarCode;
import com.lanmerix.cine.fragments.FragmentCouponQR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.CineServer;

/** Jobs "coupons", "purchases" and "profile", from the launcher against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CouponsPurchasesProfileTest {

    /**
     * The signed-in user, the web buyer and the key of every direct server query; in this data Ana
     * holds coupon 500100 at the first complex and DNI 30111222.
     */
    private static final String ANA = "ana.perez@example.com";
    /**
     * Row positions in the complex chooser; in their server calls the tests pair CENTRO with
     * complejo_id=1 and NORTE with complex 2.
     */
    private static final int CENTRO = 0, NORTE = 1;

    @Before
    public void freshServer() throws Exception {
        // Runs before every test, so each test can reach CineServer.baseUrl for its direct HTTP
        // checks.
        Screens.startServer();
    }

    // ------------------------------------------------------------------ coupons

    @Test
    public void signedInUserAddsACodeTheServerHoldsAndSeesItListed() {
        Activity cupones = open(signedInHome(CENTRO), R.id.menu_main_cupones);
        assertEquals(CuponesPromocionesActivity.class, cupones.getClass());
        // settle returns the text shown once the screen is quiet: the held coupon 500100 is
        // listed, and 500300 is not yet.
        String shown = Screens.settle(cupones);
        assertTrue(shown, shown.contains("Código cupón: 500100"));
        assertFalse(shown, shown.contains("Código cupón: 500300"));

        Dialog dialog = couponDialog(cupones, "500300");
        dialog.findViewById(R.id.tvOk).performClick();

        // Adding goes through the server, so the test polls until the new row appears instead of
        // asserting at once.
        Screens.waitUntil(() -> Screens.shows(cupones, "Código cupón: 500300"));
        assertTrue(Screens.shows(cupones, "20% en tu compra (hasta $1000)"));
        assertTrue(Screens.shows(cupones, cupones.getString(R.string.valid_coupon)));
        // The server's own list for complex 1 must now contain the code, which proves it was
        // stored and not only drawn.
        assertTrue(get("/api/cupon/obtenerPorComplejo?complejo_id=1&email_cliente=" + ANA).contains("500300"));

        // The system rebuilds the coupons' code pages as FragmentManager does: empty constructor, then arguments.
        FragmentManager fm = ((AppCompatActivity) cupones).getSupportFragmentManager();
        // Counts the pages rebuilt, so the final check fails if no code page existed.
        int rebuiltPages = 0;
        // The loop runs over a copy because commitNow adds fragments to the manager's live list
        // during iteration.
        for (Fragment page : new ArrayList<>(fm.getFragments())) {
            if (page instanceof FragmentCouponQR || page instanceof FragmentCouponBarCode) {
                // The factory uses the no-argument constructor; the original arguments are set
                // afterwards, so a page that needs more than its arguments fails here.
                Fragment rebuilt = fm.getFragmentFactory().instantiate(cupones.getClassLoader(), page.getClass().getName());
                rebuilt.setArguments(page.getArguments());
                // commitNow creates the rebuilt page at once, so any failure in its creation
                // surfaces inside this test.
                fm.beginTransaction().add(android.R.id.content, rebuilt).commitNow();
                rebuiltPages++;
            }
        }
        assertTrue(rebuiltPages >= 2);
    }

    @Test
    public void aCodeAddedToAnEmptyListShowsInPlaceOfTheEmptyMessage() {
        // At the second complex Ana has no coupons, so the empty message is awaited before adding
        // one.
        Activity cupones = open(signedInHome(NORTE), R.id.menu_main_cupones);
        String empty = cupones.getString(R.string.text_sin_cupones);
        Screens.waitUntil(() -> Screens.shows(cupones, empty));
        couponDialog(cupones, "600100").findViewById(R.id.tvOk).performClick();
        Screens.waitUntil(() -> Screens.shows(cupones, "Código cupón: 600100"));
        assertFalse(Screens.shows(cupones, empty));
    }

    @Test
    public void anEmptyCodeIsRefusedAndAnUnknownCodeShowsTheServersError() {
        Activity cupones = open(signedInHome(CENTRO), R.id.menu_main_cupones);
        Screens.settle(cupones);

        // A code of spaces only counts as empty: the dialog stays open and tiCode shows
        // empty_field.
        Dialog dialog = couponDialog(cupones, "   ");
        dialog.findViewById(R.id.tvOk).performClick();
        assertTrue(dialog.isShowing());
        TextInputLayout tiCode = dialog.findViewById(R.id.tiCode);
        assertEquals(cupones.getString(R.string.empty_field), String.valueOf(tiCode.getError()));

        ((EditText) dialog.findViewById(R.id.etCode)).setText("999999");
        dialog.findViewById(R.id.tvOk).performClick();
        assertFalse(dialog.isShowing());
        Screens.waitUntil(() -> Screens.shows(cupones, "El código ingresado no corresponde a un cupón."));
        assertFalse(Screens.shows(cupones, "Código cupón: 999999"));
    }

    @Test
    public void thePromotionsTabListsTheComplexsPromotions() {
        Activity cupones = open(signedInHome(CENTRO), R.id.menu_main_cupones);
        Screens.settle(cupones);
        TabLayout tabs = cupones.findViewById(R.id.tabs);
        // Tab 0 lists the coupons and tab 1 the promotions.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();

        String shown = Screens.settle(cupones);
        assertTrue(shown, shown.contains("Socios del club"));
        assertTrue(shown, shown.contains("Cupones de entrada"));
        RecyclerView list = cupones.findViewById(R.id.rv_promociones);
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolling to the last of the three rows makes it bound, so its text ("Semana de estreno"
        // and its film) shows up in settle.
        list.scrollToPosition(2);
        shown = Screens.settle(cupones);
        assertTrue(shown, shown.contains("Semana de estreno"));
        assertTrue(shown, shown.contains("El Último Viaje"));
    }

    /**
     * The shadow reports Play services as present, which is the case where a signed-out user is
     * asked to register.
     */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void aSignedOutUserGetsTheRegisterPromptThatLeadsToLogin() {
        // Without signedInHome no user is stored, so accepting the complex leads to LoginActivity,
        // and skipping it leads on to home.
        Activity login = home(CENTRO);
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.btn_skip_login).performClick();
        Activity cupones = open(Screens.next(login), R.id.menu_main_cupones);
        View register = cupones.findViewById(R.id.tvRegister);
        assertTrue(register.isShown());
        // Only the register prompt shows; the coupons and promotions container stays hidden.
        assertFalse(cupones.findViewById(R.id.cupones_promos_container).isShown());

        register.performClick();
        Intent again = shadowOf(cupones).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // The restarted login carries FIREBASE_ACTIVITY naming the coupons screen as the place it
        // was opened from.
        assertEquals("CUPONES_PROMOCIONES_ACTIVITY", again.getStringExtra("FIREBASE_ACTIVITY"));
    }

    // ------------------------------------------------------------------ purchases

    @Test
    public void aConfirmedSaleIsListedWithItsTicketsAndItsCodeAsBarcodeAndQr() {
        // Buys 2 tickets for function 20106 at complex 2 and gets back the sale's barcode digits
        // to compare with the drawn codes.
        String codigo = buyOnTheWeb(2, 20106, 2);

        Activity compras = open(signedInHome(NORTE), R.id.menu_main_compras);
        assertEquals(ComprasActivity.class, compras.getClass());
        Screens.waitUntil(() -> Screens.shows(compras, "El Último Viaje"));
        RecyclerView list = compras.findViewById(R.id.rv_compras);
        // The web sale is the only one listed.
        assertEquals(1, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.btn_detalle).performClick();
        Activity detalle = Screens.next(compras);
        assertEquals(ItemVentaActivity.class, detalle.getClass());
        String tickets = Screens.settle(detalle);
        assertTrue(tickets, tickets.contains("Entrada General"));
        assertTrue(tickets, tickets.contains("3000.00"));

        // btn_code opens a DialogFragment; idle runs its transaction, and the loop keeps the last
        // DialogFragment in the manager.
        row.itemView.findViewById(R.id.btn_code).performClick();
        Screens.idle();
        DialogFragment code = null;
        for (Fragment f : ((AppCompatActivity) compras).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) code = (DialogFragment) f;
        }
        assertNotNull(code);
        View dialog = code.requireView();
        // Waits until the QR image has a drawable before either image is decoded.
        Screens.waitUntil(() -> ((ImageView) dialog.findViewById(R.id.img_qr_code)).getDrawable() != null);
        assertTrue(code.getDialog().isShowing());
        // The barcode and then, after btn_qr switches views, the QR must both decode to the same
        // sale code.
        assertEquals(codigo, decode((ImageView) dialog.findViewById(R.id.img_barcode)));
        dialog.findViewById(R.id.btn_qr).performClick();
        assertTrue(dialog.findViewById(R.id.qr).isShown());
        assertEquals(codigo, decode((ImageView) dialog.findViewById(R.id.img_qr_code)));
    }

    @Test
    public void withoutSalesTheEmptyMessageShows() {
        Activity compras = open(signedInHome(NORTE), R.id.menu_main_compras);
        // In this test Ana has no sales at the second complex, so the empty view shows and the
        // list is hidden.
        Screens.waitUntil(() -> compras.findViewById(R.id.sin_compras_view).isShown());
        assertFalse(compras.findViewById(R.id.rv_compras).isShown());

        // Opened with no sale in its intent, ItemVentaActivity finishes and sends the user to
        // ComprasActivity.
        Activity sinVenta = Screens.start(new Intent(Screens.context(), ItemVentaActivity.class));
        assertTrue(sinVenta.isFinishing());
        assertEquals(ComprasActivity.class.getName(),
                shadowOf(sinVenta).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void editingTheDniAndPhoneSavesThemAndTheCardShowsTheNewDni() {
        Activity main = signedInHome(CENTRO);
        shadowOf(main).clickMenuItem(R.id.menu_main_profile);
        // Started without running its loop, so the client's data has not come yet: edit does nothing.
        ActivityController<ProfileActivity> starting = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        Activity profile = starting.get();
        profile.findViewById(R.id.ivEdit).performClick();
        // Editing before the data arrives leaves the DNI editor GONE.
        assertEquals(View.GONE, profile.findViewById(R.id.lyEditDni).getVisibility());
        starting.visible();
        // Once visible and settled, the held DNI 30111222 and phone 1155550000 are shown.
        String shown = Screens.settle(profile);
        assertTrue(shown, shown.contains("30111222"));
        assertTrue(shown, shown.contains("1155550000"));

        profile.findViewById(R.id.ivEdit).performClick();
        assertTrue(profile.findViewById(R.id.lyEditDni).isShown());
        ((EditText) profile.findViewById(R.id.etDni)).setText("30999111");
        // Each field is confirmed in turn; the update message is awaited only after the last tap,
        // on ivOkName.
        profile.findViewById(R.id.ivOkDni).performClick();
        ((EditText) profile.findViewById(R.id.etTelefono)).setText("1166667777");
        profile.findViewById(R.id.ivOkTelefono).performClick();
        profile.findViewById(R.id.ivOkName).performClick();

        Screens.waitUntil(() -> Screens.shows(profile, profile.getString(R.string.text_update_client)));
        shown = Screens.settle(profile);
        assertTrue(shown, shown.contains("30999111"));
        assertTrue(shown, shown.contains("1166667777"));
        String held = get("/api/cliente/obtenerClientePorEmailIdODni?complejo_id=1&dato_cliente=" + ANA);
        // The server's JSON holds the new DNI as a number under dniClient and the phone as a
        // string under te_client.
        assertTrue(held, held.contains("\"dniClient\":30999111") && held.contains("\"te_client\":\"1166667777\""));

        ViewPager card = profile.findViewById(R.id.pager);
        // Page 0 of the card pager is built directly; idle lets it draw, and its ivCode must
        // decode to the new DNI.
        Fragment qr = (Fragment) card.getAdapter().instantiateItem(card, 0);
        Screens.idle();
        assertEquals("30999111", decode((ImageView) qr.requireView().findViewById(R.id.ivCode)));
    }

    @Test
    public void anEmptyDniShowsInvalidDniAndAnotherClientsDniIsNotSaved() {
        Activity profile = open(signedInHome(CENTRO), R.id.menu_main_profile);
        Screens.settle(profile);
        profile.findViewById(R.id.ivEdit).performClick();

        ((EditText) profile.findViewById(R.id.etDni)).setText("");
        profile.findViewById(R.id.ivOkDni).performClick();
        TextInputLayout tiDni = profile.findViewById(R.id.tiDni);
        // An empty DNI is refused locally with invalid_dni on tiDni.
        assertEquals(profile.getString(R.string.invalid_dni), String.valueOf(tiDni.getError()));

        ((EditText) profile.findViewById(R.id.etDni)).setText("28999888");
        profile.findViewById(R.id.ivOkDni).performClick();
        profile.findViewById(R.id.ivOkTelefono).performClick();
        profile.findViewById(R.id.ivOkName).performClick();
        Screens.waitUntil(() -> Screens.shows(profile, profile.getString(R.string.text_error_update_client)));
        String held = get("/api/cliente/obtenerClientePorEmailIdODni?complejo_id=1&dato_cliente=" + ANA);
        // The server still holds the original DNI 30111222.
        assertTrue(held, held.contains("\"dniClient\":30111222"));
    }

    // ------------------------------------------------------------------ helpers

    /** Device with Google Play services, where a user who has not signed in is asked to. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS reports Play services as available to every caller.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Android creates the manifest's content providers when the process starts; Robolectric leaves it to the test. */
    @SuppressWarnings("unchecked")

    /** From the launcher: the chooser, the complex at that position, accepted; the screen it opens. */
    private static Activity home(int position) {
        // The first screen after launch is the chooser; settle binds its rows so the holder at the
        // position exists.
        Activity chooser = Screens.next(Screens.launch());
        Screens.settle(chooser);
        RecyclerView list = chooser.findViewById(R.id.complejos_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Accepts the dialog that the row click opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        // The next screen is MainActivity when the login step is passed, or LoginActivity when no
        // user is stored.
        return Screens.next(chooser);
    }

    /** Home with a user signed in with Google, stored as LoginActivity stores it. */
    private static Activity signedInHome(int position) {
        Activity main = home(position);
        assertEquals(MainActivity.class, main.getClass());
        Context c = Screens.context();
        // Written after home has opened, so only the screens opened afterwards read Ana as signed
        // in with Google and as a client.
        ApplicationData.setRegistrationEmail(c, ANA);
        ApplicationData.setUserEmail(c, ANA);
        ApplicationData.setUserDisplayName(c, "Ana Pérez");
        ApplicationData.setUserName(c, "Ana");
        ApplicationData.setUserLastName(c, "Pérez");
        ApplicationData.setAvatarUrl(c, "null");
        ApplicationData.setLoginWith(c, "login_google");
        ApplicationData.setIsClient(c, true);
        return main;
    }

    private static Activity open(Activity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        // The menu tap only records the start intent; Screens.next turns it into the running
        // screen.
        return Screens.next(main);
    }

    /** Opens the add menu, then the code dialog, and types the code. */
    private static Dialog couponDialog(Activity cupones, String code) {
        // fabAdd expands the add menu so that fabCode can be tapped; the code dialog is then the
        // latest dialog.
        cupones.findViewById(R.id.fabAdd).performClick();
        cupones.findViewById(R.id.fabCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(code);
        return dialog;
    }

    /** A sale through the server's own web checkout, paid with payments approved by this test; its code. */
    private static String buyOnTheWeb(long complejo, int funcion, int entradas) {
        // %5B%5D is "[]" URL-encoded: one tariff, id 1, with the given ticket count, and no candy.
        String page = post("/checkout/web", "complejo_id=" + complejo + "&idFuncion=" + funcion + "&emailComprador="
                + enc(ANA) + "&tarifas%5B%5D=1&cantidadEntradas%5B%5D=" + entradas + "&totalCandy=0");
        // The checkout page's hidden referencia and hash fields must be sent back with the
        // payment.
        String referencia = hidden(page, "referencia"), hash = hidden(page, "hash");
        // Payments are approved before paying so that the sale is confirmed.
        CineServer.setPaymentsApproved(true);
        post("/checkout/web/pagar", "referencia=" + referencia + "&hash=" + hash + "&token=4509953566233704");
        String compras = get("/api/cliente/obtenerComprasCliente?complejo_id=" + complejo + "&dato_cliente=" + ANA);
        // Takes the first codigo_barras digits in the purchases JSON; the assertion fails the test
        // if none is found.
        Matcher m = Pattern.compile("\"codigo_barras\":\"(\\d+)\"").matcher(compras);
        assertTrue(compras, m.find());
        return m.group(1);
    }

    private static String hidden(String page, String name) {
        // Requires name to come just before a non-empty value attribute, as in name="hash"
        // value="…".
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static String decode(ImageView image) {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the width.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // MultiFormatReader tries each supported format, so the same call reads both barcodes
            // and QR codes.
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
            return r.getText();
        } catch (Exception e) {
            // Any decode failure becomes an assertion failure that keeps the cause.
            throw new AssertionError("no code in the image", e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String get(String path) {
        return http("GET", path, null);
    }

    private static String post(String path, String form) {
        return http("POST", path, form);
    }

    /**
     * A non-null form makes the request carry a URL-encoded body; a null form sends none.
     */
    private static String http(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CineServer.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // getInputStream throws for error statuses (400 and up), so a server error fails the
            // test through the catch below.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(b);
            }
            // The whole reply is read into memory and decoded as UTF-8.
            return b.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
