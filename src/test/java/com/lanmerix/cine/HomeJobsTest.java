package com.lanmerix.cine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lanmerix.cine.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void explore() {
        Activity next = chooseCineCentro();
        System.out.println("AFTER CHOOSE: " + Screens.settle(next));
    }

    /** Launcher → ComplejosActivity → "Cine Centro" → "yes" as default; returns the screen it opens next. */
    private static Activity chooseCineCentro() {
        Screens.startServer();
        Activity complejos = Screens.next(Screens.launch());
        Screens.waitUntil(() -> Screens.shows(complejos, "Cine Centro"));
        RecyclerView list = complejos.findViewById(R.id.complejos_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btOk).performClick();
        return Screens.next(complejos);
    }

    /** The texts a view and its children show. */
    private static String texts(android.view.View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof android.widget.TextView) b.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }
}
