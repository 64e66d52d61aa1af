// Small replacement of xUtils 2.x written for this project: a successful reply (its body, read as UTF-8).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
