/*
 * Runs on a background thread to work through a PackageQueue. It takes the first unfinished item
 * and asks the server for the package's ETag. When that ETag differs from the stored one, it
 * downloads the zip, unpacks it under popup_lib_wd and saves the new ETag. Each item is marked
 * done after one attempt, whatever the outcome, and the loop checks every 100 ms until alive
 * becomes false. running is set on the constructor's queue, items are read from the queue field,
 * and that field must be assigned before run starts.
 */
package com.solsatra.popup;

import android.os.Process;

import com.solsatra.config2.EveSession;
import com.solsatra.config2.ResponseData;

public final class QueueWorker
  implements Runnable
{
  public PackageQueue queue;
  private PackageQueue source;
  
  public QueueWorker(PackageQueue source)
  {
    this.source = source;
  }
  
  @Override
  public final void run()
  {
    // Priority 10 is Android's background thread priority.
    Process.setThreadPriority(10);
    WorkerPool pool = new WorkerPool(this.source);
    this.source.running = true;
    while (this.queue.alive)
    {
      QueueItem item;
      if (this.queue.hasWork)
      {
        // Removes items that are already done from the front, and leaves hasWork true only while
        // items remain.
        while (true)
        {
          if (!this.queue.items.isEmpty())
          {
            item = (QueueItem)this.queue.items.firstElement();
            if (item.done)
            {
              this.queue.items.remove(0);
              continue;
            }
          }
          else
          {
            item = null;
          }
          this.queue.hasWork = !this.queue.items.isEmpty();
          break;
        }
      }
      else
      {
        item = null;
      }
      if (item != null)
      {
        PackageQueue current = this.queue;
        boolean changed;
        // Without an authorized session, the item is treated as unchanged and skipped.
        if (!EveSession.isAuthorized())
        {
          changed = false;
        }
        else if (item == null)
        {
          changed = false;
        }
        else
        {
          // Compare the locally stored ETag with the server's one
          String name = item.name;
          // The stored ETag is kept in <name>_etg inside the package directory; when that file is
          // missing, the item's initial ETag is used.
          String storedEtag = PopupFiles.readText(PopupFiles.path("popup_lib_wd", name), name + "_etg");
          if (storedEtag != null) {
            item.etag = storedEtag;
          }
          ResponseData head = EveSession.fetchAsset(item.name);
          String remoteEtag;
          int status;
          // Any non-null response is treated as status 302, and its message holds the server's
          // ETag.
          if (head != null)
          {
            remoteEtag = head.message;
            status = 302;
          }
          else
          {
            remoteEtag = null;
            status = 0;
          }
          if (status == 302)
          {
            // For example, a stored "abc" and a server "abd" mark the item as changed; an equal
            // value or a missing ETag means no download.
            if ((remoteEtag != null) && (item.etag.compareTo(remoteEtag) != 0))
            {
              item.etag = remoteEtag;
              changed = true;
            }
            else if (pool != null)
            {
              changed = false;
            }
            else
            {
              changed = false;
            }
          }
          else if (!current.alive)
          {
            changed = false;
          }
          else
          {
            changed = false;
          }
        }
        if ((changed) && (this.queue.alive))
        {
          PackageQueue target = this.queue;
          if (item != null)
          {
            ResponseData response = EveSession.fetchAssetData(item.name);
            int statusCode;
            byte[] body;
            if (response != null)
            {
              statusCode = response.statusCode;
              body = response.body;
            }
            else
            {
              statusCode = 0;
              body = null;
            }
            if (statusCode == 200)
            {
              String name = item.name;
              // The current directory is copied to <name>_copy before the new zip is written.
              // tryFinalizeCopy then clears the pending state for that copy name and deletes the
              // copy if it holds index.html.
              PopupFiles.copyDir(PopupFiles.baseDir() + PopupFiles.path("popup_lib_wd", name), PopupFiles.baseDir() + PopupFiles.path("popup_lib_wd", name + "_copy"));
              PackageQueue.tryFinalizeCopy(item.name + "_copy");
              // A failed write removes the whole package directory, and a failed unzip below does
              // the same.
              if (!PopupFiles.writeBytes(PopupFiles.path("popup_lib_wd", item.name), item.name + ".zip", body))
              {
                PackageQueue.removeDirectory(item.name);
              }
              else if (target.alive)
              {
                boolean failed;
                if (PopupFiles.unzip(PopupFiles.path("popup_lib_wd", item.name), item.name + ".zip"))
                {
                  String unpackedName = item.name;
                  String etag = item.etag;
                  // The new ETag is saved only after a successful unzip.
                  PopupFiles.writeText(PopupFiles.path("popup_lib_wd", unpackedName), unpackedName + "_etg", etag);
                  failed = false;
                }
                else
                {
                  failed = true;
                }
                if (failed) {
                  PackageQueue.removeDirectory(item.name);
                }
              }
            }
            else if (!target.alive) {}
          }
        }
        // The item is marked done whatever happened, so the next pass removes it from the front of
        // the queue.
        item.done = true;
      }
      try
      {
        // Waits 100 ms between passes; interrupts are ignored, so only alive ends the loop.
        Thread.sleep(100L);
      }
      catch (InterruptedException e) {}
    }
  }
}
