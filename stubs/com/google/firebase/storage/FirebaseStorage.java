/* Stand-in for Firebase Storage: uploaded files are kept in memory in this process, keyed by their gs:// URL. */
package com.google.firebase.storage;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private final Map<String, byte[]> files = new HashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** Takes a gs://bucket/path URL, as given by TaskSnapshot.getDownloadUrl() too. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("Not a gs://bucket/path URL: " + url);
        }
        return new StorageReference(this, uri.getAuthority(), uri.getPath() == null ? "" : uri.getPath());
    }

    synchronized void put(Uri url, byte[] bytes) {
        files.put(url.toString(), bytes.clone());
    }

    synchronized byte[] get(Uri url) {
        byte[] bytes = files.get(url.toString());
        return bytes == null ? null : bytes.clone();
    }
}
