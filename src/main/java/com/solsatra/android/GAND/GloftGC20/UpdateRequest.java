package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.obrora.display.Display2;

/**
 * Fills the placeholders in the update URL, POSTs it, and stores the update status and download
 * link from the reply.
 */
final class UpdateRequest implements Runnable
{
    private String  url;

    UpdateRequest(String url)
    {
        this.url = url;
    }

    @Override
    public final void run()
    {
    	String result = "";
    	try
    	{
    		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
    		
    		String n_getSerialKey = AppContext.getInjectedSerialKey();
    		
	        // Order matters: NETWORK_OPERATOR_NAME is replaced before NETWORK_OPERATOR, and
	        // SIM_OPERATOR_NAME before SIM_OPERATOR. Each shorter token is a prefix of the longer
	        // one and would otherwise split it.
	        url = url.replace("SERIALKEY", n_getSerialKey);
	        
	        // Must run before the substitutions below, which read its fields.
	        AutoUpdate.loadSimInfo();
	                
	        url = url.replace("NETWORK_COUNTRY_ISO", AutoUpdate.networkCountryIso);
	        url = url.replace("NETWORK_OPERATOR_NAME", AutoUpdate.networkOperatorName);
	        
	        url = url.replace("NETWORK_OPERATOR", AutoUpdate.networkOperator);
	        url = url.replace("SIM_COUNTRY_ISO", AutoUpdate.simCountryIso);
	        url = url.replace("SIM_OPERATOR_NAME", AutoUpdate.simOperatorName);
	        url = url.replace("SIM_OPERATOR", AutoUpdate.simOperator);
	        url = url.replace("IS_NETWORK_ROAMING", ""+AutoUpdate.networkRoaming);
	        
	    	// Only spaces are encoded. Other characters pass through unchanged.
	    	url = url.replaceAll(" ", "%20");
	    	
	        URL remoteURL = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection)remoteURL.openConnection();
			urlConn.setRequestMethod("POST");
	        urlConn.setConnectTimeout(15000);
	        urlConn.setReadTimeout(15000);
	        urlConn.setDoInput(true);
	        urlConn.setUseCaches(false);
	        urlConn.setRequestProperty("Charset", "UTF-8");
	        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        
	        
	        urlConn.connect();
	        
	        
	        // Any code other than 200 leaves result empty.
	        if (urlConn.getResponseCode() == 200)
	        {
	        	result = AutoUpdate.readStream(urlConn.getInputStream());
	        }
	        
	        String version = "";
	        
	        String ver = "[VERSION_AVAILABLE]=";
	        int begL = result.indexOf(ver)+ver.length();
	        
	        String tag = "[DOWNLOAD_URL]";
	        int endL = result.indexOf(tag);
	        
	        if(begL >= 0 && endL >= 0)
	        {
	        	version = result.substring(begL,endL);
	        }
	        
	        // Versions are compared as strings, character by character, against MIDlet-Version.
	        if(result.equals("0") || result.contains("Error") || (version != "" && version.compareTo(value) <= 0))
	        {
	        	int tmp = AutoUpdate.getStatus();	        	
				
				AutoUpdate.updateStatus = AutoUpdate.getStatus();

				AutoUpdate.downloadLink = "";
	        	
	        }
	        else if (result.indexOf("http") >= 0)
            {
                // The link is everything from the first "http" to the end of the reply.
                AutoUpdate.downloadLink = result.substring(result.indexOf("http"));
                
            	AutoUpdate.updateStatus = AutoUpdate.getStatus();
            }
            else
            {
            	AutoUpdate.updateStatus = -1;
                
                AutoUpdate.downloadLink = "";
            }
	        
            
            // Saved even when empty, which clears any link stored earlier.
            AutoUpdate.setDownloadLink(AutoUpdate.downloadLink);
    	}
        catch (UnsupportedEncodingException ueex) {
            ueex.printStackTrace();
        }catch(java.net.SocketTimeoutException ste)
        {
        	ste.printStackTrace();
        } catch (IOException ieex) {
            ieex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
}
