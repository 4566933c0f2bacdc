/*
 * A zone whose code PopupConfig.getZoneId reports, with 0 used when no zone is set.
 */
package com.solsatra.popup;

final class ZoneInfo
{
  int code;
}
