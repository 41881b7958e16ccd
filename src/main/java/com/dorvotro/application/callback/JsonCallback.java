/*
 * Each request goes through three steps. onStart adds the token header. convertResponse turns the
 * raw body into T or throws. Whatever it returns or throws then reaches the subclass's onSuccess
 * or this class's onError. One Gson instance is shared by every callback.
 */
package com.dorvotro.application.callback;

import android.content.Context;

import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.UserUtils;
import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 网络请求回调：每次请求带上保存的 token 头，用 Gson 把返回解析成子类声明的泛型类型
 * （如 BaseBean<List<AddressBean>>）。code 为 200 走 onSuccess，其他 code 变成带服务器 msg 的
 * CustomExcepiton 交给 onError；网络错误也交给 onError。
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private static final Gson GSON = new Gson();

    /**
     * The context argument is ignored.
     */
    public JsonCallback(Context context) {
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        request.headers("token", UserUtils.getUserToken());
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalStateException("empty response, HTTP " + response.code());
        }
        // string() reads the whole body into memory, and the body cannot be read a second time
        // after this.
        String json = body.string();
        // The type argument the caller wrote on its anonymous subclass.
        Type genericSuperclass = getClass().getGenericSuperclass();
        // If the runtime class has no type argument, parsing falls back to a plain BaseBean whose
        // data stays untyped. For example, new JsonCallback<BaseBean<HomeBean>>(ctx){...} parses
        // as BaseBean<HomeBean>.
        Type type = genericSuperclass instanceof ParameterizedType
                ? ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0]
                : BaseBean.class;
        T data = GSON.fromJson(json, type);
        // Gson returns null for an empty body, so that case also ends in onError instead of a null
        // success.
        if (data == null) {
            throw new IllegalStateException("empty response, HTTP " + response.code());
        }
        if (data instanceof BaseBean) {
            BaseBean<?> bean = (BaseBean<?>) data;
            // Only BaseBean results are checked. A reply with code 500 and msg "x" becomes
            // CustomExcepiton("x"). Results of any other type pass through unchecked.
            if (bean.code != 200) {
                throw new CustomExcepiton(bean.msg);
            }
        }
        return data;
    }

    /**
     * 服务器返回的错误（CustomExcepiton）由各页面自己提示；这里只提示网络等其他错误。
     */
    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        Throwable exception = response.getException();
        if (exception != null) {
            L.e("request failed: " + exception);
        }
        // A null exception is not a CustomExcepiton, so it still shows the network toast.
        if (!(exception instanceof CustomExcepiton)) {
            ToastUtils.getInstance().showToast("网络连接失败，请稍后重试");
        }
    }
}
