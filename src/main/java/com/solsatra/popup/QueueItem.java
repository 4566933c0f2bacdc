package com.solsatra.popup;

import android.support.v4.app.b;

/**
 * etag starts as "" until a stored or remote value is known.
 */
final class QueueItem
{
  boolean done = false;
  String hashedName;
  String name;
  String etag;
  
  QueueItem(PackageQueue packageQueue, String name)
  {
    this.hashedName = b.c(name);
    this.name = name;
    this.etag = "";
  }
}
