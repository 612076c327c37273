package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmerix.cine.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    @Test
    public void explore() {
        Activity main = chooseCineCentro();
        System.out.println("MAIN: " + Screens.settle(main));
        BottomNavigationView nav = main.findViewById(R.id.navigation_cartelera);
        nav.setSelectedItemId(R.id.menu_funcion);
        System.out.println("FUNCIONES: " + Screens.settle(main));
        RecyclerView rv = main.findViewById(R.id.rv_funciones);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        System.out.println("count " + rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 2).itemView.performClick();
        Activity venta = Screens.next(main);
        System.out.println("VENTA: " + Screens.settle(venta));
    }

    private static Activity chooseCineCentro() {
        Screens.startServer();
        Activity complejos = Screens.next(Screens.launch());
        RecyclerView list = complejos.findViewById(R.id.complejos_recycler_view);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains("Cine Centro")) {
                holder.itemView.performClick();
                break;
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        return Screens.next(complejos);
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }
}
