/*
 * Fills the placeholders of an update URL with the serial key and SIM details, POSTs to it and
 * parses the reply. A reply of "0", a reply containing "Error", or an offered version no newer
 * than MIDlet-Version clears the link. Otherwise, text from the first "http" onward becomes
 * AutoUpdate.downloadLink. The link is then stored per version, and a connection that was opened
 * is always disconnected.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import app.obrora.display.Display2;

final class UpdateRequest implements Runnable
{
    /**
     * run replaces placeholders in this field itself, so running the same instance twice reuses
     * the already-filled URL.
     */
    private String  url;

    UpdateRequest(String url)
    {
        this.url = url;
    }

    @Override
    public final void run()
    {
    	String result = "";
    	HttpURLConnection urlConn = null;
    	try
    	{
    		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
    		
    		// SERIALKEY is substituted as it is, without encodeValue.
    		String n_getSerialKey = AppContext.getInjectedSerialKey();
    		
	        url = url.replace("SERIALKEY", n_getSerialKey);
	        
	        AutoUpdate.loadSimInfo();
	                
	        url = url.replace("NETWORK_COUNTRY_ISO", encodeValue(AutoUpdate.networkCountryIso));
	        // Each _NAME placeholder must be replaced before its shorter prefix, for
	        // NETWORK_OPERATOR and SIM_OPERATOR alike. In the reverse order, NETWORK_OPERATOR_NAME
	        // would become the operator code followed by _NAME.
	        url = url.replace("NETWORK_OPERATOR_NAME", encodeValue(AutoUpdate.networkOperatorName));
	        
	        url = url.replace("NETWORK_OPERATOR", encodeValue(AutoUpdate.networkOperator));
	        url = url.replace("SIM_COUNTRY_ISO", encodeValue(AutoUpdate.simCountryIso));
	        url = url.replace("SIM_OPERATOR_NAME", encodeValue(AutoUpdate.simOperatorName));
	        url = url.replace("SIM_OPERATOR", encodeValue(AutoUpdate.simOperator));
	        // Roaming is inserted as the text true or false.
	        url = url.replace("IS_NETWORK_ROAMING", ""+AutoUpdate.networkRoaming);
	        
	    	// Values above are encoded; spaces left elsewhere in the URL are encoded here.
	    	url = url.replaceAll(" ", "%20");
	    	
	        URL remoteURL = new URL(url);
			urlConn = (HttpURLConnection)remoteURL.openConnection();
			// No body is written; all the data travels in the query string.
			urlConn.setRequestMethod("POST");
	        // On a timeout, the SocketTimeoutException catch runs, and updateStatus and
	        // downloadLink keep their previous values.
	        urlConn.setConnectTimeout(15000);
	        urlConn.setReadTimeout(15000);
	        urlConn.setDoInput(true);
	        urlConn.setUseCaches(false);
	        urlConn.setRequestProperty("Charset", "UTF-8");
	        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        
	        
	        urlConn.connect();
	        
	        
	        // Any code other than 200 leaves result empty. The reply then has no version and no
	        // "http", so it reaches the last branch and sets status -1.
	        if (urlConn.getResponseCode() == 200)
	        {
	        	result = AutoUpdate.readStream(urlConn.getInputStream());
	        }
	        
	        String version = "";
	        
	        // The version is the text between the two tags. For example,
	        // "[VERSION_AVAILABLE]=1.2.0[DOWNLOAD_URL]http..." gives "1.2.0". If either tag is
	        // missing, version stays empty.
	        String ver = "[VERSION_AVAILABLE]=";
	        int begL = result.indexOf(ver);
	        
	        String tag = "[DOWNLOAD_URL]";
	        int endL = result.indexOf(tag);
	        
	        if(begL >= 0 && endL >= 0)
	        {
	        	version = result.substring(begL+ver.length(),endL);
	        }
	        
	        // Versions are compared part by part, numerically where possible, against MIDlet-Version.
	        if(result.equals("0") || result.contains("Error") || (!version.equals("") && compareVersions(version, value) <= 0))
	        {
	        	int tmp = AutoUpdate.getStatus();	        	
				
				// Here and in the link branch, updateStatus takes the stored status, not a value
				// from the reply.
				AutoUpdate.updateStatus = AutoUpdate.getStatus();

				AutoUpdate.downloadLink = "";
	        	
	        }
	        else if (result.indexOf("http") >= 0)
            {
                // The link runs from the first "http" to the end of the reply, and any text before
                // it is dropped.
                AutoUpdate.downloadLink = result.substring(result.indexOf("http"));
                
            	AutoUpdate.updateStatus = AutoUpdate.getStatus();
            }
            else
            {
            	AutoUpdate.updateStatus = -1;
                
                AutoUpdate.downloadLink = "";
            }
	        
            
            // All three branches reach this line, so an empty link overwrites any earlier link
            // stored for this version.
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
        } finally {
            if (urlConn != null)
            {
                urlConn.disconnect();
            }
        }
	}

    /**
     * URLEncoder encodes a space as "+" and a literal "+" as %2B, so only the spaces become %20
     * here.
     */
    private static String encodeValue(String s) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /**
     * Compares the dot-separated parts left to right and pads the shorter version with "0". A pair
     * that both parse as integers is compared numerically, any other pair as text. For example,
     * "1.10" vs "1.9" is positive, "1.2" vs "1.2.0" is 0, and "1.2a" vs "1.10" compares "2a" with
     * "10" as text, which is positive.
     */
    private static int compareVersions(String a, String b)
    {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try
            {
                c = Integer.valueOf(Integer.parseInt(sa)).compareTo(Integer.valueOf(Integer.parseInt(sb)));
            }
            catch (NumberFormatException nfe)
            {
                c = sa.compareTo(sb);
            }
            if (c != 0)
            {
                return c;
            }
        }
        return 0;
    }
}
