/*
 * Serializable reply wrapper: int code, msg text and two T payloads.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

public class BaseBean<T> implements Serializable {

    public int code;
    public String msg;
    public T data;
    public T resultData;
}
