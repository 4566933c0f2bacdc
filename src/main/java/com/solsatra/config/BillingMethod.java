package com.solsatra.config;

/**
 * One billing method of a price item: its prices and the prices they replace.
 */
final class BillingMethod {
    PriceList prices = new PriceList();
    PriceList replacedPrices = new PriceList();
    boolean valid = true;

    final void markInvalid() {
        this.valid = false;
    }
}
