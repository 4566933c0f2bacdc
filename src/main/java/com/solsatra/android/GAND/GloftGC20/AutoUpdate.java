/*
 * Holds the auto-update state that the update threads share: the last status and download link,
 * the SIM and network details, and preferences keyed by the MIDlet-Version metadata, so each app
 * version reads and writes its own entries. checkForUpdate starts an UpdateStarter thread.
 * downloadUpdate recomputes the download folder, then starts an UpdateRequest thread. That request
 * calls loadSimInfo, fills its URL from these fields and writes back updateStatus and
 * downloadLink, and setDownloadLink then persists the link. setCountry maps a country code onto
 * GameManager.language.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.obrora.display.Display2;

public final class AutoUpdate 
{
	/**
	 * Set by UpdateRequest to the stored status from getStatus, or to -1 when the reply holds
	 * neither a version answer nor a link. It keeps its initial -6 until a request reaches that
	 * point.
	 */
	static int updateStatus = -6;
	static String downloadLink = "";
	
	/**
	 * Time in ms when downloadUpdate last started a request. Calls that arrive within 20 seconds
	 * of it start nothing.
	 */
	private static long lastRequestTime = 0;
	
	/**
	 * The telephony values are each fetched only while null. Once a blank value is replaced by a
	 * placeholder, later loadSimInfo calls keep that placeholder.
	 */
	static String networkOperator = null;
	static String networkOperatorName = null;
	static String simOperator = null;
	static String simOperatorName = null;
	static String networkCountryIso = null;
	static String simCountryIso = null;
	static boolean networkRoaming;

	/**
	 * Joins every line of the stream as UTF-8 and drops the line breaks, so "a\nb" becomes "ab". A
	 * read error is printed and the text read so far is returned. A non-null stream is closed in
	 * the finally block, and a null stream gives "".
	 */
	static String readStream(InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the link saved for the current MIDlet-Version, or null if this version has none.
	 */
	public static String getDownloadLink()
	{
		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
		
		String link = AppContext.getPreference("PREFERENCE_DOWNLOAD_LINK"+value, null, "AUTOUPDATE");
		
		return link;
	}
	
	
	/**
	 * The SIM state only chooses the placeholder text that replaces blank operator values.
	 */
	public static void loadSimInfo()
	{
		TelephonyManager telephonyManager = (TelephonyManager)AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

	    String simErrorUnknown = "SIM_ERROR_UNKNOWN";

	    // States not listed, READY among them, keep SIM_ERROR_UNKNOWN as the placeholder.
	    switch(telephonyManager.getSimState()){
	        case TelephonyManager.SIM_STATE_ABSENT :
	        	simErrorUnknown = "SIM_ABSENT";
	            break;
	        case TelephonyManager.SIM_STATE_PIN_REQUIRED :
	        	simErrorUnknown = "SIM_PIN_REQUIRED";
	            break;
	        case TelephonyManager.SIM_STATE_PUK_REQUIRED :
	        	simErrorUnknown = "SIM_PUK_REQUIRED";
	            break;
	        case TelephonyManager.SIM_STATE_READY :
	            break;
	    }
	    if(networkOperator == null)
	    	networkOperator = telephonyManager.getNetworkOperator();
	    
	    // A blank value is replaced by the placeholder. For example, with no SIM inserted the
	    // operator field reads SIM_ABSENT.
	    if(networkOperator.trim().length() == 0)
	    	networkOperator = simErrorUnknown;

	    if(networkOperatorName == null)
	    	networkOperatorName = telephonyManager.getNetworkOperatorName();

	    if(networkOperatorName.trim().length() == 0)
	    	networkOperatorName = simErrorUnknown;

	    if(simOperator == null)
	    	simOperator = telephonyManager.getSimOperator();
	    
	    if(simOperator.trim().length() == 0)
	    	simOperator = simErrorUnknown;

	    if(simOperatorName == null)
	    	simOperatorName = telephonyManager.getSimOperatorName();
	    
	    if(simOperatorName.trim().length() == 0)
	    	simOperatorName = simErrorUnknown;

	    // The two country codes get no placeholder, so they can stay empty.
	    if(networkCountryIso == null)
	    	networkCountryIso = telephonyManager.getNetworkCountryIso();
	    
	    if(simCountryIso == null)
	    	simCountryIso = telephonyManager.getSimCountryIso();
	    
	    networkRoaming = telephonyManager.isNetworkRoaming();
	    
	}
	
	/**
	 * Reads preferences keyed by MIDlet-Version, for example PREFERENCE_UPATE_STATUS_1.1.6 for
	 * version 1.1.6. A stored blocking value of 3 takes precedence over the saved status. If
	 * nothing was saved, the result is 0.
	 */
	public static int getStatus()
	{
		int status = 0;

		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
		
		int blockingVU = AppContext.getIntPreference("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_" + value,0, "AUTOUPDATE");
		if(blockingVU == 3)
			status = 3;
		else
		{
			status = AppContext.getIntPreference("PREFERENCE_UPATE_STATUS_" + value,0, "AUTOUPDATE");
			int gameLaunches = AppContext.getIntPreference("PREFERENCE_KEY_GAME_LAUNCHES",0, "AUTOUPDATE");
		}

		return status;
	}
	
	/**
	 * Returns at once; the dialog or download is driven from the new UpdateStarter thread.
	 */
	public static void checkForUpdate(final String link)
	{
		(new Thread(new UpdateStarter(link))).start();
	}
	
	/**
	 * Maps CN to ZH and ES_LATAM to EC, ignoring case, and stores any other code unchanged. A null
	 * country throws NullPointerException.
	 */
	public static void setCountry(String country)
	{
		if(country.equalsIgnoreCase("CN"))
		{
			GameManager.language = "ZH";
		}
		else if(country.equalsIgnoreCase("ES_LATAM"))
		{
			GameManager.language = "EC";
		}
		else
		{
			GameManager.language = country;
		}
	}
	
	/**
	 * Builds the file name from MIDlet-Name: spaces are removed, ".apk" is appended, characters
	 * outside letters, digits, dot and dash become underscores, and .apk is swapped for .bin. For
	 * example, "My Game!" gives MyGame_.bin.
	 */
	public static void downloadUpdate(String link)
	{
		String apkName = Display2.getMetaData(AppContext.getContext(), "MIDlet-Name");

        apkName = apkName.replaceAll(" ", "");
        apkName = apkName + ".apk";

        apkName = apkName.replaceAll("[^a-zA-Z0-9.-]", "_");

        if(apkName.endsWith(".apk"))   //change extension to .bin
            apkName = apkName.replaceAll("\\.apk$", ".bin");

        File path = StorageLocations.get().get("sdCard");

        // Fall back to a fixed path when there is no sdCard entry
        if (path != null)
        {
            DownloadConfig.downloadDirectory = path.getPath();
        }
        else
        {
            DownloadConfig.downloadDirectory = "/storage/sdcard0";
        }

        DownloadConfig.downloadDirectory += "/Android/data/" + AppContext.getActivity().getApplicationContext().getPackageName() + "/files/download/";

        // On API 23 and later, the sdCard-based folder is discarded and replaced by the app's
        // external files dir plus /download/.
        if (Build.VERSION.SDK_INT > 22)
        {
        	DownloadConfig.downloadDirectory = "";
            File externalFilesDir = AppContext.getContext().getExternalFilesDir(null);

            DownloadConfig.downloadDirectory +=  externalFilesDir;

            DownloadConfig.downloadDirectory +="/download/";
        }

        File saveFile = new File((new StringBuilder(DownloadConfig.downloadDirectory)).append(apkName).toString());

        // Any earlier file with the same name is deleted before the throttle check runs.
        if(saveFile.exists())
            saveFile.delete();

		int gameLaunches = AppContext.getIntPreference("PREFERENCE_KEY_GAME_LAUNCHES",0, "AUTOUPDATE");

        long currentTime = System.currentTimeMillis();

        // A call within 20000 ms of the last started request returns here. The old file is already
        // deleted by then, but no request starts.
        if(currentTime - lastRequestTime < 20000)
            return;
        
        lastRequestTime = currentTime;
        
        (new Thread(new UpdateRequest(link))).start();
	}
	
	/**
	 * True for null, for an empty or whitespace-only string, and for the literal text "null".
	 */
	static boolean isBlank(String link)
	{
		return link == null || link.length() == 0 || link.equals("null") || link.trim().length() == 0;
	}

	/**
	 * The key is PREFERENCE_DOWNLOAD_LINK with the version appended directly, with no separator;
	 * getDownloadLink reads the same key.
	 */
	public static void setDownloadLink(String link)
	{
		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
		
		AppContext.savePreference("PREFERENCE_DOWNLOAD_LINK"+value, link, "AUTOUPDATE");
	}
	
	/**
	 * Stores the status that getStatus returns when no blocking value of 3 is set.
	 */
	public static void setStatus(int status)
	{
		String value = Display2.getMetaData(AppContext.getContext(), "MIDlet-Version");
		
		AppContext.savePreference("PREFERENCE_UPATE_STATUS_"+value, Integer.valueOf(status), "AUTOUPDATE");
	}
}
