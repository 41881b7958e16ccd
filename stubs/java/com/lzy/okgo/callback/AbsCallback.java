/*
 * Stand-in for the OkGo HTTP library, written for this project on top of OkHttp 3.
 * Base class of request callbacks. onStart runs on the calling (main) thread before the call
 * is sent; convertResponse runs on the network thread; onSuccess / onError and then onFinish run
 * on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Before the call is sent; a subclass may add headers to the request here. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Turns the HTTP response into T; anything thrown goes to onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    /** After onSuccess or onError. */
    public void onFinish() {
    }
}
