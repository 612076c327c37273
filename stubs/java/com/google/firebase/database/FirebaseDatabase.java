// Stand-in for the Firebase Realtime Database client (not served by the registry): one tree of
// values kept in memory on this device for the life of the process. What is written at a path is
// what a later read of that path (or of a parent) gets back; listeners are called on the main
// looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private Map<String, Object> root = new HashMap<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, splitPath(Collections.<String>emptyList(), path));
    }

    static List<String> splitPath(List<String> base, String path) {
        List<String> segments = new ArrayList<>(base);
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    void post(Runnable runnable) {
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /** A copy of the node at the path, or null when nothing is stored there. */
    Object read(List<String> path) {
        synchronized (lock) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return copy(node);
        }
    }

    /** Replaces the node at the path; a null (or empty) value removes it. */
    void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        synchronized (lock) {
            writeLocked(path, normalized);
        }
    }

    /** Writes each entry at its own path below the base path, all at once. */
    void update(List<String> path, Map<String, Object> values) {
        Map<List<String>, Object> normalized = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            normalized.put(splitPath(path, entry.getKey()), normalize(entry.getValue()));
        }
        synchronized (lock) {
            for (Map.Entry<List<String>, Object> entry : normalized.entrySet()) {
                writeLocked(entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void writeLocked(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
            return;
        }
        // Walk down, creating the missing parents (a leaf on the way is replaced by a node).
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new HashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // Nodes left without children no longer exist.
        for (int i = path.size() - 2; i >= 0 && node.isEmpty(); i--) {
            Map<String, Object> parent = parents.get(i);
            parent.remove(path.get(i));
            node = parent;
        }
    }

    /**
     * Turns what the app writes into the stored form: maps of String keys, lists as maps keyed by
     * index, whole numbers as Long, other numbers as Double; nulls and empty nodes are dropped.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                if (d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE && !Double.isInfinite(d)) {
                    return (long) d;
                }
                return d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return node;
    }
}
