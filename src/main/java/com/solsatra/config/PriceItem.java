/*
 * Checks one entry of a store's "prices" array. item and quantity are required; replaced_quantity,
 * category, billing_methods, promotion and hidden are checked in that order, and the first failing
 * check returns -2147483646. Quantities go to Codec.setQuantity, categories into a Vector and
 * billing methods into a BillingList; promotion and hidden are only checked for type.
 */
package com.solsatra.config;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceItem
{
    private BillingList	billing;
    /**
     * parse appends to it without clearing, so a second call adds to the first call's categories.
     */
    private Vector		categories;
    private int			categoryCount;

    public PriceItem()
    {
        categories = new Vector();
        billing = new BillingList();
        Codec.setQuantity(-1);
    }

    public final int parse(JSONObject jo)
    {
        try
        {
            jo.getString("item");
            int quantity = jo.getInt("quantity");
            Codec.setQuantity(quantity);
        }
        catch (JSONException e1)
        {
            return -2147483646;
        }

        try
        {
            // org.json's get throws when replaced_quantity is absent, so the key must be present.
            // A JSON null skips it, and a non-integer value fails the entry.
            if (jo.get("replaced_quantity") != JSONObject.NULL)
            {
                int replacedQuantity = jo.getInt("replaced_quantity");
                Codec.setQuantity(replacedQuantity);
            }
        }
        catch (Exception e1)
        {
            return -2147483646;
        }

        try
        {
            //Read categories
            JSONArray categoriesArray = jo.getJSONArray("category");
            // A non-string category throws partway through; the categories added before it stay
            // and the entry is still accepted.
            categoryCount = categoriesArray.length();
            for (int i = 0; i < categoryCount; i++)
            {
                String category = categoriesArray.getString(i);
                categories.addElement(category);
            }
        }
        catch (JSONException e)
        {
            //Without categories the item is still valid
        }

        //Read billing methods
        if (jo.has("billing_methods"))
        {
            try
            {
                JSONArray billingArray = jo.getJSONArray("billing_methods");
                // Every entry is read as an object first, so a non-object entry throws before the
                // previous billing list is cleared.
                JSONObject[] billingMethods = new JSONObject[billingArray.length()];
                for (int i = 0; i < billingArray.length(); i++)
                {
                    billingMethods[i] = billingArray.getJSONObject(i);
                }

                billing.items.removeAllElements();
                for (int i = 0; i < billingMethods.length; i++)
                {
                    BillingMethod method = new BillingMethod();
                    JSONObject methodObject = billingMethods[i];

                    // org.json's get throws for a missing key, so a method without type, name or
                    // price ends the loop through the catch below; methods added before it are
                    // kept.
                    if (methodObject.get("type") == null)
                    {
                        method.markInvalid();
                    }
                    if (methodObject.get("name") == null)
                    {
                        method.markInvalid();
                    }

                    Object price = methodObject.get("price");
                    if (price != null)
                    {
                        // Only an array price is loaded. Any other value leaves the method without
                        // prices, which also skips replaced_price.
                        if (price instanceof JSONArray)
                        {
                            JSONArray priceArray = (JSONArray) price;
                            JSONObject[] priceObjects = new JSONObject[priceArray.length()];
                            for (int j = 0; j < priceObjects.length; j++)
                            {
                                priceObjects[j] = priceArray.getJSONObject(j);
                            }
                            method.prices.loadPrices(priceObjects);
                        }
                    }
                    else
                    {
                        method.markInvalid();
                    }

                    // replaced prices are only read when the method has prices
                    if (method.prices.prices.size() > 0)
                    {
                        // When prices were loaded, replaced_price must be present, since get
                        // throws otherwise; only an array value is loaded.
                        Object replacedPrice = methodObject.get("replaced_price");
                        if (replacedPrice != null && replacedPrice instanceof JSONArray)
                        {
                            JSONArray replacedArray = (JSONArray) replacedPrice;
                            JSONObject[] replacedObjects = new JSONObject[replacedArray.length()];
                            for (int j = 0; j < replacedObjects.length; j++)
                            {
                                replacedObjects[j] = replacedArray.getJSONObject(j);
                            }
                            method.replacedPrices.loadPrices(replacedObjects);
                        }
                    }

                    billing.items.addElement(method);
                }
            }
            catch (JSONException e)
            {
                //A malformed billing method stops reading the remaining ones
            }

            // Fails when no method was added, for example with an empty billing_methods array or
            // when the first method lacks its name.
            if (billing.items.size() <= 0)
            {
                return -2147483646;
            }
        }

        //Read promotion
        if (jo.has("promotion"))
        {
            try
            {
                JSONObject promotionObject = jo.getJSONObject("promotion");
                // A promotion must be an object with an end_date string; the value is not kept
                // here.
                promotionObject.getString("end_date");
            }
            catch (JSONException e)
            {
                return -2147483646;
            }
        }

        //Read hidden
        if (jo.has("hidden"))
        {
            try
            {
                // A hidden value that is not boolean fails the entry.
                jo.getBoolean("hidden");
            }
            catch (JSONException e)
            {
                return -2147483646;
            }
        }

        return 0;
    }
}
