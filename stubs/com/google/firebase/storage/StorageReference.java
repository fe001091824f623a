// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served here): a path in the
// stand-in storage; putFile copies a file there and the download URL is the stored copy's file:// URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return new StorageReference(out.toString());
    }

    /** Copies the file (file: or content: URI) to this path, replacing what was there; completes at once. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // The metadata argument is ignored here; the real upload stores it, content type included,
        // with the file.
        try {
            if (path.isEmpty()) throw new IllegalArgumentException("Cannot upload to the root reference");
            File target = file();
            target.getParentFile().mkdirs();
            try (InputStream in = open(uri); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Completes at once with the stored copy's file:// URI, or fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot open " + uri);
        return in;
    }
}
