/*
 * Holds one page of recommended results for JSON mapping; recommends is null when the reply
 * carries no list, and paging is left to the caller.
 */
package com.briretia.weichat.bean;

import com.briretia.weichat.bean.station.RecommendsBean;

import java.util.List;

/**
 * One page of home search results (HOMERECOMMENDLIST).
 */
public class HomeSearchBean {
    private List<RecommendsBean> recommends;

    public List<RecommendsBean> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<RecommendsBean> recommends) {
        this.recommends = recommends;
    }
}
