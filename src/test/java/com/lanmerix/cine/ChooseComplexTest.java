/*
 * Checks the complex chooser reached from the launcher: loading, choosing, switching from the
 * menu, searching and the offline message. chooser() starts the server and fails unless the first
 * screen after launch is ComplejosActivity with its list loaded. Choosing a complex always takes a
 * row click followed by OK in the confirmation dialog.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.activities.ComplejosActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CineServer;

/** Job "choose a complex", from the launcher on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class ChooseComplexTest {

    private Activity chooser() {
        Screens.startServer();
        Activity chooser = Screens.next(Screens.launch());
        assertEquals(ComplejosActivity.class, chooser.getClass());
        // Waiting for a row name means the list has arrived from the server, not just that the
        // screen has opened.
        Screens.waitUntil(() -> Screens.shows(chooser, "Cine Centro"));
        return chooser;
    }

    @Test
    public void freshInstallListsTheComplexesAndChoosingOneStoresItAndMovesOn() {
        Activity chooser = chooser();
        assertTrue(Screens.shows(chooser, "Cine Norte"));

        RecyclerView list = chooser.findViewById(R.id.complejos_recycler_view);
        // Position 0 is "Cine Centro". The test then expects that name stored as the default and
        // the domain set to the server's base URL plus "/c1".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btOk).performClick();

        Activity next = Screens.next(chooser);
        assertEquals(MainActivity.class, next.getClass());
        assertEquals("Cine Centro", ApplicationData.getComplejoDefault(Screens.context()));
        assertEquals(CineServer.baseUrl() + "/c1", ApplicationData.getDominio(Screens.context()));

        // Changed from the menu in the same run, the home lists the new complex's films.
        assertTrue(Screens.settle(next).contains("Noche De Estrellas"));
        shadowOf(next).clickMenuItem(R.id.menu_main_complejos);
        Activity again = Screens.next(next);
        Screens.waitUntil(() -> Screens.shows(again, "Cine Norte"));
        ((RecyclerView) again.findViewById(R.id.complejos_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        String films = Screens.settle(Screens.next(again));
        assertTrue(films, films.contains("El Último Viaje") && !films.contains("Noche De Estrellas"));
    }

    @Test
    public void searchingNarrowsTheList() {
        Activity chooser = chooser();
        Toolbar toolbar = chooser.findViewById(R.id.toolbar_complejos);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The upper-case query against "Cine Norte" checks that the filter ignores case. Submit is
        // false, so the list must narrow on the typed text alone.
        search.setQuery("NORTE", false);
        String shown = Screens.settle(chooser);
        assertTrue(shown.contains("Cine Norte"));
        assertFalse(shown.contains("Cine Centro"));
    }

    @Test
    public void withTheServerDownTheNoConnectionMessageShows() {
        Screens.startServer();
        // The server is stopped before launch so the chooser's first request fails. The test
        // expects the long no-connection message and no complex row.
        CineServer.stop();
        Activity chooser = Screens.next(Screens.launch());
        String message = chooser.getString(R.string.msg_sin_conexion_largo);
        Screens.waitUntil(() -> Screens.shows(chooser, message));
        assertFalse(Screens.shows(chooser, "Cine Centro"));
    }
}
