/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * What a request reports to: onStart (main thread, before the request is built), convertResponse (on the
 * OkHttp thread), then onSuccess or onError, then onFinish (main thread).
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;

public abstract class AbsCallback<T> {

    /** Runs on the main thread before the request is built, so headers and params set here are sent. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Turns the raw reply into the body onSuccess gets; runs on the OkHttp thread. Throwing makes it an error. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception != null) OkLogger.e(Log.getStackTraceString(exception));
    }

    public void onFinish() {
    }

    /** Main thread, while a FileCallback download runs. */
    public void downloadProgress(Progress progress) {
    }
}
