/*
 * Rebuilds the price list: it clears prices, validates each JSON item into a new PriceValidator
 * and adds it whatever the validation result, always returning 0.
 */
package com.solsatra.config;

import java.util.Vector;

import org.json.JSONObject;

public final class PriceList {
    Vector prices = new Vector();

    public final int loadPrices(JSONObject[] priceItems) {
        this.prices.removeAllElements();
        for (int i = 0; i < priceItems.length; i++) {
            PriceValidator price = new PriceValidator();
            price.validatePrice(priceItems[i]);
            this.prices.addElement(price);
        }
        return 0;
    }
}
