// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (firebase-firestore, not served here): one
// document read by a query.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy of the document's fields. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) DataMapper.toValue(data, 0);
    }

    /** A new valueType (no-argument constructor) with each field set through its setter or its field. */
    public <T> T toObject(Class<T> valueType) {
        return DataMapper.toObject(data, valueType);
    }
}
