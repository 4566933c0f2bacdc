/*
 * Receives console messages from the popup's web page and returns true for each one, which tells
 * WebView the message has been handled.
 */
package com.solsatra.popup;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogClient
  extends WebChromeClient
{
  ConsoleLogClient(PopupView popupView) {}
  
  @Override
  public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
  {
    new StringBuilder().append(consoleMessage.message()).append(" -- From line ").append(consoleMessage.lineNumber());
    return true;
  }
}
