// Stand-in for Firebase Storage: the bucket is a folder on this machine, named by the system property
// "storage.bucket" (default stubs/storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("storage.bucket", "stubs/storage")));
    }

    public StorageReference getReference(String path) {
        // A leading "/" stays inside the bucket
        return new StorageReference(new File(bucket, path));
    }
}
