// Stand-in for DeepLinkDispatch's BaseRegistry (not served in the form the app's code is written for):
// holds the app's entries and finds the one a uri matches.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.util.List;

public abstract class BaseRegistry {

    private final List<DeepLinkEntry> entries;

    public BaseRegistry(List<DeepLinkEntry> entries, byte[] matchIndex, String[] pathSegmentReplacementKeys) {
        this.entries = entries;
    }

    public DeepLinkEntry idxMatch(Uri uri) {
        for (DeepLinkEntry entry : entries) {
            if (entry.match(uri) != null) {
                return entry;
            }
        }
        return null;
    }
}
