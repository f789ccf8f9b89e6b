/*
 * Stand-in for the xuan HTTP library's list callback: data is parsed as a list of the given class.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

public abstract class ListCallback<T> extends AbstractCallback<ArrayResult<T>> {
    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected ArrayResult<T> parse(String body) {
        JSONObject json = JSON.parseObject(body);
        ArrayResult<T> result = new ArrayResult<>();
        result.fill(json);
        Object data = json.get("data");
        if (data != null) {
            result.setData(JSON.parseArray(JSON.toJSONString(data), clazz));
        }
        return result;
    }
}
