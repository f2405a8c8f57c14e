// Stand-in for the Kochava SDK's EventParameters: keeps the standard event's type and values.
package com.kochava.android.tracker;

public class EventParameters {
    private final EventType type;
    private String userId;
    private Float price;
    private String currency;

    public EventParameters(EventType type) {
        this.type = type;
    }

    public void userId(String userId) {
        this.userId = userId;
    }

    public void price(float price) {
        this.price = price;
    }

    public void currency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return type + ", userId=" + userId + ", price=" + price + ", currency=" + currency;
    }
}
