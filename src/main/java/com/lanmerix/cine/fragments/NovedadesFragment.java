/*
 * Shows the news screen by inflating the novedades layout; it holds no state and has no further
 * behavior.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;

/**
 * Muestra la pantalla de novedades.
 */
public class NovedadesFragment extends Fragment {

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.novedades, container, false);
    }
}
