/*
 * Stand-in for the OkGo HTTP library, written for this project on top of OkHttp 3.
 * It holds only what the app's code calls: OkGo.get / OkGo.post and cancelTag.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point: builds requests and keeps the running ones so that cancelTag can stop them.
 */
public class OkGo {

    private static OkGo instance;

    private final OkHttpClient okHttpClient;
    private final List<Request<?, ?>> runningRequests = new ArrayList<>();

    private OkGo() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Cancels every running request carrying this tag: its OkHttp call is cancelled and none of
     * its callbacks run afterwards.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        List<Request<?, ?>> matched = new ArrayList<>();
        synchronized (runningRequests) {
            for (Request<?, ?> request : runningRequests) {
                if (tag.equals(request.getTag())) {
                    matched.add(request);
                }
            }
            runningRequests.removeAll(matched);
        }
        for (Request<?, ?> request : matched) {
            request.cancel();
        }
    }

    /** Called by a request when its call starts. */
    public void addRunning(Request<?, ?> request) {
        synchronized (runningRequests) {
            runningRequests.add(request);
        }
    }

    /** Called by a request once its callbacks have run. */
    public void removeRunning(Request<?, ?> request) {
        synchronized (runningRequests) {
            runningRequests.remove(request);
        }
    }
}
