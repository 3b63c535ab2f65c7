/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * A request being put together (tag, params, headers) and sent with execute(callback) through the client set on
 * OkGo: the callback's onStart runs on the main thread before the OkHttp request is built, convertResponse on
 * the OkHttp thread, then onSuccess or onError and onFinish on the main thread. A 404 or 5xx reply is an
 * HttpException; an I/O failure is sent again up to OkGo's retry count.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    private AbsCallback<T> callback;
    private int retried;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds each entry; a key already present is replaced. Null values are left out. */
    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** The OkHttp request for the params and headers set so far. */
    protected abstract okhttp3.Request generateRequest(HttpUrl httpUrl);

    protected okhttp3.Request.Builder requestBuilder(HttpUrl httpUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public void execute(AbsCallback<T> callback) {
        this.callback = callback;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                Request.this.callback.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = generateRequest(HttpUrl.get(url));
                } catch (RuntimeException e) {
                    deliverError(Response.<T>error(e, null));
                    return;
                }
                OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(httpCallback);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else new Handler(Looper.getMainLooper()).post(start);
    }

    private final Callback httpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if (!call.isCanceled() && retried < OkGo.getInstance().getRetryCount()) {
                retried++;
                call.clone().enqueue(this);
                return;
            }
            deliverError(Response.<T>error(e, null));
        }

        @Override
        public void onResponse(Call call, okhttp3.Response rawResponse) {
            int code = rawResponse.code();
            if (code == 404 || code >= 500) {
                rawResponse.close();
                deliverError(Response.<T>error(new HttpException(code, rawResponse.message()), rawResponse));
                return;
            }
            T body;
            try {
                body = callback.convertResponse(rawResponse);
            } catch (Throwable t) {
                rawResponse.close();
                deliverError(Response.<T>error(t, rawResponse));
                return;
            }
            final Response<T> response = Response.success(body, rawResponse);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                    callback.onFinish();
                }
            });
        }
    };

    private void deliverError(final Response<T> response) {
        Runnable error = new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
                callback.onFinish();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) error.run();
        else new Handler(Looper.getMainLooper()).post(error);
    }
}
