package com.dorvotro.application.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Wraps an object in a proxy of its interfaces that logs each call (method and arguments)
 * through L before passing it on.
 */
public class ProxyTools {

    @SuppressWarnings("unchecked")
    public static <T> T getShowMethodInfoProxy(final T target) {
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        L.d("call " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
