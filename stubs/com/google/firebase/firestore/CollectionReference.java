// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    CollectionReference(String path) {
        super(path, Collections.emptyList());
        if (FirebaseFirestore.segments(path) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + path + " has " + FirebaseFirestore.segments(path));
        }
    }

    /** The document at this path under the collection ("/one-piece" is the document "one-piece"). */
    public DocumentReference document(String documentPath) {
        String relative = FirebaseFirestore.normalize(documentPath);
        if (relative.isEmpty()) throw new IllegalArgumentException("Provided document path must not be null or empty.");
        return new DocumentReference(path + "/" + relative);
    }

    /** Writes data as a new document with a new random id; the task completes at once with its reference. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        DocumentReference ref = document(id.toString());
        ref.write(data);
        return Tasks.forResult(ref);
    }
}
