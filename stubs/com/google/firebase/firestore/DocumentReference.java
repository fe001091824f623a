// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        if (FirebaseFirestore.segments(path) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + path + " has " + FirebaseFirestore.segments(path));
        }
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + FirebaseFirestore.normalize(collectionPath));
    }

    /** Replaces the document with data (a map or an object, stored by its properties); completes at once. */
    public Task<Void> set(Object data) {
        write(data);
        return Tasks.forResult(null);
    }

    /** Removes the document (its subcollections stay); completes at once. */
    public Task<Void> delete() {
        FirebaseFirestore.delete(parent(), getId());
        return Tasks.forResult(null);
    }

    void write(Object data) {
        FirebaseFirestore.write(parent(), getId(), DataMapper.toData(data));
    }

    private String parent() {
        return path.substring(0, path.lastIndexOf('/'));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
