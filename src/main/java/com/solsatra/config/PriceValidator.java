/*
 * Validates one price item, which needs "currency" and "price" keys, with "price" parsing as an
 * integer that is not negative after encoding and decoding. The encoded price is kept in
 * priceCode, and validatePrice returns 0 on success or the initial error code otherwise.
 */
package com.solsatra.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class PriceValidator {
    private int priceCode = Codec.encodeInt(0);

    public final int validatePrice(JSONObject jsonData) {
        int error = -2147483646;
        try {
            // org.json's get throws JSONException for a missing key, which is caught below, so a
            // missing currency or price returns the initial code.
            Object tempCurrency = jsonData.get("currency");
            if (tempCurrency != null) {
                Object tempPrice = jsonData.get("price");
                if (tempPrice != null) {
                    try {
                        // The price must be an integer in text form: 199 passes, but 1.99 throws
                        // NumberFormatException and returns the initial code.
                        this.priceCode = Codec.encodeInt(Integer.parseInt(String.valueOf(tempPrice)));
                    } catch (NumberFormatException e) {
                        return error;
                    }
                    if (Codec.decodeInt(this.priceCode) >= 0) {
                        error = 0;
                    }
                }
            }
        } catch (JSONException e2) {
        }
        return error;
    }
}
