/*
 * Wraps the service list reply. Each ServiceListBean gives an entry's name, icon, the url it opens
 * and an int type. serviceList stays null until a reply or setter fills it.
 */
package com.briretia.weichat.bean;

import java.util.List;

/**
 * The platform's services offered beside the user's cameras.
 */
public class ServiceItemBean {
    private List<ServiceListBean> serviceList;

    public List<ServiceListBean> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ServiceListBean> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * Static nested, so it can be created without an outer ServiceItemBean instance, which
     * reflective JSON binders need.
     */
    public static class ServiceListBean {
        private String url;
        private String serviceIcon;
        private String serviceName;
        /**
         * type is an int, so an entry whose reply omits it reads 0.
         */
        private int type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getServiceIcon() {
            return serviceIcon;
        }

        public void setServiceIcon(String serviceIcon) {
            this.serviceIcon = serviceIcon;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
