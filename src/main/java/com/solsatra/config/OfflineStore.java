/*
 * Holds one shared offline store. load parses the "offline_store" object of a JSON text into a
 * PriceList2 and a Promotion and derives the promotion end time; once a load succeeds, later calls
 * are refused. validate runs the same parsing as often as needed. Both go through parseStore,
 * which writes prices, promotion and endTime, so a validate call also replaces what load stored.
 */
package com.solsatra.config;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.config2.EveSession;

// The class has a singleton instance, use getInstance() to get the OfflineStore object
public final class OfflineStore
{
    private static OfflineStore instance = null;
    /**
     * Set only after a successful load, so a failed load can be retried.
     */
    private boolean		loaded		= false;
    private PriceList2	prices		= new PriceList2();
    private Promotion	promotion	= new Promotion();
    /**
     * Promotion end in milliseconds since the epoch, GMT, from the last parse that had an end
     * date; 0 when that date did not match the expected layout.
     */
    private long		endTime		= 0;

    public static OfflineStore getInstance()
    {
        if (instance == null)
        {
            instance = new OfflineStore();
        }
        return instance;
    }

    // internal use only, parse the store data and retrieve the end time
    private int parseStore(JSONObject store)
    {
        // Returns -2147483622 for a null store and passes on any non-zero PriceList2.parse result
        // unchanged; only a 0 from the prices leads on to the promotion.
        int ret;

        if (store == null)
        {
            ret = -2147483622;
        }

        // retrieve prices
        else if ((ret = prices.parse(store)) == 0)
        {
            // retrieve promotion, its result does not affect the store result
            promotion.endDate = "";
            // endDate was emptied just before, so a store without a promotion or end date leaves
            // endTime untouched.
            promotion.parsePromotion(store);

            if ((ret == 0) && (promotion.endDate != null) &&
                    !promotion.endDate.equals(""))
            {
                int posOfMinus = 0, posOfSpace, posOfDot, posOfZ;
                int year = 1970;
                int month = 1;
                int day = 1;
                int hour = 0;
                int minute = 0;
                int second = 0;

                // calendar set to GMT
                Calendar gcal = Calendar.getInstance();
                gcal.setTimeZone(TimeZone.getTimeZone("GMT"));

                // input time must be given as GMT, in the form "YYYY-MM-DD hh:mm:ssZ"

                // Parse the end date, stays 0 when the format does not match
                String endDate = promotion.endDate;
                long time = 0;

                // parse year
                posOfMinus = endDate.indexOf("-");
                // Each part is the text before the next separator. A missing separator, or one at
                // position 0, stops the parse and leaves time at 0. A non-numeric part makes
                // parseInt throw NumberFormatException, which load lets propagate and validate
                // turns into -2147483622.
                if (posOfMinus > 0)
                {
                    year = Integer.parseInt(endDate.substring(0, posOfMinus));
                    endDate = endDate.substring(posOfMinus + 1);

                    // parse month
                    posOfMinus = endDate.indexOf("-");
                    if (posOfMinus > 0)
                    {
                        month = Integer.parseInt(endDate.substring(0, posOfMinus));
                        endDate = endDate.substring(posOfMinus + 1);

                        // parse day
                        posOfSpace = endDate.indexOf(" ");
                        if (posOfSpace > 0)
                        {
                            day = Integer.parseInt(endDate.substring(0, posOfSpace));
                            endDate = endDate.substring(posOfSpace + 1);

                            // parse hour
                            posOfDot = endDate.indexOf(":");
                            if (posOfDot > 0)
                            {
                                hour = Integer.parseInt(endDate.substring(0, posOfDot));
                                endDate = endDate.substring(posOfDot + 1);

                                // parse minutes
                                posOfDot = endDate.indexOf(":");
                                if (posOfDot > 0)
                                {
                                    minute = Integer.parseInt(endDate.substring(0, posOfDot));
                                    endDate = endDate.substring(posOfDot + 1);

                                    //parse seconds
                                    posOfZ = endDate.indexOf("Z");
                                    if (posOfZ > 0)
                                    {
                                        second = Integer.parseInt(endDate.substring(0, posOfZ));
                                        gcal.set(Calendar.YEAR, year);
                                        // Calendar months are zero-based, so month 1 becomes 0.
                                        gcal.set(Calendar.MONTH, month - 1);
                                        gcal.set(Calendar.DATE, day);
                                        gcal.set(Calendar.HOUR_OF_DAY, hour);
                                        gcal.set(Calendar.MINUTE, minute);
                                        gcal.set(Calendar.SECOND, second);

                                        time = gcal.getTime().getTime();
                                    }
                                }
                            }
                        }
                    }
                }

                // Overwrites any earlier end time, with 0 when the layout did not match.
                endTime = time;

                // Time is available only if it sync is done with the server
                long server = EveSession.getTimestamp();
                long tick = 0;
                if (server > 0)
                {
                    // it's synced
                }
                else
                {
                    // time is approximative
                    tick = System.currentTimeMillis();
                }
                long elapsed = SystemClock.elapsedRealtime();
            }
        }

        return ret;
    }

    // load would only be called once, preventing overwrite of preloaded store data
    public final int load(String store_json)
    {
        int ret;

        // After one successful load every later call returns -2147483645 and keeps the stored
        // data.
        if (loaded)
        {
            ret = -2147483645;
        }
        else
        {
            // Fresh objects so a retried load does not mix with data from an earlier attempt.
            prices = new PriceList2();
            promotion = new Promotion();

            try
            {
                JSONObject root = new JSONObject(store_json);
                // getJSONObject throws when "offline_store" is missing or is not an object, which
                // is reported as -2147483622.
                JSONObject json_store = root.getJSONObject("offline_store");
                ret = parseStore(json_store);
                if (ret == 0)
                {
                    loaded = true;
                }
            }
            catch (JSONException ex)
            {
                ret = -2147483622;
            }
        }

        return ret;
    }

    // validate the store, can be called multiple times
    public final int validate(String json_store)
    {
        int ret;

        try
        {
            JSONObject root = new JSONObject(json_store);
            JSONObject json_store2 = root.getJSONObject("offline_store");
            ret = parseStore(json_store2);
            // Any non-zero parse result becomes -2147483622; validate does not check or change
            // loaded.
            ret = (ret == 0) ? 0 : -2147483622;

        }
        catch (Exception ex)
        {
            ret = -2147483622;
        }

        return ret;
    }
}
