/*
 * Ends the process: onExit always does so, and onCancel does so only when the stored update status
 * is 2, 3 or 5.
 */
package com.solsatra.android.GAND.GloftGC20;

final class UpdateExitCallback implements UpdateCallback
{
    UpdateExitCallback(UpdateStarter pUpdateStarter) {}
    
    @Override
    public final void onCancel()
    {
        // Exit only for the statuses that require it
        if(AutoUpdate.getStatus() == 2 || AutoUpdate.getStatus() == 3 || AutoUpdate.getStatus() == 5)
			System.exit(0);
    }

    @Override
    public final void onExit()
	{
		System.exit(0);
	}    
	
}
