// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served here): a small
// document store in this process. Documents are kept by collection path ("user/u1/favorite") and id, as maps of
// field values; reads return copies of what was written.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Collection path to its documents, by id in id order (Firestore's default order). */
    private static final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(normalize(collectionPath));
    }

    /** Stand-in only, for tests: forgets every document. */
    public static void resetForTest() {
        synchronized (collections) {
            collections.clear();
        }
    }

    static void write(String collectionPath, String id, Map<String, Object> data) {
        synchronized (collections) {
            collections.computeIfAbsent(collectionPath, k -> new TreeMap<>()).put(id, data);
        }
    }

    static void delete(String collectionPath, String id) {
        synchronized (collections) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            if (docs != null) docs.remove(id);
        }
    }

    /** The documents of a collection, as (id, data) pairs in id order. */
    static List<Map.Entry<String, Map<String, Object>>> read(String collectionPath) {
        synchronized (collections) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            return docs == null ? new ArrayList<>() : new ArrayList<>(docs.entrySet());
        }
    }

    /** Joins the non-empty segments of a slash-separated path: "/a//b/" becomes "a/b". */
    static String normalize(String path) {
        if (path == null) throw new IllegalArgumentException("Provided path must not be null.");
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            // Empty segments are skipped here; the real library throws for a path containing //.
            if (segment.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return out.toString();
    }

    static int segments(String path) {
        return path.isEmpty() ? 0 : path.split("/").length;
    }
}
