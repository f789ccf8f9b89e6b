/*
 * Wraps one SiteBean, which adds an id to the inherited SiteBycodeBean fields. site stays null
 * when the reply has none.
 */
package com.briretia.weichat.bean.station;

/**
 * GETSITEBYCODE's reply: the site of a code.
 */
public class HomeSiteBycodeBean {
    private SiteBean site;

    public SiteBean getSite() {
        return site;
    }

    public void setSite(SiteBean site) {
        this.site = site;
    }

    /**
     * The same site fields as SiteBycodeBean, so a SiteBean posted on EventBus reaches the
     * subscribers of SiteBycodeBean.
     */
    public static class SiteBean extends SiteBycodeBean {
        /**
         * Declared here, not in SiteBycodeBean, so a plain SiteBycodeBean has no id.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
