/*
 * Fetches a data-center URL set for a config id in two steps. getDataCenterUrl sends a request and
 * returns "0" until a URL is known, and handleResponse, polled afterwards, reads the finished
 * reply. A 302 reply stores its body as a redirect, which the next getDataCenterUrl call requests
 * instead. Any other reply body is parsed as JSON for the etsv2 URL and the gdid id. The redirect
 * and the access flag are static, so they carry over to every instance.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigLoader
{

    public ServerConfigLoader(String s, String s1)
    {
        response = null;
        etsUrl = null;
        gameId = null;
        state = 0;
        configId = s;
        dataCenter = s1;
    }

    private void sendRequest(String s, String s1)
    {
        // The connection is created once and reused for later requests, including a redirect.
        if(response == null)
            response = new HttpConnection();
        response.request(s, s1);
    }

    public static boolean isServiceAvailable()
    {
        return accessAllowed;
    }

    public final boolean handleResponse()
    {
        // Only state 1, set when a request is sent, reads the reply; in state 0 this only reports
        // whether etsUrl is known.
        switch(state)
        {
        default:
            break;

        case 1: // '\001'
            // While the request is in progress nothing changes, and the call returns true only if
            // an earlier reply set etsUrl.
            if(!response.inProgress)
            {
                if(response.responseBody != null)
                    if(response.responseCode == 302)
                    {
                        redirectUrl = response.responseBody;
                        redirected = true;
                        Logger.logDebug("REDIRECT TO URL: " + redirectUrl);
                        state = 0;
                    } else
                    {
                        try
                        {
                            JSONObject jsonobject = new JSONObject(response.responseBody);
                            etsUrl = jsonobject.getString("etsv2");
                            // Below API 16 the leading https of the URL becomes http.
                            if(Build.VERSION.SDK_INT < 16 && etsUrl.startsWith("https"))
                                etsUrl = etsUrl.replaceFirst("https", "http");
                            gameId = jsonobject.getString("gdid");
                            if(etsUrl != null || gameId != null)
                                state = 0;
                        }
                        catch(JSONException jsonexception)
                        {
                            Logger.logError(jsonexception.toString());
                        }
                    }
                else
                if(response.responseBody == null)
                    Logger.logError((new StringBuilder()).append("RESPONSE NULL (https://config-service.example/config/").append(configId).append(") - ").append(response.responseCode).toString());
                // Every finished reply updates accessAllowed: only status 403 turns it off, and a
                // later non-403 reply turns it back on.
                accessAllowed = response.responseCode != 403;
            }
            break;
        }
        return etsUrl != null;
    }

    public final String getDataCenterUrl()
    {
        if(dataCenter != null && !dataCenter.isEmpty())
        {
            if(etsUrl != null)
            {
                return etsUrl;
            } else
            {
                state = 1;
                if(redirected && redirectUrl != null && !redirectUrl.isEmpty())
                    sendRequest(redirectUrl, "");
                else
                    sendRequest("https://config-service.example/config/", configId + "/datacenters/" + dataCenter + "/urls");
                // "0" marks that no URL is known yet; the caller learns the result by polling
                // handleResponse.
                return "0";
            }
        } else
        {
            Logger.logError("Invalid dataCenter.");
            return "0";
        }
    }

    private HttpConnection response;
    private String etsUrl;
    String gameId;
    private int state;
    private static String redirectUrl;
    private String configId;
    String dataCenter;
    private static boolean accessAllowed = true;
    private static boolean redirected = false;

}
