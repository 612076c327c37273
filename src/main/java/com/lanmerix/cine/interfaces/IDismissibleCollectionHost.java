package com.lanmerix.cine.interfaces;

/**
 * Called by a host when its collection becomes empty.
 */
public interface IDismissibleCollectionHost {
    void onEmptyList();
}
