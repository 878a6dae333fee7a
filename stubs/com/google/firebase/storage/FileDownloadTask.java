// Stand-in for Firebase Storage: the download task is play-services-tasks' Task; this holds its result type.
package com.google.firebase.storage;

public class FileDownloadTask {

    public static class TaskSnapshot {
    }
}
