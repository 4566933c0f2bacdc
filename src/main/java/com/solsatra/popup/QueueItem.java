/*
 * One queued package: its name, the hash used for duplicate checks, the last ETag seen, and
 * whether the worker has finished with it.
 */
package com.solsatra.popup;

final class QueueItem
{
  boolean done = false;
  String hashedName;
  String name;
  String etag;
  
  QueueItem(PackageQueue packageQueue, String name)
  {
    this.hashedName = PopupFiles.hash(name);
    this.name = name;
    this.etag = "";
  }
}
