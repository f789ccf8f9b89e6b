/*
 * Pairs a group-buy category identifier with its name as plain serializable data. Both fields stay
 * null until their setters run.
 */
package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;

public class GroupBuyGoodsType implements Serializable {

    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
