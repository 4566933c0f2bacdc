/*
 * Reads a store's optional promotion object and keeps its end_date text for OfflineStore.
 */
package com.solsatra.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class Promotion
{
     String	endDate;

    /**
     * Returns -2147479542 without a promotion key, and 0 only when end_date and description are
     * both present; otherwise -2147483646. endDate is set even without a description.
     */
    public final int parsePromotion(JSONObject js)
    {
        int ret = -2147483646;

        JSONObject promotion;
        if (js.has("promotion"))
        {
            try
            {
                promotion = js.getJSONObject("promotion");
                if (promotion.has("end_date"))
                {
                    endDate = promotion.getString("end_date");

                    if (promotion.has("description"))
                    {
                        String description = promotion.getString("description");
                        ret = 0;
                    }
                }
            }
            catch (JSONException ex)
            {
            }
        }
        else
        {
            ret = -2147479542;
        }

        return ret;
    }
}
