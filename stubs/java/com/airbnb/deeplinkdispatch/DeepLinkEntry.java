// Stand-in for DeepLinkDispatch's DeepLinkEntry (the registry form the app's code is written for is not
// served): a URI template such as "https://host/path?key={name}" and the activity it opens.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class DeepLinkEntry {

    public enum Type { CLASS, METHOD }

    private final String uriTemplate;
    private final Type type;
    private final Class<?> activityClass;
    private final String method;

    public DeepLinkEntry(String uriTemplate, Type type, Class<?> activityClass, String method) {
        this.uriTemplate = uriTemplate;
        this.type = type;
        this.activityClass = activityClass;
        this.method = method;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    /** The placeholders' values when the uri has the template's scheme, host, path and query keys; else null. */
    public Map<String, String> match(Uri uri) {
        Uri template = Uri.parse(uriTemplate.replace("{", "%7B").replace("}", "%7D"));
        if (!equal(template.getScheme(), uri.getScheme()) || !equal(template.getHost(), uri.getHost())
                || !equal(trim(template.getPath()), trim(uri.getPath()))) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        for (String key : template.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (value == null) {
                return null;
            }
            String placeholder = template.getQueryParameter(key);
            if (placeholder.startsWith("{") && placeholder.endsWith("}")) {
                parameters.put(placeholder.substring(1, placeholder.length() - 1), value);
            } else if (!placeholder.equals(value)) {
                return null;
            }
        }
        return parameters;
    }

    private static String trim(String path) {
        return path == null ? "" : path.replaceAll("^/+|/+$", "");
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
