package com.lanmerix.cine.activities;

import android.app.Activity;
import android.os.Bundle;

import com.lanmerix.cine.utils.deepLink.AppDeepLinkModuleRegistry;

/**
 * The entry point for all deep link URLs. Handles the incoming link.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matching the link against the registry and starting the target activity both happen in
        // dispatchFrom.
        DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(new AppDeepLinkModuleRegistry());

        // Handles incoming deep link
        deepLinkDelegate.dispatchFrom(this);

        // Finishes this activity as we have forwarded the intent with the deep link information onto another activity
        finish();
    }
}
