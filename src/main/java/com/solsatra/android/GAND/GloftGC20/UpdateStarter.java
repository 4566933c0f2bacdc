/*
 * Called through AutoUpdate.checkForUpdate. It may force landscape, then builds a GameManager for
 * SelectGameActivity.currentActivity and falls back to the stored link when the given one is
 * blank. It then cuts everything before the first "http". Off the UI thread, it only posts the
 * alert with an UpdateExitCallback; on the UI thread, it starts a DownloadTask thread with the
 * cleaned link.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;

import app.obrora.display.Display2;

final class UpdateStarter implements Runnable
{
    private String url;

    
    UpdateStarter(String link)
    {
    	this.url = link;
    }

    @Override
    public final void run()
    {
		
		try
        {
            // Landscape is forced at most once per process and only when landscapeSensor is true;
            // any error is ignored.
            if (!Display2.orientationSet)
            {
                if (GameConfig.landscapeSensor)
                {
                    Display2.GameSession.setScreenOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                    Display2.orientationSet = true;
                }
            }

        }
        catch (Exception ex) {}

        GameManager manager = new GameManager(SelectGameActivity.currentActivity, true);
        String finalLink = url;
        
        if(AutoUpdate.isBlank(finalLink)) //try to read the link from prefs
        {
        	finalLink = AutoUpdate.getDownloadLink();
        }
        
		// A link with no "http" makes indexOf return -1, so substring throws
		// StringIndexOutOfBoundsException. A null stored link throws NullPointerException. Neither
		// is caught here.
		finalLink = finalLink.substring(finalLink.indexOf("http"));
        
		UpdateCallback callBack = new UpdateExitCallback(this);
		
		if (!AppContext.isOnUiThread())
		{
			GameManager.activity.runOnUiThread(
				new AlertDialogTask(
					manager,
					callBack));
		}
		else
		{       
			// Line breaks are stripped before the DownloadTask reads the link from pendingUrl.
			manager.pendingUrl = finalLink.replaceAll("\n", "");
	        DownloadTask downloadTask = new DownloadTask(
	        		manager,
	        		callBack);
	
	        Thread thread = new Thread(downloadTask);
	        
	        // Priority 7 is above the default of 5.
	        thread.setPriority(7);
	        thread.start();
		}
    }
}
