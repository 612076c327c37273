// Stand-in for the Firebase Realtime Database client (not served by the registry): a path in the
// tree kept by FirebaseDatabase.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.splitPath(path, pathString));
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    /** Reads the node once, when the main looper gets to it, and hands it to the listener. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.post(new Runnable() {
            @Override
            public void run() {
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, database.read(path)));
            }
        });
    }
}
