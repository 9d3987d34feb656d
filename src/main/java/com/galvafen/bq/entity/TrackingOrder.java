package com.galvafen.bq.entity;

/**
 * A placed order; the amount is in the currency's smallest unit (cents).
 */
public class TrackingOrder {

    private String orderId;
    private int amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
