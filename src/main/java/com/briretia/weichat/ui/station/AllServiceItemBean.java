/*
 * A plain data holder whose single list field is read and written through a getter and setter. The
 * nested type declares no fields.
 */
package com.briretia.weichat.ui.station;

import java.util.List;

/**
 * GETALLSERVICELIST's reply: the services of a site.
 */
public class AllServiceItemBean {
    private List<ServiersBean> serviers;

    public List<ServiersBean> getServiers() {
        return serviers;
    }

    public void setServiers(List<ServiersBean> serviers) {
        this.serviers = serviers;
    }

    public static class ServiersBean {
    }
}
