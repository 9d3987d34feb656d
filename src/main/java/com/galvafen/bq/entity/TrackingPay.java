package com.galvafen.bq.entity;

/**
 * A finished payment; the amount is in the currency's smallest unit (cents).
 */
public class TrackingPay {

    private int currencyAmount;
    private String productName;

    public int getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
