package com.dalviria.easyandroid.http.result;

import java.util.List;

/**
 * A list answer of the server: code 0 means success, data holds the items and extra any further
 * object the server sends (a Gson JsonObject when it sends one).
 */
public class EasyListResult<T> {

    public int code;

    public String message;

    public List<T> data;

    public Object extra;

    public EasyListResult(int code, String message, List<T> data, Object extra) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }
}
