/*
 * Parses a store's "prices" array into PriceItem objects. It returns 0 once every entry has been
 * read as an object, and -2147483646 when the key is missing, the value is not an array or an
 * entry is not an object.
 */
package com.solsatra.config;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceList2
{
    private Vector	items;

    public PriceList2()
    {
        items = new Vector();
    }

    public final int parse(JSONObject jo)
    {
        int result = -2147483646;
        items.removeAllElements();
        if (jo.has("prices"))
        {
            try
            {
                //Read item list
                JSONArray prices = jo.getJSONArray("prices");
                for (int i = 0; i < prices.length(); i++)
                {
                    PriceItem item = new PriceItem();
                    // The item's own result is ignored, so an entry failing PriceItem's checks is
                    // still added.
                    item.parse(prices.getJSONObject(i));
                    items.addElement(item);
                }
            }
            catch (JSONException e)
            {
                //If there is no "prices" array store is invalid
                return result;
            }
            result = 0;
        }
        return result;
    }
}
