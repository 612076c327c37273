/*
 * Lets an implementer take over back-press handling delegated to it.
 */
package com.lanmerix.cine.interfaces;

public interface OnBackPressedListener {
    public void onBackPressed();
}
