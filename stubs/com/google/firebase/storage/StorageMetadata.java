// Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage, not served here).
package com.google.firebase.storage;

/**
 * Unlike Firebase's StorageMetadata, this stub has no getContentType.
 */
public class StorageMetadata {
    private String contentType;

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
