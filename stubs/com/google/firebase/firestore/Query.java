// Stand-in for com.google.firebase.firestore.Query (firebase-firestore, not served here): the documents of one
// collection that pass equality filters on their fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String path;
    private final List<Object[]> filters;

    Query(String path, List<Object[]> filters) {
        this.path = path;
        this.filters = filters;
    }

    /** Keeps the documents whose field equals value; a document without the field never matches. */
    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, DataMapper.toValue(value, 0)});
        return new Query(path, more);
    }

    /** Completes at once with the matching documents in id order. */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.read(path)) {
            if (matches(doc.getValue())) docs.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            // A Long never equals a Double here, so 1 does not match 1.0; Firestore treats them as
            // equal.
            if (!data.containsKey(filter[0]) || !Objects.equals(data.get(filter[0]), filter[1])) return false;
        }
        return true;
    }
}
