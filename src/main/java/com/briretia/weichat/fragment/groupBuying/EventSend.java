/*
 * An immutable event that carries only the name given when it was made.
 */
package com.briretia.weichat.fragment.groupBuying;

/**
 * Posted on the default EventBus to the group-buy cart: "OO" after an add to cart, "checkoutsuccess"
 * after an order is created, "zhifu" after a WeChat payment. The cart reloads on each.
 */
public class EventSend {
    private final String name;

    public EventSend(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
