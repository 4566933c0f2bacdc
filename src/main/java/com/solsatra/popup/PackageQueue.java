/*
 * Tracks popup packages waiting to be downloaded. Callers add names with enqueue, and a
 * QueueWorker thread takes items from the items vector. Names that arrive while a popup is pending
 * go into deferred, and PopupBridge enqueues them again when the popup's visibility changes. The
 * static helpers delete a package's unpacked directory under popup_lib_wd.
 */
package com.solsatra.popup;

import java.util.Vector;

public final class PackageQueue
{
  public boolean running = false;
  public boolean alive = true;
  public boolean hasWork = false;
  public Vector items = new Vector();
  Vector deferred = new Vector();
  public Thread thread = null;
  
  public static void removeDirectory(String name)
  {
    PopupFiles.deleteDir(PopupFiles.baseDir() + PopupFiles.path("popup_lib_wd", name));
  }
  
  /**
   * Returns false only for an empty name. Otherwise, if this name is the pending one, it clears
   * the pending URL and hides the view on the UI thread. It then deletes the local copy when that
   * copy holds index.html and the name is no longer pending.
   */
  static boolean tryFinalizeCopy(String name)
  {
    if (!name.isEmpty())
    {
      if (PopupConfig.getInstance().isPending(name))
      {
        PopupConfig.getInstance().state.pendingUrl = "";
        PopupBridge.resetOnUiThread();
      }
      PopupConfig.getInstance();
      if ((PopupConfig.hasLocalPopup(name)) && (!PopupConfig.getInstance().isPending(name))) {
        removeDirectory(name);
      }
      return true;
    }
    return false;
  }
  
  public final boolean enqueue(String name)
  {
    boolean added = false;
    // Nothing is added until the worker has set running, so a call made before the thread starts
    // returns false and the name is not stored.
    if (this.running)
    {
      String hashedName = PopupFiles.hash(name);
      boolean found = false;
      for (int i = 0; i < this.items.size(); i++)
      {
        QueueItem item = (QueueItem)this.items.elementAt(i);
        // A name is rejected as a duplicate only while its earlier item is still not done; once
        // that item is done, the same name can be queued again.
        if ((!item.done) && (hashedName.compareTo(item.hashedName) == 0) && (name.compareTo(item.name) == 0))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        // While a popup is pending, the download is postponed
        if (PopupConfig.getInstance().hasPending())
        {
          this.deferred.add(name);
          return added;
        }
        QueueItem item = new QueueItem(this, name);
        this.items.add(item);
        this.hasWork = true;
        added = true;
      }
    }
    return added;
  }
}
