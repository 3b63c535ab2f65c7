/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * Download progress handed to FileCallback.downloadProgress.
 */
package com.lzy.okgo.model;

public class Progress {
    /** Share of the file received so far, 0..1. */
    public float fraction;
}
