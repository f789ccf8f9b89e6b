/*
 * Stand-in for the xuan HTTP library's object reply.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

public class ObjectResult<T> extends Result {
    private T data;
    private String resultDate;

    /** The reply's data as text, as some callers read a plain value. */
    public String getResultDate() {
        return resultDate;
    }

    public void setResultDate(String resultDate) {
        this.resultDate = resultDate;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
