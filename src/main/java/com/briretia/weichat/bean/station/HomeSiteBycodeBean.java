package com.briretia.weichat.bean.station;

import java.io.Serializable;

/**
 * GETSITEBYCODE's reply: the service site of a code.
 */
public class HomeSiteBycodeBean {
    private SiteBean site;

    public SiteBean getSite() { return site; }
    public void setSite(SiteBean site) { this.site = site; }

    public static class SiteBean implements Serializable {
        private String id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }
}
