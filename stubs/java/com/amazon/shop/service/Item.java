/*
 * Stand-in for the shop look-up client's item: the price text and prime flag that a look-up found.
 */
package com.amazon.shop.service;

public class Item {
    private final String formattedPrice;
    private final boolean primeShipping;

    Item(String formattedPrice, boolean primeShipping) {
        this.formattedPrice = formattedPrice;
        this.primeShipping = primeShipping;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public boolean isEligibleForPrimeShipping() {
        return primeShipping;
    }
}
