/*
 * Starts the server and the app, follows the launcher screen to the next activity and prints what
 * Screens.settle returns for it. It asserts nothing, so it fails only when a step throws.
 */
package com.lanmerix.cine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/** The README's start command: the app from its launcher to the first screen it waits on. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Screens.startServer();
        Activity splash = Screens.launch();
        Activity screen = Screens.next(splash);
        System.out.println(Screens.settle(screen));
    }
}
