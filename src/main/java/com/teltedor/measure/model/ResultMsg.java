package com.teltedor.measure.model;

/**
 * Reply envelope of the app's HTTP API: {"code": ..., "msg": ..., "data": ...}. "10000" is success; the
 * getters are lower case like the JSON keys.
 */
public class ResultMsg<T> {
    private String code;
    private String msg;
    private T data;

    public String getcode() {
        return code;
    }

    public String getmsg() {
        return msg;
    }

    public T getdata() {
        return data;
    }
}
