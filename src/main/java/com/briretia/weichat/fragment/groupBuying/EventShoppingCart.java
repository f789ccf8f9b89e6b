/*
 * Carries two cart counters as an EventBus event. After a successful add, addToCart posts one with
 * shoppingCartNum set to the stored cart count and shoppingCartresulNum set to 0.
 */
package com.briretia.weichat.fragment.groupBuying;

public class EventShoppingCart {
    int shoppingCartNum;
    int shoppingCartresulNum;

    public int getShoppingCartNum() {
        return shoppingCartNum;
    }

    public void setShoppingCartNum(int shoppingCartNum) {
        this.shoppingCartNum = shoppingCartNum;
    }

    public int getShoppingCartresulNum() {
        return shoppingCartresulNum;
    }

    public void setShoppingCartresulNum(int shoppingCartresulNum) {
        this.shoppingCartresulNum = shoppingCartresulNum;
    }

    public EventShoppingCart(int shoppingCartNum, int shoppingCartresulNum) {
        this.shoppingCartNum = shoppingCartNum;
        this.shoppingCartresulNum = shoppingCartresulNum;
    }
}
