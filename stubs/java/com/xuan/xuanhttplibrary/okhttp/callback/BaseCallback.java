/*
 * Stand-in for the xuan HTTP library's object callback: data is parsed as one object of the
 * given class.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class BaseCallback<T> extends AbstractCallback<ObjectResult<T>> {
    private final Class<T> clazz;

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected ObjectResult<T> parse(String body) {
        JSONObject json = JSON.parseObject(body);
        ObjectResult<T> result = new ObjectResult<>();
        result.fill(json);
        Object data = json.get("data");
        if (data != null) {
            result.setResultDate(data.toString());
        }
        if (data != null && clazz != Void.class) {
            try {
                result.setData(clazz == String.class ? (T) data.toString() : JSON.parseObject(JSON.toJSONString(data), clazz));
            } catch (RuntimeException e) {
                // data not in the shape of the class (a plain value): read through getResultDate
            }
        }
        return result;
    }
}
