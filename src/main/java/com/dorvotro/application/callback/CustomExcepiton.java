/*
 * Holds one message text, passed to Exception and kept in msg, so getMsg matches getMessage.
 */
package com.dorvotro.application.callback;

/**
 * 服务器返回的业务错误：code 不是 200 时由 JsonCallback 抛出，msg 是服务器给的提示。
 */
public class CustomExcepiton extends Exception {

    private String msg;

    public CustomExcepiton(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
