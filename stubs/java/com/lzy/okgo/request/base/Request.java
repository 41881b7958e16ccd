/*
 * Stand-in for the OkGo HTTP library, written for this project on top of OkHttp 3.
 * Common part of GET and POST requests: url, tag, params, headers and execute. R is the concrete
 * request type, so chained calls keep it.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    /** A later value for the same key replaces the earlier one; null values are not sent. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    private volatile boolean canceled;
    private volatile Call call;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, float value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    /** Builds the OkHttp request from url, params, headers (and body for POST). */
    protected abstract okhttp3.Request generateRequest();

    protected okhttp3.Request.Builder headersBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Runs the request off the main thread. callback.onStart runs here first; the other callback
     * methods run later on the main thread, unless the tag was cancelled meanwhile. The callback
     * decides the body type, so a request built without a type argument takes any callback.
     */
    @SuppressWarnings("unchecked")
    public void execute(AbsCallback<?> anyCallback) {
        final AbsCallback<T> callback = (AbsCallback<T>) anyCallback;
        callback.onStart((Request<T, ? extends Request>) this);
        OkGo.getInstance().addRunning(this);
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(e));
            return;
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(request);
        if (canceled) {
            call.cancel();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    T body = callback.convertResponse(rawResponse);
                    response = Response.success(body);
                } catch (Throwable t) {
                    response = Response.error(t);
                } finally {
                    rawResponse.close();
                }
                deliver(callback, response);
            }
        });
    }

    /** Cancels the OkHttp call and drops every callback still to come. */
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        if (canceled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                OkGo.getInstance().removeRunning(Request.this);
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
