package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.fcm.PushMessage;

/**
 * Called by a host when its collection becomes empty, and when one of its notifications is tapped.
 */
public interface IDismissibleCollectionHost {
    void onEmptyList();

    void onNotificationClick(PushMessage pushMessage);
}
