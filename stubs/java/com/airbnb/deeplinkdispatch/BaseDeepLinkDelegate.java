// Stand-in for DeepLinkDispatch's BaseDeepLinkDelegate (not served in the form the app's code is
// written for): starts the activity of the entry that the incoming link matches, with the link's
// placeholders and query parameters as string extras, plus is_deep_link_flag and deep_link_uri.
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseDeepLinkDelegate {

    protected static final String TAG = "DeepLinkDelegate";
    public static final String IS_DEEP_LINK = "is_deep_link_flag";
    public static final String URI = "deep_link_uri";

    private final List<? extends BaseRegistry> registries;

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries) {
        this(registries, Collections.<String, String>emptyMap());
    }

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries, Map<String, String> mapping) {
        this.registries = registries;
    }

    /** Returns whether a matching activity was started. */
    public boolean dispatchFrom(Activity activity) {
        Intent source = activity.getIntent();
        Uri uri = source == null ? null : source.getData();
        if (uri == null) {
            Log.e(TAG, "No Intent or Intent data");
            return false;
        }
        for (BaseRegistry registry : registries) {
            DeepLinkEntry entry = registry.idxMatch(uri);
            if (entry == null) {
                continue;
            }
            Intent intent = new Intent(activity, entry.getActivityClass());
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            for (Map.Entry<String, String> parameter : entry.match(uri).entrySet()) {
                intent.putExtra(parameter.getKey(), parameter.getValue());
            }
            intent.putExtra(IS_DEEP_LINK, true);
            intent.putExtra(URI, uri.toString());
            intent.setData(uri);
            intent.setAction(source.getAction());
            activity.startActivity(intent);
            return true;
        }
        Log.e(TAG, "No registered entity to handle deep link: " + uri);
        return false;
    }
}
