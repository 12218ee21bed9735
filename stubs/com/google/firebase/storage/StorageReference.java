/* Stand-in for Firebase Storage's reference: a path in a bucket of the in-memory FirebaseStorage. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, bucket, path + "/" + name);
    }

    /** Stores the bytes here; the snapshot's download URL is this reference's gs:// URL. */
    public UploadTask putBytes(byte[] bytes) {
        Uri url = getUrl();
        storage.put(url, bytes);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(url)));
    }

    /** Reads back what was stored here; fails if nothing was, or if it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.get(getUrl());
        if (bytes == null) {
            return Tasks.forException(new Exception("Nothing is stored at " + getUrl() + "."));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new Exception("The file at " + getUrl() + " is larger than " + maxDownloadSizeBytes + " bytes."));
        }
        return Tasks.forResult(bytes);
    }

    private Uri getUrl() {
        return new Uri.Builder().scheme("gs").authority(bucket).path(path).build();
    }
}
