// Stand-in for Firebase Storage: a reference to one object of the bucket folder.
package com.google.firebase.storage;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {

    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    // Copies the object into the file off the main thread; listeners without an executor run on the main thread
    public Task<FileDownloadTask.TaskSnapshot> getFile(final File destination) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<FileDownloadTask.TaskSnapshot>() {
            @Override
            public FileDownloadTask.TaskSnapshot call() throws Exception {
                if (!object.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + object);
                }
                // The file appears whole, once the copy is done
                File part = File.createTempFile(destination.getName(), ".part", destination.getParentFile());
                Files.copy(object.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(part.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                return new FileDownloadTask.TaskSnapshot();
            }
        });
    }
}
